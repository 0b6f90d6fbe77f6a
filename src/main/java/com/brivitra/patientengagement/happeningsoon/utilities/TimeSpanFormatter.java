/*
 * Turns a date, or a start and end pair, into patient-facing text whose detail follows a
 * TimePrecision: exact clock times, a time rounded to the hour, a day part, or a relative day.
 * formatTime and formatTimeSpan are the entry points. Both send NEARBY through formatNearbyTime,
 * which rounds with roundUpToHour. Span lengths come from getMinutesBetween and switch from
 * minutes to rounded hours above 90 minutes. All text comes from string and plural resources, with
 * separate variants chosen by the device's 12/24-hour setting.
 */
package com.brivitra.patientengagement.happeningsoon.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.models.TimeOfDay;
import com.brivitra.patientengagement.happeningsoon.models.TimePrecision;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * TimespanFormatter
 *
 * Helpers for formatting times and timespans according to precision
 */
public class TimeSpanFormatter {
    /**
     * Rounds to the nearest hour, and a remainder of exactly 30 minutes rounds down: 150 minutes
     * gives 2 and 151 gives 3. A negative span keeps a negative remainder, so it truncates toward
     * zero (-151 gives -2).
     */
    private static int getWholeHoursBetween(Date start, Date end) {
        int minutes = getMinutesBetween(start, end);
        int hours = minutes / 60;
        //Rounds
        if(minutes % 60 > 30) {
            ++hours;
        }
        return hours;
    }

    /**
     * Truncates to whole minutes, so 89 minutes 59 seconds counts as 89; an end before the start
     * gives a negative count.
     */
    private static int getMinutesBetween(Date start, Date end) {
        long diffInMs = (end.getTime() - start.getTime());
        return (int)TimeUnit.MINUTES.convert(diffInMs, TimeUnit.MILLISECONDS);
    }

    public static String getRelativeDayText(Date date, Context context){
        // Checks run in the order yesterday, today, tomorrow; any other date falls back to
        // DateUtil's MEDIUM_MONTH_DATE style.
        if(DateUtil.isYesterday(date)) return context.getString(R.string.wp_happening_soon_time_yesterday);
        if(DateUtil.isToday(date)) return context.getString(R.string.wp_happening_soon_time_today);
        if(DateUtil.isTomorrow(date)) return context.getString(R.string.wp_happening_soon_time_tomorrow);
        return DateUtil.formatDate(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE);
    }

    public static String formatTime(Date date, TimePrecision precision, Context context) {
        switch (precision) {
            case EXACT:
                return context.getString(R.string.wp_happening_soon_time_exact, DateUtil.formatDate(date, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
            case NEARBY:
                String nearbyTime = formatNearbyTime(date, context);
                // The two branches differ only in which string resource wraps the rounded time.
                return DateFormat.is24HourFormat(context) ?
                        context.getString(R.string.wp_happening_soon_time_nearby_24hr, nearbyTime) :
                        context.getString(R.string.wp_happening_soon_time_nearby_12hr, nearbyTime);
            case TIME_OF_DAY:
                return TimeOfDay.getDisplayName(TimeOfDay.fromDate(date), context);
            case DAY_ONLY:
                return getRelativeDayText(date, context);
            default: // Invalid option
                return "";
        }
    }

    public static String formatTimeSpan(Date startDate, Date endDate, TimePrecision precision, Context context) {
        // One minute count drives both the 90-minute threshold and the plural quantities below.
        int minutes = getMinutesBetween(startDate, endDate);
        Resources resources = context.getResources();
        switch (precision) {
            case EXACT:
                return context.getString(
                        R.string.wp_happening_soon_timespan_exact,
                        DateUtil.formatDate(startDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES),
                        DateUtil.formatDate(endDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
            case NEARBY:
                String nearbyTime = formatNearbyTime(startDate, context);
                // Spans over 90 minutes are shown in rounded hours and shorter ones in minutes: 95
                // minutes gives 2 hours, while 90 stays 90 minutes.
                if(minutes > 90) {
                    int hours = getWholeHoursBetween(startDate, endDate);
                    return DateFormat.is24HourFormat(context) ?
                            resources.getQuantityString(R.plurals.wp_happening_soon_timespan_nearby_hours_24hr, hours, nearbyTime, hours) :
                            resources.getQuantityString(R.plurals.wp_happening_soon_timespan_nearby_hours_12hr, hours, nearbyTime, hours);
                } else {
                    return DateFormat.is24HourFormat(context) ?
                            resources.getQuantityString(R.plurals.wp_happening_soon_timespan_nearby_minutes_24hr, minutes, nearbyTime, minutes) :
                            resources.getQuantityString(R.plurals.wp_happening_soon_timespan_nearby_minutes_12hr, minutes, nearbyTime, minutes);
                }
            case TIME_OF_DAY:
                // The day part comes only from the start, so a span from 15:00 to 18:00 is still
                // described as afternoon.
                TimeOfDay timeOfDay = TimeOfDay.fromDate(startDate);
                if(minutes > 90) {
                    int hours = getWholeHoursBetween(startDate, endDate);
                    switch (timeOfDay) {
                        case MORNING:
                            return resources.getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_morning_hours, hours, hours);
                        case AFTERNOON:
                            return resources.getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_afternoon_hours, hours, hours);
                        case EVENING:
                            return resources.getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_evening_hours, hours, hours);
                        case NIGHT:
                            return resources.getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_night_hours, hours, hours);
                        default:
                            return ""; //Error case
                    }
                } else {
                    switch (timeOfDay) {
                        case MORNING:
                            return resources.getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_morning_minutes, minutes, minutes);
                        case AFTERNOON:
                            return resources.getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_afternoon_minutes, minutes, minutes);
                        case EVENING:
                            return resources.getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_evening_minutes, minutes, minutes);
                        case NIGHT:
                            return resources.getQuantityString(R.plurals.wp_happening_soon_timespan_timeofday_night_minutes, minutes, minutes);
                        default:
                            return ""; //Error case
                    }
                }
            // DAY_ONLY has no case in this switch, so it lands here and yields an empty string.
            default:
                return ""; //Error case
        }
    }

    private static String formatNearbyTime(Date date, Context context) {
        // The time is rounded to the hour first. In 12-hour mode the text comes from
        // DateUtil.getTimeString; otherwise it uses the short hours-minutes style.
        Date roundedDate = roundUpToHour(date);
        String time = DateFormat.is24HourFormat(context)
         ? DateUtil.formatDate(roundedDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES)
         : DateUtil.getTimeString(roundedDate, context);
        /* Remove a leading zero */
        if (time.charAt(0) == '0') {
            time = time.substring(1);
        }
        return time;
    }

    /**
     * Rounds to the nearest hour, and :30 rounds down: 14:31 becomes 15:00 and 14:30 becomes
     * 14:00. Adding the hour carries into the next day, so 23:45 becomes 00:00 of the following
     * date. Milliseconds are not cleared.
     */
    private static Date roundUpToHour(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (cal.get(Calendar.MINUTE) > 30) {
            cal.add(Calendar.HOUR, 1);
        }
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTime();
    }
}
