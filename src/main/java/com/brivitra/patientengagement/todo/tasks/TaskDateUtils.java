/*
 * Places every date on a day in the device's default time zone. getStartOfDay clears the time of
 * day, getDaysFromToday counts calendar days between two such midnights, and getDateHeaderText
 * turns that count into a header title.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;
import android.text.format.DateUtils;

import com.brivitra.patientengagement.todo.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Day rules of the to-do list: which day a date falls on, relative to today, and how a day is
 * titled.
 */
public final class TaskDateUtils {

    private TaskDateUtils() {
    }

    /**
     * Midnight of the date's day, in the device's time zone.
     */
    public static Date getStartOfDay(Date date) {
        // Calendar.getInstance uses the default time zone and locale, so the same instant can fall
        // on another day after the device's zone changes.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Whole days from today to the date's day: 0 for today, -1 for yesterday, 1 for tomorrow.
     */
    public static int getDaysFromToday(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(getStartOfDay(date));
        Calendar today = Calendar.getInstance();
        today.setTime(getStartOfDay(new Date()));
        // Stepping one calendar day at a time counts a day of 23 or 25 hours as one day, which
        // dividing milliseconds by 24 hours would not; the cost grows with the distance from
        // today.
        int days = 0;
        // Example: a date three days ago at 15:00 starts at that day's midnight, takes three steps
        // forward to reach today and returns -3.
        while (day.before(today)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            days--;
        }
        while (day.after(today)) {
            day.add(Calendar.DAY_OF_MONTH, -1);
            days++;
        }
        return days;
    }

    /**
     * "Today", "Yesterday" or "Tomorrow" for those days, else the weekday and date.
     */
    public static String getDateHeaderText(Context context, Date date) {
        switch (getDaysFromToday(date)) {
            case 0:
                return context.getString(R.string.wp_todo_date_header_today);
            case -1:
                return context.getString(R.string.wp_todo_date_header_yesterday);
            case 1:
                return context.getString(R.string.wp_todo_date_header_tomorrow);
            // Every other count, such as -2 or 7, falls here and shows the weekday, the date and
            // an abbreviated month.
            default:
                return DateUtils.formatDateTime(context, date.getTime(),
                        DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        }
    }
}
