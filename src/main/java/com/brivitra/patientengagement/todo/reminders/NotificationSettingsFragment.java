/*
 * Loads and saves the patient's notification settings through the to-do web service and reports
 * each outcome to its parent fragment. onCreate retains the instance, starts with a blank
 * NotificationSetting and NOT_STARTED status, and begins a load. A completed load replaces the
 * cached settings and status and notifies the parent. The many accessors read the cached settings,
 * which carry supported, changeable and receive flags for each channel plus a daily digest time
 * stored as seconds since midnight GMT. updateSettings builds a new settings object from UI values
 * and saves it; on success, only the fields the cache marks changeable are copied back into it.
 */
package com.brivitra.patientengagement.todo.reminders;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.component.ToDoWebServiceFactory;
import com.brivitra.patientengagement.todo.enums.DataLoadStatusEnum;
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.models.service.GetNotificationSettingsServiceResponse;
import com.brivitra.patientengagement.todo.models.service.SingleWebServiceResponse;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NotificationSettingsFragment extends Fragment {

    /**
     * Implemented by the parent fragment; each web-service outcome maps to exactly one of these
     * calls.
     */
    interface NotificationSettingsCallbacks {
        void onSettingsSaveFailed();

        void onSettingsSaved();

        void onSettingsLoaded();

        void onSettingsLoadFailed();
    }

    /**
     * Read fresh from the arguments on every call; it is null when there are no arguments or the
     * key is missing.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey("ToDo_PatientContext")) {
            return getArguments().getParcelable("ToDo_PatientContext");
        } else {
            return null;
        }
    }

    /**
     * Set in onAttach and cleared in onDetach, so results that arrive while detached go
     * unreported; each asynchronous use checks it for null.
     */
    private NotificationSettingsCallbacks callbacks;
    /**
     * Starts as a blank object so accessors work before the load finishes, then is replaced
     * wholesale by the loaded settings.
     */
    private NotificationSetting settings;
    /**
     * Moves from NOT_STARTED to IN_PROGRESS when a load starts, then to COMPLETED or ERROR when
     * the service answers.
     */
    private DataLoadStatusEnum loadStatus;

    private void loadNotificationSettings() {
        // Without a patient context or patient, no request is made, the status stays NOT_STARTED
        // and no callback fires.
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            this.loadStatus = DataLoadStatusEnum.IN_PROGRESS;
            ToDoWebServiceFactory.getInstance().getNotificationSettings(this.getPatientContext())
                    .setCompleteListener(new OnWebServiceCompleteListener <GetNotificationSettingsServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(GetNotificationSettingsServiceResponse response) {
                            // Replaces the entire cached object, including the supported and
                            // changeable flags that later saves and accessors consult.
                            NotificationSettingsFragment.this.settings = response.getNotificationSettings(NotificationSettingsFragment.this.getPatientContext());
                            NotificationSettingsFragment.this.loadStatus = DataLoadStatusEnum.COMPLETED;
                            if (callbacks != null) {
                                callbacks.onSettingsLoaded();
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException ex) {
                            // The toast needs an activity; the status and callback are updated
                            // even when there is none.
                            if (NotificationSettingsFragment.this.getActivity() != null) {
                                ToastUtil.makeToastFromResource(NotificationSettingsFragment.this.getActivity(), R.string.wp_todo_personalize_service_load_notification_settings_failed, Toast.LENGTH_LONG).show();
                            }
                            NotificationSettingsFragment.this.loadStatus = DataLoadStatusEnum.ERROR;
                            if (callbacks != null) {
                                callbacks.onSettingsLoadFailed();
                            }
                        }
                    })
                    .run();
        } else {
            return;
        }
    }

    /**
     * True if any of the seven receive flags is set; saving uses this as the overall
     * push-notification flag.
     */
    private boolean hasAnyNotificationEnabled(NotificationSetting settings) {
        return settings.getReceiveDailyDigest() ||
                settings.getReceiveGeneralTaskReminders() ||
                settings.getReceiveMedicationTaskReminders() ||
                settings.getReceiveQuestionnaireTaskReminders() ||
                settings.getReceiveFlowsheetTaskReminders() ||
                settings.getReceiveEducationTaskReminders() ||
                settings.getReceiveAppointmentTaskReminders();
    }

    private void saveNotificationSettings(NotificationSetting notificationSettings) {
        if (getPatientContext() != null && getPatientContext().getPatient() != null) {
            // For example, all task reminders off but the daily digest on still sends true.
            boolean receivePushNotification = hasAnyNotificationEnabled(notificationSettings);
            boolean receiveDailyDigest = notificationSettings.getReceiveDailyDigest();
            String dailyDigestTime = notificationSettings.getDailyDigestTimeUTC();

            ToDoWebServiceFactory.getInstance().updateNotificationSettings(getPatientContext(), receivePushNotification, receiveDailyDigest, dailyDigestTime, notificationSettings)
                    .setCompleteListener(new OnWebServiceCompleteListener <SingleWebServiceResponse>() {
                        @Override
                        public void onWebServiceComplete(SingleWebServiceResponse response) {
                            //Service only returns a result object, which at this situation we will ignore.
                            //update notificationSetting, we just upate fraction of the whole objects
                            if (canChangeDailyDigest()) {
                                NotificationSettingsFragment.this.settings.setReceiveDailyDigest(notificationSettings.getReceiveDailyDigest());
                            }
                            if (canChangeDailyDigest()) {
                                NotificationSettingsFragment.this.settings.setDailyDigestTimeUTC(notificationSettings.getDailyDigestTimeUTC());
                            }
                            if (canChangeGeneralTaskReminder()) {
                                NotificationSettingsFragment.this.settings.setReceiveGeneralTaskReminders(notificationSettings.getReceiveGeneralTaskReminders());
                            }
                            if (canChangeMedicationTaskReminder()) {
                                NotificationSettingsFragment.this.settings.setReceiveMedicationTaskReminders(notificationSettings.getReceiveMedicationTaskReminders());
                            }
                            if (canChangeQuestionnaireTaskReminder()) {
                                NotificationSettingsFragment.this.settings.setReceiveQuestionnaireTaskReminders(notificationSettings.getReceiveQuestionnaireTaskReminders());
                            }
                            if (canChangeFlowsheetTaskReminder()) {
                                NotificationSettingsFragment.this.settings.setReceiveFlowsheetTaskReminders(notificationSettings.getReceiveFlowsheetTaskReminders());
                            }
                            if (canChangeEducationTaskReminder()) {
                                NotificationSettingsFragment.this.settings.setReceiveEducationTaskReminders(notificationSettings.getReceiveEducationTaskReminders());
                            }
                            if (canChangeAppointmentTaskReminder()) {
                                NotificationSettingsFragment.this.settings.setReceiveAppointmentTaskReminders(notificationSettings.getReceiveAppointmentTaskReminders());
                            }
                            if (NotificationSettingsFragment.this.callbacks != null) {
                                NotificationSettingsFragment.this.callbacks.onSettingsSaved();
                            }
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onWebServiceError(WebServiceFailedException ex) {

                            // Like the load error path, this checks for an activity before making
                            // the toast.
                            if (NotificationSettingsFragment.this.getActivity() != null) {
                                ToastUtil.makeToastFromResource(NotificationSettingsFragment.this.getActivity(), R.string.wp_todo_personalize_service_save_notification_settings_failed, Toast.LENGTH_LONG).show();
                            }
                            // On failure the cached settings stay as they were before the save.
                            if (NotificationSettingsFragment.this.callbacks != null) {
                                NotificationSettingsFragment.this.callbacks.onSettingsSaveFailed();
                            }
                        }
                    })
                    .run();
        } else {
            return;
        }
    }

    public static NotificationSettingsFragment newInstance(PatientContext patientContext) {
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();

        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);

        // Requires a parent fragment that implements the callbacks; the callbacks come from the
        // parent, not from the activity.
        Fragment f = getParentFragment();
        if (!(f instanceof NotificationSettingsCallbacks)) {
            throw new IllegalArgumentException(f.toString()
                    + " must implement "
                    + NotificationSettingsCallbacks.class.getName());
        } else {
            this.callbacks = (NotificationSettingsCallbacks) f;
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not recreated on configuration changes, so this onCreate, and
        // with it the load, runs once while the settings and status survive.
        setRetainInstance(true);

        this.settings = new NotificationSetting();
        this.loadStatus = DataLoadStatusEnum.NOT_STARTED;
        loadNotificationSettings();
    }

    @Override public void onDetach() {
        super.onDetach();
        // Dropping the parent reference keeps the retained instance from holding on to a detached
        // parent; the next onAttach sets it again.
        this.callbacks = null;
    }

    public DataLoadStatusEnum getLoadStatus() {
        return this.loadStatus;
    }

    /**
     * Like the accessors below, this reads the cached settings, so before a load completes it
     * reports a new NotificationSetting's defaults.
     */
    public boolean receivesDailyDigest() {
        return this.settings.getReceiveDailyDigest();
    }

    public boolean canChangeDailyDigest() {
        return this.settings.getCanChangeDailyDigest();
    }

    public boolean isDailyDigestSupported() {
        return this.settings.getIsDailyDigestSupported();
    }

    public boolean isEducationTaskReminderSupported() {
        return this.settings.getIsEducationTaskReminderSupported();
    }

    public boolean receivesGeneralTaskReminders() {
        return this.settings.getReceiveGeneralTaskReminders();
    }

    public boolean receivesEducationTaskReminders() {
        return this.settings.getReceiveEducationTaskReminders();
    }

    public boolean receivesFlowsheetTaskReminders() {
        return this.settings.getReceiveFlowsheetTaskReminders();
    }

    public boolean isMedicationTaskReminderSupported() {
        return this.settings.getIsMedicationTaskReminderSupported();
    }

    public boolean canChangeEducationTaskReminder() {
        return this.settings.getCanChangeEducationTaskReminder();
    }

    public boolean isFlowsheetTaskReminderSupported() {
        return this.settings.getIsFlowsheetTaskReminderSupported();
    }

    public boolean canChangeMedicationTaskReminder() {
        return this.settings.getCanChangeMedicationTaskReminder();
    }

    public boolean receivesMedicationTaskReminders() {
        return this.settings.getReceiveMedicationTaskReminders();
    }

    public boolean isAppointmentTaskReminderSupported() {
        return this.settings.getIsAppointmentTaskReminderSupported();
    }

    public boolean canChangeAppointmentTaskReminder() {
        return this.settings.getCanChangeAppointmentTaskReminder();
    }

    public boolean isGeneralTaskReminderSupported() {
        return this.settings.getIsGeneralTaskReminderSupported();
    }

    public boolean canChangeGeneralTaskReminder() {
        return this.settings.getCanChangeGeneralTaskReminder();
    }

    public boolean isQuestionnaireTaskReminderSupported() {
        return this.settings.getIsQuestionnaireTaskReminderSupported();
    }

    public boolean canChangeFlowsheetTaskReminder() {
        return this.settings.getCanChangeFlowsheetTaskReminder();
    }

    public boolean receivesQuestionnaireTaskReminders() {
        return this.settings.getReceiveQuestionnaireTaskReminders();
    }

    public boolean receivesAppointmentTaskReminders() {
        return this.settings.getReceiveAppointmentTaskReminders();
    }

    public boolean canChangeQuestionnaireTaskReminder() {
        return this.settings.getCanChangeQuestionnaireTaskReminder();
    }

    public boolean hasAnyChannelEnabled() {
        return hasAnyNotificationEnabled(this.settings);
    }

    /**
     * The time picker applies to the daily digest and to task reminders, so it is shown when
     * either is supported.
     */
    public boolean shouldShowTimeSection() {
        return isDailyDigestSupported() || isAnyTaskReminderSupported();
    }

    public void updateSettings(boolean receiveDailyDigest,
            Date time,
            boolean receiveGeneralTaskReminders,
            boolean receiveMedicationTaskReminders,
            boolean receiveQuestionnaireTaskReminders,
            boolean receiveFlowsheetTaskReminders,
            boolean receiveEducationTaskReminders,
            boolean receiveAppointmentTaskReminders) {
        // When assigned task times cannot be personalized, no request is made and failure is
        // reported at once. callbacks is used unchecked here, so the fragment must be attached.
        if (ToDoUtils.canPersonalizeAssignedTaskTime(this.getPatientContext())) {
            NotificationSetting currentSettings = new NotificationSetting();

            currentSettings.setReceiveDailyDigest(receiveDailyDigest);
            // The time is converted to seconds since midnight GMT as a string, and becomes an
            // empty string when it is null.
            currentSettings.setDailyDigestTimeUTC(formatSeconds(time));

            currentSettings.setReceiveGeneralTaskReminders(receiveGeneralTaskReminders);
            currentSettings.setReceiveMedicationTaskReminders(receiveMedicationTaskReminders);
            currentSettings.setReceiveQuestionnaireTaskReminders(receiveQuestionnaireTaskReminders);
            currentSettings.setReceiveFlowsheetTaskReminders(receiveFlowsheetTaskReminders);

            currentSettings.setReceiveEducationTaskReminders(receiveEducationTaskReminders);
            currentSettings.setReceiveAppointmentTaskReminders(receiveAppointmentTaskReminders);

            this.saveNotificationSettings(currentSettings);
        } else {
            this.callbacks.onSettingsSaveFailed();
        }
    }

    /**
     * True if even one setting may change, whereas canSaveSettings needs every supported setting
     * to be changeable.
     */
    public boolean canChangeAnySetting() {
        return canChangeDailyDigest() ||
                canChangeGeneralTaskReminder() ||
                canChangeEducationTaskReminder() ||
                canChangeMedicationTaskReminder() ||
                canChangeQuestionnaireTaskReminder() ||
                canChangeFlowsheetTaskReminder() ||
                canChangeAppointmentTaskReminder();
    }

    // Seconds since midnight, GMT
    protected String formatSeconds(Date time) {
        // A null time produces an empty string, which parseSeconds in turn maps back to null.
        if (time == null) {
            return "";
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(time);
            // Switching the zone after setTime makes the field reads below return GMT hour and
            // minute for the same instant.
            cal.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));

            int hourStartTime = cal.get(Calendar.HOUR_OF_DAY);
            int minuteStartTime = cal.get(Calendar.MINUTE);
            // For 14:30 GMT this is 3600 × 14 + 60 × 30 = 52200, giving "52200". Seconds and
            // milliseconds are dropped.
            int convertedStartTime = 3600 * hourStartTime + 60 * minuteStartTime;
            return Long.toString(convertedStartTime);
        }
    }

    protected Date parseSeconds(String s) {
        // Null or empty input yields null; any other non-numeric text makes parseInt throw
        // NumberFormatException.
        if (s == null || s.isEmpty()) {
            return null;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            // The whole count goes into SECOND, and the lenient Calendar carries the overflow into
            // minutes and hours, so "52200" becomes 14:30:00. Milliseconds keep the current time's
            // value.
            cal.set(Calendar.SECOND, Integer.parseInt(s));
            cal.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
            return cal.getTime();
        }
    }

    public Date getTime() {
        String seconds = "";
        // Uses the stored digest time when it is present and non-empty; otherwise it falls back to
        // a fixed instant.
        if (this.settings.getDailyDigestTimeUTC() != null && !this.settings.getDailyDigestTimeUTC().isEmpty()) {
            seconds = this.settings.getDailyDigestTimeUTC();
            return parseSeconds(seconds);
        } else {
            // Defaults to noon GMT
            return new Date(43200000L);
        }
    }

    /**
     * Covers the six task reminder channels; the daily digest is not counted.
     */
    public boolean isAnyTaskReminderSupported() {
        return this.isGeneralTaskReminderSupported() ||
                this.isEducationTaskReminderSupported() ||
                this.isMedicationTaskReminderSupported() ||
                this.isQuestionnaireTaskReminderSupported() ||
                this.isFlowsheetTaskReminderSupported() ||
                this.isAppointmentTaskReminderSupported();
    }

    /**
     * Unsupported settings never block saving. For example, a supported but unchangeable daily
     * digest makes this false even if every reminder can be changed.
     */
    public boolean canSaveSettings() {
        return ((!isDailyDigestSupported() || canChangeDailyDigest()) &&
                (!isGeneralTaskReminderSupported() || canChangeGeneralTaskReminder()) &&
                (!isEducationTaskReminderSupported() || canChangeEducationTaskReminder()) &&
                (!isMedicationTaskReminderSupported() || canChangeMedicationTaskReminder()) &&
                (!isQuestionnaireTaskReminderSupported() || canChangeQuestionnaireTaskReminder()) &&
                (!isFlowsheetTaskReminderSupported() || canChangeFlowsheetTaskReminder()) &&
                (!isAppointmentTaskReminderSupported() || canChangeAppointmentTaskReminder()));
    }
}
