package com.brivitra.patientengagement.todo.models;

import android.content.Context;

import java.util.Date;

/**
 * Class representing a scheduled event with a display priority and a date.
 */
public class ScheduledEvent implements Matchable {
    /**
     * Always returns default values here: a null date, priority 0, no matches and null text.
     */
    private int priority;
    private Date date;

    public Date getDate() {
        return date;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public boolean matches(Matchable matchable) {
        return false;
    }

    public String getDisplayText(Context context) {
        return null;
    }
}
