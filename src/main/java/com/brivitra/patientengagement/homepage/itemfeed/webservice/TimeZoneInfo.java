/*
 * Snapshot of the device's default time zone and clock format, taken once in the constructor and
 * serialized inside the item feed request. It records the current UTC offset in seconds, the short
 * zone name for standard or daylight time, the zone ID, and whether the given context uses 24-hour
 * time.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.content.Context;
import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

class TimeZoneInfo {
    @SerializedName("OffsetFromUTC")
    private int _timeZoneOffsetFromUTC;
    @SerializedName("TimeZoneMarker")
    private String _timeZoneMarker;
    @SerializedName("Use24HourFormat")
    private boolean _use24HourFormat;
    @SerializedName("TimeZoneIdentifier")
    private String _timeZoneIdentifier;

    TimeZoneInfo(Context context) {

        // One Date serves both the daylight check and the offset, so the zone name and offset
        // describe the same instant.
        Date date = new Date();
        long currentTimeMilli = date.getTime();
        TimeZone tz = TimeZone.getDefault();
        boolean inDaylightTime = tz.inDaylightTime(date);
        // getOffset includes daylight saving. For example, a UTC+1 zone during daylight time
        // returns 7,200,000 ms, which is stored as 7200.
        _timeZoneOffsetFromUTC = (int)TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(currentTimeMilli));
        _timeZoneMarker = tz.getDisplayName(inDaylightTime, TimeZone.SHORT);
        _use24HourFormat = DateFormat.is24HourFormat(context);
        _timeZoneIdentifier = tz.getID();
    }
}
