/*
 * Converts the time zone strings in the response's TimeZones field into TimeZoneInfo objects.
 */
package com.brivitra.patientengagement.todo.models.service;

import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetTimeZoneListServiceResponse
{
    @SerializedName("TimeZones")
    private ArrayList<String> _timeZones = new ArrayList<>();

    /**
     * Wraps each string in a new TimeZoneInfo, keeping their order; a missing field yields an
     * empty list.
     */
    public ArrayList getTimeZones()
    {
        ArrayList<TimeZoneInfo> regions = new ArrayList<>();
        for(String timeZone : _timeZones)
        {
            regions.add(new TimeZoneInfo(timeZone));
        }
        return regions;
    }
}
