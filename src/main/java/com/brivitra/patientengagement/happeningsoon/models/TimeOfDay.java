/*
 * Sorts a clock time into one of four day parts and turns a part into a localized label;
 * TimeSpanFormatter uses both for its time-of-day text.
 */
package com.brivitra.patientengagement.happeningsoon.models;

import android.content.Context;

import com.brivitra.patientengagement.happeningsoon.R;

import java.util.Calendar;
import java.util.Date;

/**
 * An enum for describing times of day to a patient.
 */
public enum TimeOfDay {
    MORNING,
    AFTERNOON,
    EVENING,
    NIGHT;

    public static TimeOfDay fromDate(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Uses the hour in the default time zone: 0–11 morning, 12–15 afternoon, 16–19 evening,
        // 20–23 night; e.g. 15:59 gives AFTERNOON and 16:00 gives EVENING.
        if(hour < 12) return TimeOfDay.MORNING;
        if(hour < 16) return TimeOfDay.AFTERNOON;
        if(hour < 20) return TimeOfDay.EVENING;
        return TimeOfDay.NIGHT;
    }

    public static String getDisplayName(TimeOfDay timeOfDay, Context context){
        switch(timeOfDay){
            case MORNING:
                return context.getString(R.string.wp_happening_soon_time_morning);
            case AFTERNOON:
                return context.getString(R.string.wp_happening_soon_time_afternoon);
            case EVENING:
                return context.getString(R.string.wp_happening_soon_time_evening);
            case NIGHT:
                return context.getString(R.string.wp_happening_soon_time_night);
            // None of the four constants reaches this branch.
            default:
                return "";
        }
    }
}
