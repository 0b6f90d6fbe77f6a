/*
 * Notification preferences that Gson reads from JSON, covering a daily digest and reminders for
 * six task kinds: general, medication, questionnaire, flowsheet, education and appointment. Each
 * of the seven areas has a Supported flag and a CanChange flag, both read-only here, and a Receive
 * flag that has a setter. The daily digest also has a settable time string. Every flag defaults to
 * false, and the boolean constructor can switch on all Supported and CanChange flags while leaving
 * every Receive flag off.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

public class NotificationSetting {

    /**
     * Defaults to false, which is also the value kept when the JSON omits the key, because Gson
     * builds the object with the no-argument constructor and leaves absent fields at their initial
     * values.
     */
    @SerializedName("IsDailyDigestSupported")
    private boolean _isDailyDigestSupported = false;
    public boolean getIsDailyDigestSupported() {
        return _isDailyDigestSupported;
    }

    /**
     * Has only a getter, like every CanChange flag, so only the JSON or the boolean constructor
     * can turn it on.
     */
    @SerializedName("CanChangeDailyDigest")
    private boolean _canChangeDailyDigest = false;
    public boolean getCanChangeDailyDigest() {
        return _canChangeDailyDigest;
    }

    /**
     * The Receive flags are the ones changed at runtime, each through its own setter.
     */
    @SerializedName("ReceiveDailyDigest")
    private boolean _receiveDailyDigest = false;
    public boolean getReceiveDailyDigest() {
        return _receiveDailyDigest;
    }
    /**
     * The Receive setters change only this one field. None of them reads the matching Supported or
     * CanChange flag, so any such check is left to the caller.
     */
    public void setReceiveDailyDigest(boolean value) {
        _receiveDailyDigest = value;
    }


    /**
     * Stored as a string rather than a Date and non-null at start, so getDailyDigestTimeUTC
     * returns a string until a setter or the JSON supplies null.
     */
    @SerializedName("DailyDigestTimeUTC")
    private String _dailyDigestTimeUTC = "";
    public String getDailyDigestTimeUTC() {
        return _dailyDigestTimeUTC;
    }
    public void setDailyDigestTimeUTC(String value) {
        _dailyDigestTimeUTC = value;
    }

    /**
     * General task reminders use the same Supported, CanChange and Receive pattern as the daily
     * digest. The medication, questionnaire, flowsheet, education and appointment groups below use
     * it too.
     */
    @SerializedName("IsGeneralTaskReminderSupported")
    private boolean _isGeneralTaskReminderSupported = false;
    public boolean getIsGeneralTaskReminderSupported() {
        return _isGeneralTaskReminderSupported;
    }

    @SerializedName("CanChangeGeneralTaskReminder")
    private boolean _canChangeGeneralTaskReminder = false;
    public boolean getCanChangeGeneralTaskReminder() {
        return _canChangeGeneralTaskReminder;
    }

    @SerializedName("ReceiveGeneralTaskReminders")
    private boolean _receiveGeneralTaskReminders = false;
    public boolean getReceiveGeneralTaskReminders() {
        return _receiveGeneralTaskReminders;
    }
    public void setReceiveGeneralTaskReminders(boolean value) {
        _receiveGeneralTaskReminders = value;
    }

    @SerializedName("IsMedicationTaskReminderSupported")
    private boolean _isMedicationTaskReminderSupported = false;
    public boolean getIsMedicationTaskReminderSupported() {
        return _isMedicationTaskReminderSupported;
    }

    @SerializedName("CanChangeMedicationTaskReminder")
    private boolean _canChangeMedicationTaskReminder = false;
    public boolean getCanChangeMedicationTaskReminder() {
        return _canChangeMedicationTaskReminder;
    }

    @SerializedName("ReceiveMedicationTaskReminders")
    private boolean _receiveMedicationTaskReminders = false;
    public boolean getReceiveMedicationTaskReminders() {
        return _receiveMedicationTaskReminders;
    }
    public void setReceiveMedicationTaskReminders(boolean value) {
        _receiveMedicationTaskReminders = value;
    }

    @SerializedName("IsQuestionnaireTaskReminderSupported")
    private boolean _isQuestionnaireTaskReminderSupported = false;
    public boolean getIsQuestionnaireTaskReminderSupported() {
        return _isQuestionnaireTaskReminderSupported;
    }

    @SerializedName("CanChangeQuestionnaireTaskReminder")
    private boolean _canChangeQuestionnaireTaskReminder = false;
    public boolean getCanChangeQuestionnaireTaskReminder() {
        return _canChangeQuestionnaireTaskReminder;
    }

    @SerializedName("ReceiveQuestionnaireTaskReminders")
    private boolean _receiveQuestionnaireTaskReminders = false;
    public boolean getReceiveQuestionnaireTaskReminders() {
        return _receiveQuestionnaireTaskReminders;
    }
    public void setReceiveQuestionnaireTaskReminders(boolean value) {
        _receiveQuestionnaireTaskReminders = value;
    }

    @SerializedName("IsFlowsheetTaskReminderSupported")
    private boolean _isFlowsheetTaskReminderSupported = false;
    public boolean getIsFlowsheetTaskReminderSupported() {
        return _isFlowsheetTaskReminderSupported;
    }

    @SerializedName("CanChangeFlowsheetTaskReminder")
    private boolean _canChangeFlowsheetTaskReminder = false;
    public boolean getCanChangeFlowsheetTaskReminder() {
        return _canChangeFlowsheetTaskReminder;
    }

    @SerializedName("ReceiveFlowsheetTaskReminders")
    private boolean _receiveFlowsheetTaskReminders = false;
    public boolean getReceiveFlowsheetTaskReminders() {
        return _receiveFlowsheetTaskReminders;
    }
    public void setReceiveFlowsheetTaskReminders(boolean value) {
        _receiveFlowsheetTaskReminders = value;
    }

    @SerializedName("IsEducationTaskReminderSupported")
    private boolean _isEducationTaskReminderSupported = false;
    public boolean getIsEducationTaskReminderSupported() {
        return _isEducationTaskReminderSupported;
    }

    @SerializedName("CanChangeEducationTaskReminder")
    private boolean _canChangeEducationTaskReminder = false;
    public boolean getCanChangeEducationTaskReminder() {
        return _canChangeEducationTaskReminder;
    }

    @SerializedName("ReceiveEducationTaskReminders")
    private boolean _receiveEducationTaskReminders = false;
    public boolean getReceiveEducationTaskReminders() {
        return _receiveEducationTaskReminders;
    }
    public void setReceiveEducationTaskReminders(boolean value) {
        _receiveEducationTaskReminders = value;
    }

    @SerializedName("IsAppointmentTaskReminderSupported")
    private boolean _isAppointmentTaskReminderSupported = false;
    public boolean getIsAppointmentTaskReminderSupported() {
        return _isAppointmentTaskReminderSupported;
    }

    @SerializedName("CanChangeAppointmentTaskReminder")
    private boolean _canChangeAppointmentTaskReminder = false;
    public boolean getCanChangeAppointmentTaskReminder() {
        return _canChangeAppointmentTaskReminder;
    }

    @SerializedName("ReceiveAppointmentTaskReminders")
    private boolean _receiveAppointmentTaskReminders = false;
    public boolean getReceiveAppointmentTaskReminders() {
        return _receiveAppointmentTaskReminders;
    }
    public void setReceiveAppointmentTaskReminders(boolean value) {
        _receiveAppointmentTaskReminders = value;
    }

    /**
     * Delegates to the boolean constructor with false, so every flag keeps its false default and
     * the digest time stays at its initial value.
     */
    public NotificationSetting()
    {
        this(false);
    }

    /**
     * Passing true sets Supported and CanChange for all seven areas, the daily digest and the six
     * task kinds. Every Receive flag stays false, so each area can be switched on but none is on
     * until a setter runs.
     */
    public NotificationSetting(boolean enableDefaultSettings)
    {
        if(enableDefaultSettings) {
            _isDailyDigestSupported = true;
            _canChangeDailyDigest = true;

            _isGeneralTaskReminderSupported = true;
            _canChangeGeneralTaskReminder = true;

            _isMedicationTaskReminderSupported = true;
            _canChangeMedicationTaskReminder = true;

            _isQuestionnaireTaskReminderSupported = true;
            _canChangeQuestionnaireTaskReminder = true;

            _isFlowsheetTaskReminderSupported = true;
            _canChangeFlowsheetTaskReminder = true;

            _isEducationTaskReminderSupported = true;
            _canChangeEducationTaskReminder = true;

            _isAppointmentTaskReminderSupported = true;
            _canChangeAppointmentTaskReminder = true;
        }
    }
}
