/*
 * Carries the personalized notification groups and three time zone fields parsed by Gson from a
 * service response, and packs those fields into a TimeZoneSetting on request.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.TimeZoneSetting;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetPersonalizedGroupsServiceResponse
{
    @SerializedName("PersonalizedGroups")
    private List<NotificationGroup> groupList = new ArrayList<>();

    @SerializedName("NotificationTimeZoneTitle")
    String _notificationTimeZone = "";

    @SerializedName("ServerTimeZoneTitle")
    String _serverTimeZoneTitle = "";

    @SerializedName("AlertWhenTimeZoneDiffers")
    boolean _alertWhenTimeZoneDiffers = false;

    public List getGroups()
    {
        return groupList;
    }

    /**
     * Builds a new object on each call, so changes made to the returned setting do not reach this
     * response's fields.
     */
    public TimeZoneSetting getTimeZoneSetting()
    {
        return new TimeZoneSetting(_notificationTimeZone, _serverTimeZoneTitle, _alertWhenTimeZoneDiffers);
    }
}
