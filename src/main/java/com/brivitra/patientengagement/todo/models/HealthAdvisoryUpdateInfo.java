/*
 * Holds a health advisory's update state: whether it can be marked complete, whether an update is
 * pending, and its entered and earliest completion dates. The values are set by Gson or read from
 * a Parcel.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class HealthAdvisoryUpdateInfo {
    @SerializedName("CanMarkAsComplete")
    private boolean _canMarkAsComplete;
    @SerializedName("EarliestCompletionDateISO")
    private Date _earliestCompletionDateISO;
    @SerializedName("EnteredDateISO")
    private Date _enteredDateISO;
    @SerializedName("IsUpdatePending")
    private boolean _isUpdatePending;

    /**
     * Reads a two-flag array (can-mark-complete, then update-pending), then the earliest
     * completion date and the entered date as longs; a stored -1 stands for a null date.
     */
    HealthAdvisoryUpdateInfo(Parcel parcel) {
        boolean[] booleanArray = new boolean[2];
        parcel.readBooleanArray(booleanArray);
        _canMarkAsComplete = booleanArray[0];
        _earliestCompletionDateISO = readDate(parcel);
        _enteredDateISO = readDate(parcel);
        _isUpdatePending = booleanArray[1];
    }

    HealthAdvisoryUpdateInfo() {
    }

    /**
     * Turns a millisecond long into a Date and maps the sentinel -1 to null.
     */
    private Date readDate(Parcel parcel) {
        long date = parcel.readLong();
        return date != -1 ? new Date(date) : null;
    }

    public boolean canMarkAsComplete() {
        return _canMarkAsComplete;
    }

    public Date getEnteredDateISO() {
        return _enteredDateISO;
    }

    public boolean isUpdatePending() {
        return _isUpdatePending;
    }
}
