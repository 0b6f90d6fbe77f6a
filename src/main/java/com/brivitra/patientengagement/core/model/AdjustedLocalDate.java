/*
 * Only adds constructors to java.util.Date, storing the same epoch milliseconds and overriding no
 * Date behavior, so it compares and formats like any Date.
 */
package com.brivitra.patientengagement.core.model;

import java.util.Date;

/**
 * A date read from the server whose offset has already been applied, so that it reads as local time.
 */
public class AdjustedLocalDate extends Date {

    public AdjustedLocalDate(long milliseconds) {
        super(milliseconds);
    }

    /**
     * A null date gives the epoch.
     */
    public AdjustedLocalDate(Date date) {
        this(date != null ? date.getTime() : 0L);
    }
}
