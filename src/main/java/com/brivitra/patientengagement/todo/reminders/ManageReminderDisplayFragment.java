package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.enums.DataLoadStatusEnum;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows the notification settings: one switch for the daily digest with its time, and one for each
 * kind of task reminder. Every value is read from the parent through ManageReminderDisplayHost and
 * every change goes back through ManageReminderDisplayListener; the parent calls the display
 * methods when the settings load or save.
 */
public class ManageReminderDisplayFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, TimePickerFragment.TimePickerListener {
    private ManageReminderDisplayHost host;
    private ManageReminderDisplayListener listener;
    private View loadingView;
    private TextView messageView;
    private View contentView;
    private View readOnlyView;
    private Switch dailyDigestSwitch;
    private TextView dailyDigestTimeView;
    private View taskSection;
    private Switch generalSwitch;
    private Switch medicationSwitch;
    private Switch questionnaireSwitch;
    private Switch flowsheetSwitch;
    private Switch educationSwitch;
    private Switch appointmentSwitch;
    /**
     * Set while a change is being saved; the switches stay disabled until the parent reports the
     * result.
     */
    private boolean saving = false;

    public static ManageReminderDisplayFragment newInstance(PatientContext patientContext) {
        ManageReminderDisplayFragment fragment = new ManageReminderDisplayFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Settings loaded.
     */
    public void onSettingsLoaded() {
        updateDisplay();
    }

    /**
     * Settings could not be loaded.
     */
    public void onSettingsLoadFailed() {
        updateDisplay();
    }

    /**
     * The change was saved.
     */
    public void onSettingsSaved() {
        saving = false;
        updateDisplay();
    }

    /**
     * The change was not saved: the switches go back to the stored values.
     */
    public void onSettingsSaveFailed() {
        saving = false;
        updateDisplay();
    }

    /**
     * A category's switch shows when it is supported, holds the patient's choice, and can be
     * flipped only when the category can change and the settings can be saved at all.
     */
    private void updateDisplay() {
        if (loadingView == null) {
            return;
        }
        DataLoadStatusEnum status = host.getLoadStatus();
        boolean loading = status == DataLoadStatusEnum.NOT_STARTED || status == DataLoadStatusEnum.IN_PROGRESS;
        boolean showSettings = status == DataLoadStatusEnum.COMPLETED && host.isAnySettingSupported();
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        contentView.setVisibility(showSettings ? View.VISIBLE : View.GONE);
        messageView.setVisibility(loading || showSettings ? View.GONE : View.VISIBLE);
        messageView.setText(status == DataLoadStatusEnum.COMPLETED ? R.string.wp_todo_personalize_notification_settings_empty
                : R.string.wp_todo_personalize_onoff_unable_to_load_settings);
        if (!showSettings) {
            return;
        }
        boolean canSave = host.canSaveSettings();
        boolean editable = canSave && !saving;
        readOnlyView.setVisibility(canSave ? View.GONE : View.VISIBLE);
        bindSwitch(dailyDigestSwitch, host.isDailyDigestSupported(), host.canChangeDailyDigest(), host.receivesDailyDigest(), editable);
        dailyDigestTimeView.setVisibility(host.isDailyDigestSupported() && host.receivesDailyDigest() ? View.VISIBLE : View.GONE);
        dailyDigestTimeView.setEnabled(editable && host.canChangeDailyDigest());
        dailyDigestTimeView.setText(DateFormat.getTimeFormat(getContext()).format(host.getDailyDigestTime()));
        taskSection.setVisibility(host.isAnyTaskReminderSupported() ? View.VISIBLE : View.GONE);
        bindSwitch(generalSwitch, host.isGeneralTaskReminderSupported(), host.canChangeGeneralTaskReminder(), host.receivesGeneralTaskReminders(), editable);
        bindSwitch(medicationSwitch, host.isMedicationTaskReminderSupported(), host.canChangeMedicationTaskReminder(), host.receivesMedicationTaskReminders(), editable);
        bindSwitch(questionnaireSwitch, host.isQuestionnaireTaskReminderSupported(), host.canChangeQuestionnaireTaskReminder(), host.receivesQuestionnaireTaskReminders(), editable);
        bindSwitch(flowsheetSwitch, host.isFlowsheetTaskReminderSupported(), host.canChangeFlowsheetTaskReminder(), host.receivesFlowsheetTaskReminders(), editable);
        bindSwitch(educationSwitch, host.isEducationTaskReminderSupported(), host.canChangeEducationTaskReminder(), host.receivesEducationTaskReminders(), editable);
        bindSwitch(appointmentSwitch, host.isAppointmentTaskReminderSupported(), host.canChangeAppointmentTaskReminder(), host.receivesAppointmentTaskReminders(), editable);
    }

    private void bindSwitch(Switch settingSwitch, boolean supported, boolean canChange, boolean receive, boolean editable) {
        settingSwitch.setOnCheckedChangeListener(null);
        settingSwitch.setVisibility(supported ? View.VISIBLE : View.GONE);
        settingSwitch.setChecked(receive);
        settingSwitch.setEnabled(editable && canChange);
        settingSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Sends all eight values at once, the changed one among them.
     */
    private void applySettings(Date time) {
        saving = true;
        listener.applySchedule(dailyDigestSwitch.isChecked(), time, generalSwitch.isChecked(), medicationSwitch.isChecked(),
                questionnaireSwitch.isChecked(), flowsheetSwitch.isChecked(), educationSwitch.isChecked(), appointmentSwitch.isChecked());
        updateDisplay();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        applySettings(host.getDailyDigestTime());
    }

    /**
     * The picked hour and minute are local times of today; the data fragment stores them in GMT.
     */
    @Override
    public boolean onTimeSet(TimePickerFragment timePicker, int hour, int minute) {
        if (hour < 0 || minute < 0) {
            return false;
        }
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        applySettings(time.getTime());
        return true;
    }

    @Override
    public void onTimePickerCancelled(boolean isCanceled) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (!(parent instanceof ManageReminderDisplayHost) || !(parent instanceof ManageReminderDisplayListener)) {
            throw new IllegalArgumentException(parent + " must implement " + ManageReminderDisplayHost.class.getName()
                    + " and " + ManageReminderDisplayListener.class.getName());
        }
        host = (ManageReminderDisplayHost) parent;
        listener = (ManageReminderDisplayListener) parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_cpn_reminders_notification_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = view.findViewById(R.id.wp_notification_settings_message);
        contentView = view.findViewById(R.id.wp_notification_settings_content);
        readOnlyView = view.findViewById(R.id.wp_notification_settings_read_only);
        dailyDigestSwitch = view.findViewById(R.id.wp_notification_settings_daily_digest);
        dailyDigestTimeView = view.findViewById(R.id.wp_notification_settings_daily_digest_time);
        taskSection = view.findViewById(R.id.wp_notification_settings_task_section);
        generalSwitch = view.findViewById(R.id.wp_notification_settings_general);
        medicationSwitch = view.findViewById(R.id.wp_notification_settings_medication);
        questionnaireSwitch = view.findViewById(R.id.wp_notification_settings_questionnaire);
        flowsheetSwitch = view.findViewById(R.id.wp_notification_settings_flowsheet);
        educationSwitch = view.findViewById(R.id.wp_notification_settings_education);
        appointmentSwitch = view.findViewById(R.id.wp_notification_settings_appointment);
        dailyDigestTimeView.setOnClickListener(v -> {
            Calendar time = Calendar.getInstance();
            time.setTime(host.getDailyDigestTime());
            listener.showTimePicker(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), this);
        });
        view.findViewById(R.id.wp_notification_settings_schedule).setOnClickListener(v -> listener.openDrilldown());
        // Set last: updateDisplay does nothing while this is null.
        loadingView = view.findViewById(R.id.wp_notification_settings_loading);
        updateDisplay();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingView = null;
    }

