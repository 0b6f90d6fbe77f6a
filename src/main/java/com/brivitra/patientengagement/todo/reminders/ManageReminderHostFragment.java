/*
 * Shows the reminder-settings screen by pairing a NotificationSettingsFragment, which holds the
 * settings data, with a ManageReminderDisplayFragment, which draws them, both added as children in
 * onCreate. The display side reads every setting through this class, which passes each query on to
 * the data fragment. The data fragment's load and save callbacks are relayed back to the display
 * fragment. Time picking and the schedule drill-down are also routed through here, and a ViewModel
 * flag records whether the schedule changed, which onStop reports to a listening target fragment
 * as OK or CANCEL.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.enums.DataLoadStatusEnum;
import com.brivitra.patientengagement.todo.models.ToDoShared;
import com.brivitra.patientengagement.todo.shared.TimePickerFragment;
import com.brivitra.patientengagement.todo.tasks.ToDoHostResultListener;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * dataFragment and displayFragment are only assigned in initChildFragments, so the forwarding
 * methods below rely on onCreate having run first; before that they would dereference a null
 * field.
 */
public class ManageReminderHostFragment extends Fragment implements NotificationSettingsFragment.NotificationSettingsCallbacks, ManageReminderDisplayFragment.ManageReminderDisplayListener, ManageReminderDisplayFragment.ManageReminderDisplayHost, TimePickerFragment.TimePickerListener, ToDoHostResultListener {
    private NotificationSettingsFragment dataFragment;
    private ManageReminderDisplayFragment displayFragment;
    /**
     * A weak reference, so this fragment does not by itself keep the host activity reachable; it
     * is set in onAttach and checked for null before use in openDrilldown.
     */
    private WeakReference<IComponentHost> hostReference;
    /**
     * The caller's listener from showTimePicker; the picker reports to this fragment, which relays
     * to this listener until a cancel clears it.
     */
    private TimePickerFragment.TimePickerListener timePickerListener;
    /**
     * Tag under which the picker dialog is shown in the fragment manager that holds this fragment,
     * not in the child manager.
     */
    private static String timePickerTag = "ToDo.reminders.ManageReminderHostFragment.TimePicker";

    /**
     * Obtained with ViewModelProvider(this), so the scheduleChanged flag is scoped to this
     * fragment and survives configuration changes.
     */
    private ManageReminderViewModel viewModel;

    /**
     * Each child is looked up by tag first, so after recreation the instances restored by the
     * child manager are reused instead of being added a second time; only missing ones are created
     * from the patient context. Both go into the same container, data fragment first.
     */
    private void initChildFragments() {
        FragmentTransaction ft;


        FragmentManager fm = getChildFragmentManager();
        ft = fm.beginTransaction();
        // The tag must match the one passed to ft.add below, or the lookup fails and a duplicate
        // instance is added.
        dataFragment = (NotificationSettingsFragment)fm.findFragmentByTag("ToDo.reminders.ManageReminderDataFragment");
        if (dataFragment == null) {
            dataFragment = NotificationSettingsFragment.newInstance(getPatientContext());
        }
        if (!dataFragment.isAdded()) {
            ft.add(R.id.wp_cpn_manage_reminders_fragment, dataFragment, "ToDo.reminders.ManageReminderDataFragment");
        }

        displayFragment = (ManageReminderDisplayFragment)fm.findFragmentByTag("ToDo.reminders.ManageReminderDisplayFragment");
        if (displayFragment == null) {
            displayFragment = ManageReminderDisplayFragment.newInstance(getPatientContext());
        }
        if (!displayFragment.isAdded()) {
            ft.add(R.id.wp_cpn_manage_reminders_fragment, displayFragment, "ToDo.reminders.ManageReminderDisplayFragment");
        }

        // Commits only when something was added; executePendingTransactions runs the adds now
        // instead of leaving them queued.
        if (!ft.isEmpty()) {
            ft.commit();
            fm.executePendingTransactions();
        }

    }

