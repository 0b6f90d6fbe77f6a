package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the to-do response; the private constructor means instances come from Gson.
 */
public class GetToDoServiceResponse
{
    @SerializedName("Appointments")
    private List<Appointment> _appointments = new ArrayList<>();

    @SerializedName("HealthAdvisories")
    private List<HealthAdvisory> _healthAdvisories = new ArrayList<>();

    @SerializedName("Tasks")
    private List<Task> _tasks = new ArrayList<>();

    /**
     * Defaults to true when the response omits the flag.
     */
    @SerializedName("IsNotifOn")
    private boolean _isNotifOn = true;

    @SerializedName("AdditionalTimeZoneSettings")
    private TimeZoneSetting _timeZoneSetting = new TimeZoneSetting();

    // Not mapped from the service response
    private List additionalItems = new ArrayList<>();

    private GetToDoServiceResponse()
    {
    }

    public List getAppointments()
    {
        return _appointments;
    }

    public List getHealthAdvisories()
    {
        return _healthAdvisories;
    }

    /**
     *
     * @return whether or not notifications are on
     */
    public boolean isNotifOn()
    {
        return _isNotifOn;
    }

    public List getTasks()
    {
        return _tasks;
    }

    /**
     *
     * @return Additional items that are not part of the service response
     */
    public List getAdditionalItems()
    {
        return additionalItems;
    }

    /**
     * Returns the time zone setting for this patient.
     * @return The settings object for configuring notification settings, or a new one if the response had none
     */
    public TimeZoneSetting getTimeZoneSetting()
    {
        // Falls back to a new setting if the response carried an explicit null.
        return _timeZoneSetting != null ? _timeZoneSetting : new TimeZoneSetting();
    }

    /**
     * Sets the notification time zone on the local model
     * @param info The time zone to use for notifications
     */
    public void setTimeZoneInfo(TimeZoneInfo info)
    {
        // Writes to the parsed field directly, so when that field is null this throws instead of
        // using the getter's fallback.
        _timeZoneSetting.setNotificationTimeZone(info);
    }
}