    /**
     * Implemented by the parent: the state of the settings. Each category (daily digest, general,
     * medication, questionnaire, flowsheet, education and appointment reminders) has a supported
     * flag, a can-change flag and the patient's choice.
     */
    interface ManageReminderDisplayHost {
        DataLoadStatusEnum getLoadStatus();

        /** Daily digest: supported, can change, received; and its time. */
        boolean isDailyDigestSupported();
        boolean canChangeDailyDigest();
        boolean receivesDailyDigest();
        Date getDailyDigestTime();

        /** General task reminders: supported, can change, received. */
        boolean isGeneralTaskReminderSupported();
        boolean canChangeGeneralTaskReminder();
        boolean receivesGeneralTaskReminders();

        /** Medication reminders: supported, can change, received. */
        boolean isMedicationTaskReminderSupported();
        boolean canChangeMedicationTaskReminder();
        boolean receivesMedicationTaskReminders();

        /** Questionnaire reminders: supported, can change, received. */
        boolean isQuestionnaireTaskReminderSupported();
        boolean canChangeQuestionnaireTaskReminder();
        boolean receivesQuestionnaireTaskReminders();

        /** Flowsheet reminders: supported, can change, received. */
        boolean isFlowsheetTaskReminderSupported();
        boolean canChangeFlowsheetTaskReminder();
        boolean receivesFlowsheetTaskReminders();

        /** Education reminders: supported, can change, received. */
        boolean isEducationTaskReminderSupported();
        boolean canChangeEducationTaskReminder();
        boolean receivesEducationTaskReminders();

        /** Appointment reminders: supported, can change, received. */
        boolean isAppointmentTaskReminderSupported();
        boolean canChangeAppointmentTaskReminder();
        boolean receivesAppointmentTaskReminders();

        /** Whether any setting is shown at all. */
        boolean isAnySettingSupported();

        /** Whether any task reminder category is supported. */
        boolean isAnyTaskReminderSupported();

        /** Whether any reminder is received. */
        boolean receivesAnyReminder();

        /** Whether any category can change. */
        boolean canChangeAnySetting();

        /** Whether every shown category can change, so that the settings can be saved. */
        boolean canSaveSettings();
    }

    /**
     * Implemented by the parent: what the display asks for.
     */
    interface ManageReminderDisplayListener {
        void showTimePicker(int hour, int minute, TimePickerFragment.TimePickerListener callbacks);

        /** Opens the reminder times (schedule) screen. */
        void openDrilldown();

        /**
         * Saves the daily digest choice and time, then the general, medication, questionnaire,
         * flowsheet, education and appointment reminder choices.
         */
        void applySchedule(boolean dailyDigest, Date time, boolean general, boolean medication, boolean questionnaire,
                boolean flowsheet, boolean education, boolean appointment);
    }
}
