/*
 * A header row for one day, stored as that day's midnight so headers built from any two times on
 * the same day match each other.
 */
package com.brivitra.patientengagement.todo.tasks;

import android.content.Context;

import com.brivitra.patientengagement.todo.models.Matchable;

import java.util.Date;

/**
 * The header row above one day's items of the to-do list.
 */
public class ToDoDayHeader implements Matchable {
    private final Date day;

    public ToDoDayHeader(Date date) {
        this.day = TaskDateUtils.getStartOfDay(date);
    }

    public Date getDate() {
        return day;
    }

    public String getDisplayText(Context context) {
        return TaskDateUtils.getDateHeaderText(context, day);
    }

    @Override
    public boolean matches(Matchable other) {
        // Matching compares the day only, so a rebuilt header for the same day counts as the same
        // row.
        return other instanceof ToDoDayHeader && day.equals(((ToDoDayHeader) other).day);
    }
}