    /**
     * Hides the display fragment's view tree from accessibility services while a drill-down is
     * pushed on top and restores it on return; NO_HIDE_DESCENDANTS hides the view and all its
     * children, AUTO lets the system decide. Does nothing while the display fragment or its view
     * is absent.
     */
    private void setAccessibilityVisible(boolean visible) {
        if (visible) {
            if (displayFragment != null && displayFragment.getView() != null) {
                displayFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        } else {
            if (displayFragment != null && displayFragment.getView() != null) {
                displayFragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    public static Fragment getInstance(PatientContext patientContext) {
        Fragment fragment = new ManageReminderHostFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when there are no arguments or the key is absent, and that null is passed
     * through to the child factories.
     */
    private PatientContext getPatientContext() {
        PatientContext patientContext = null;
        if(getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            patientContext = (PatientContext)getArguments().getParcelable("ToDo_PatientContext");
        }
        return patientContext;
    }

    /**
     * This and the query methods that follow answer the display fragment by delegating straight to
     * dataFragment; none of them caches a value here.
     */
    @Override
    public boolean isEducationTaskReminderSupported() {
        return dataFragment.isEducationTaskReminderSupported();
    }

    @Override
    public boolean canChangeEducationTaskReminder() {
        return dataFragment.canChangeEducationTaskReminder();
    }

    @Override
    public boolean canChangeGeneralTaskReminder() {
        return dataFragment.canChangeGeneralTaskReminder();
    }

    @Override
    public boolean canChangeQuestionnaireTaskReminder() {
        return dataFragment.canChangeQuestionnaireTaskReminder();
    }

    @Override
    public boolean receivesFlowsheetTaskReminders() {
        return dataFragment.receivesFlowsheetTaskReminders();
    }

    @Override
    public boolean isFlowsheetTaskReminderSupported() {
        return dataFragment.isFlowsheetTaskReminderSupported();
    }

    @Override
    public boolean receivesEducationTaskReminders() {
        return dataFragment.receivesEducationTaskReminders();
    }

    @Override
    public boolean canChangeFlowsheetTaskReminder() {
        return dataFragment.canChangeFlowsheetTaskReminder();
    }

    @Override
    public boolean receivesAnyReminder() {
        // Mapped to hasAnyChannelEnabled on the data fragment, not a per-task check.
        return dataFragment.hasAnyChannelEnabled();
    }

    @Override
    public boolean receivesGeneralTaskReminders() {
        return dataFragment.receivesGeneralTaskReminders();
    }

    @Override
    public boolean receivesDailyDigest() {
        return dataFragment.receivesDailyDigest();
    }

    @Override
    public boolean isAppointmentTaskReminderSupported() {
        return dataFragment.isAppointmentTaskReminderSupported();
    }

    @Override
    public boolean isDailyDigestSupported() {
        return dataFragment.isDailyDigestSupported();
    }

    @Override
    public boolean isQuestionnaireTaskReminderSupported() {
        return dataFragment.isQuestionnaireTaskReminderSupported();
    }

    @Override
    public boolean receivesMedicationTaskReminders() {
        return dataFragment.receivesMedicationTaskReminders();
    }

    @Override
    public boolean receivesAppointmentTaskReminders() {
        return dataFragment.receivesAppointmentTaskReminders();
    }

    @Override
    public boolean canChangeMedicationTaskReminder() {
        return dataFragment.canChangeMedicationTaskReminder();
    }

    @Override
    public boolean isMedicationTaskReminderSupported() {
        return dataFragment.isMedicationTaskReminderSupported();
    }

    @Override
    public boolean canChangeDailyDigest() {
        return dataFragment.canChangeDailyDigest();
    }

    @Override
    public DataLoadStatusEnum getLoadStatus() {
        return dataFragment.getLoadStatus();
    }

    @Override
    public boolean canChangeAnySetting() {
        return dataFragment.canChangeAnySetting();
    }

    @Override
    public boolean canSaveSettings() {
        return dataFragment.canSaveSettings();
    }

    @Override
    public boolean isAnySettingSupported() {
        // Answered by shouldShowTimeSection, not by a method of the same name.
        return dataFragment.shouldShowTimeSection();
    }

    @Override
    public Date getDailyDigestTime() {
        // The daily-digest time comes from the data fragment's getTime.
        return dataFragment.getTime();
    }

    @Override
    public boolean isAnyTaskReminderSupported() {
        return dataFragment.isAnyTaskReminderSupported();
    }

    @Override
    public boolean isGeneralTaskReminderSupported() {

        return dataFragment.isGeneralTaskReminderSupported();
    }

    @Override
    public boolean canChangeAppointmentTaskReminder() {
        return dataFragment.canChangeAppointmentTaskReminder();
    }

    @Override
    public boolean receivesQuestionnaireTaskReminders() {
        return dataFragment.receivesQuestionnaireTaskReminders();
    }

    /**
     * The four settings callbacks come from the data fragment and are passed unchanged to the
     * display fragment.
     */
    @Override
    public void onSettingsLoaded() {
        displayFragment.onSettingsLoaded();
    }

    @Override
    public void onSettingsSaveFailed() {
        displayFragment.onSettingsSaveFailed();
    }

    @Override
    public void onSettingsSaved() {
        displayFragment.onSettingsSaved();
    }

    @Override
    public void onSettingsLoadFailed() {
        displayFragment.onSettingsLoadFailed();
    }

    @Override
    public void showTimePicker(int hour, int minute, TimePickerFragment.TimePickerListener callbacks) {
        timePickerListener = callbacks;
        TimePickerFragment timePicker = TimePickerFragment.newInstance(hour, minute, TimePickerFragment.AllowedTimeType.All, null).setOkButtonText(getString(R.string.wp_generic_ok)).setCancelButtonText(getString(R.string.wp_todo_personalize_timepicker_cancel)).setListener(this);
        timePicker.show(getFragmentManager(), timePickerTag);
    }

    @Override
    public void openDrilldown() {
        setAccessibilityVisible(false);
        Fragment fragment = ManageScheduleHostFragment.getInstance(getPatientContext());
        if (hostReference != null && hostReference.get() != null) {
            fragment.setTargetFragment(this, 0);
            hostReference.get().pushFragment(fragment, NavigationType.DRILLDOWN);
        }
    }

    @Override
    public void applySchedule(boolean dailyDigest, Date time, boolean general, boolean medication, boolean questionnaire, boolean flowsheet, boolean education, boolean appointment) {
        viewModel.setScheduleChanged(true);
        dataFragment.updateSettings(dailyDigest, time, general, medication, questionnaire, flowsheet, education, appointment);
    }

    @Override
    public void onHostResult(ToDoShared.ToDoHostType hostType, ToDoShared.ToDoHostResultType resultType, Intent data) {
        getActivity().setTitle(getString(R.string.wp_todo_personalize_reminder_act_title));
        setAccessibilityVisible(true);
        switch (hostType) {
            case PATIENT_CREATED_TASK:
            case MANAGE_REMINDER_SCHEDULE_HOST:
                if (resultType == ToDoShared.ToDoHostResultType.OK) {
                    viewModel.setScheduleChanged(true);
                }
                break;
        }

    }

    @Override
    public boolean onTimeSet(TimePickerFragment timePicker, int hour, int minute) {
        if (timePickerListener != null) {
            return timePickerListener.onTimeSet(timePicker, hour, minute);
        }
        return true;
    }

    @Override
    public void onTimePickerCancelled(boolean ok) {
        if (timePickerListener != null) {
            timePickerListener.onTimePickerCancelled(ok);
            timePickerListener = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_act_title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            hostReference = new WeakReference<>((IComponentHost) context);
        } else {
            throw new RuntimeException(context.toString() + " must implement IComponentHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initChildFragments();
        setHasOptionsMenu(true);
        viewModel = new ViewModelProvider(this).get(ManageReminderViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.wp_cpn_manage_reminders_activity, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume, as well as in onActivityCreated and
        // onHostResult.
        getActivity().setTitle(R.string.wp_todo_personalize_reminder_act_title);
    }

    @Override
    public void onStop() {
        super.onStop();
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof ToDoHostResultListener) {
                if (viewModel.isScheduleChanged()) {
                    ((ToDoHostResultListener) targetFragment).onHostResult(ToDoShared.ToDoHostType.MANAGE_REMINDER_HOST, ToDoShared.ToDoHostResultType.OK, null);
                } else {
                    ((ToDoHostResultListener) targetFragment).onHostResult(ToDoShared.ToDoHostType.MANAGE_REMINDER_HOST, ToDoShared.ToDoHostResultType.CANCEL, null);
                }
            }
        }
    }
}
