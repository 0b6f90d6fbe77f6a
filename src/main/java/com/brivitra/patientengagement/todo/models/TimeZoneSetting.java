package com.brivitra.patientengagement.todo.models;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds time zone titles as strings; TimeZoneInfo objects are built on each request.
 */
public class TimeZoneSetting {
    @SerializedName("AlertWhenTimeZoneDiffers") private boolean            _alertWhenTimeZoneDiffers = false;
    @SerializedName("AvailableTimeZones")       private List<String>       _availableTimeZoneTitles = new ArrayList<>();
    @SerializedName("NotificationTimeZoneTitle")private String             _notificationTimeZoneTitle;
    @SerializedName("ServerTimeZoneTitle")      private String             _serverTimeZoneTitle;

    /**
     * Both titles start from the default zone so the getters have a value before any server data
     * arrives.
     */
    public TimeZoneSetting() {
        _notificationTimeZoneTitle = ToDoUtils.getDefaultTimeZoneInfo().getTitle();
        _serverTimeZoneTitle = ToDoUtils.getDefaultTimeZoneInfo().getTitle();
    }

    public TimeZoneSetting(TimeZoneInfo notificationTZ, TimeZoneInfo serverTZ) {
        _notificationTimeZoneTitle = notificationTZ.getTitle();
        _serverTimeZoneTitle = serverTZ.getTitle();
    }

    public TimeZoneSetting(String notificationTZTitle, String serverTZTitle, boolean alertWhenTimeZoneDiffers) {
        this._notificationTimeZoneTitle = notificationTZTitle;
        this._serverTimeZoneTitle = serverTZTitle;
        this._alertWhenTimeZoneDiffers = alertWhenTimeZoneDiffers;
    }

    /**
     * Gets a list of time zones' IANA titles available to the user.
     * @return A list of time zones' IANA titles available to the user.
     */
    public List getAvailableTimeZoneTitles() {
        return _availableTimeZoneTitles;
    }

    /**
     * Gets the time zone user's notifications should be delivered in.
     * @return Te time zone user's notifications should be delivered in.
     */
    public TimeZoneInfo getNotificationTimeZone() {
        // A null or empty title falls back to the default zone without storing it.
        if (StringUtils.isNullOrEmpty(_notificationTimeZoneTitle)) {
            return ToDoUtils.getDefaultTimeZoneInfo();
        } else {
            return new TimeZoneInfo(_notificationTimeZoneTitle);
        }
    }

    /**
     * Gets the IANA title for the time zone user's notifications should be delivered in.
     * @return The IANA title for the time zone user's notifications should be delivered in.
     */
    public String getNotificationTimeZoneTitle() {
        // Unlike getNotificationTimeZone, this stores the default title into the field once it is
        // used.
        if (StringUtils.isNullOrEmpty(_notificationTimeZoneTitle)) {
            _notificationTimeZoneTitle = ToDoUtils.getDefaultTimeZoneInfo().getTitle();
        }
        return _notificationTimeZoneTitle;
    }

    /**
     * Gets the time zone the server uses to deliver notifications.
     * @return The time zone the server uses to deliver notifications.
     */
    public TimeZoneInfo getServerTimeZone() {
        // A null or empty server title falls back to the default zone.
        if (StringUtils.isNullOrEmpty(_serverTimeZoneTitle)) {
            return ToDoUtils.getDefaultTimeZoneInfo();
        } else {
            return new TimeZoneInfo(_serverTimeZoneTitle);
        }
    }

    public boolean isAlertWhenTimeZoneDiffers() {
        return _alertWhenTimeZoneDiffers;
    }

    public void setAlertWhenTimeZoneDiffers(boolean alert) {
        _alertWhenTimeZoneDiffers = alert;
    }

    public void setNotificationTimeZone(TimeZoneInfo tz) {
        _notificationTimeZoneTitle = tz.getTitle();
    }

    public void setNotificationTimeZoneTitle(String tzTitle) {
        _notificationTimeZoneTitle = tzTitle;
    }
}
