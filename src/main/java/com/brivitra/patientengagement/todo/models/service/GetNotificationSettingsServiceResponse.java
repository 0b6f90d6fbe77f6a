package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.models.NotificationSetting;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the notification settings response, holding both root-level flags and a nested
 * setting object.
 */
public class GetNotificationSettingsServiceResponse
{
    @SerializedName("ReceiveTaskReminders")
    private boolean _receiveTaskReminders = false;

    @SerializedName("UseDailyDigest")
    private boolean _useDailyDigest = false;

    @SerializedName("DailyDigestTimeUTC")
    private String _dailyDigestTimeUTC = "";

    @SerializedName("Setting")
    private NotificationSetting _setting = new NotificationSetting();

    /**
     * Provides the notification settings object
     * @param context the context of the patient the settings correspond to
     * @return the setting from the response, or one built from the root level fields if the patient
     * can't receive these task notifications
     */
    public NotificationSetting getNotificationSettings(PatientContext context)
    {
        // Patients who can't receive these task notifications get a setting built from the
        // root-level fields; the others get the nested setting as parsed.
        return !ToDoUtils.canReceiveMyc3TaskNotifications(context) ? buildSettingFromFields() : _setting;
    }

    /**
     * Translates the properties off the root level of the response to the properties on the notification settings model.
     * @return A new, populated notification settings object which can be passed along
     */
    private NotificationSetting buildSettingFromFields()
    {
        // Built fresh on each call, so changes to the returned object are not kept in this
        // response.
        NotificationSetting mappedSetting = new NotificationSetting(true);

        // For each of the fields, map them to their location in the model
        mappedSetting.setReceiveDailyDigest(_useDailyDigest);
        mappedSetting.setDailyDigestTimeUTC(_dailyDigestTimeUTC);
        // A single root-level flag drives every task type, so the general, education, medication,
        // questionnaire and flowsheet reminders are always equal here.
        mappedSetting.setReceiveGeneralTaskReminders(_receiveTaskReminders);
        mappedSetting.setReceiveEducationTaskReminders(_receiveTaskReminders);
        mappedSetting.setReceiveMedicationTaskReminders(_receiveTaskReminders);
        mappedSetting.setReceiveQuestionnaireTaskReminders(_receiveTaskReminders);
        mappedSetting.setReceiveFlowsheetTaskReminders(_receiveTaskReminders);

        return mappedSetting;
    }
}
