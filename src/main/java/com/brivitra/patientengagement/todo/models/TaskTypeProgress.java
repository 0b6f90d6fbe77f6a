/*
 * Holds completed and total task counts for one task type. Gson fills the counts from ContentType,
 * Complete and Total, or a constructor builds them from a TaskDocType with both counts at zero.
 * They are parceled as three ints in a fixed order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Contains progress stats and task type info
 */
public class TaskTypeProgress implements Parcelable {

    @SerializedName("ContentType")
    private int _contentInt;

    @SerializedName("Complete")
    private int _completeTasks = 0;

    @SerializedName("Total")
    private int _totalTasks = 0;

    public TaskTypeProgress(){

    }

    public TaskTypeProgress(Task.TaskDocType taskDocType) {
        // Narrows the enum's long value to an int; getTaskDocType maps it back through
        // fromCategoryValue.
        _contentInt = (int)taskDocType.getLongValue();
        _completeTasks = 0;
        _totalTasks = 0;
    }

    /**
     * Reads the type, complete and total counts in the same order writeToParcel writes them.
     */
    public TaskTypeProgress(Parcel source) {
        _contentInt = source.readInt();
        _completeTasks = source.readInt();
        _totalTasks = source.readInt();
    }

    public int getCompleteTasks() {
        return _completeTasks;
    }

    public Task.TaskDocType getTaskDocType() {
        return Task.TaskDocType.fromCategoryValue(_contentInt);
    }

    /**
     * With no tasks and none complete it returns 0.0 instead of the NaN that 0/0 float division
     * would give. With completions but a zero total it returns NaN. Otherwise it divides, so 3
     * complete out of 4 gives 0.75.
     */
    public float getProgressFraction() {
        if (_totalTasks == 0 && _completeTasks == 0) {
            return 0.0F;
        } else if (_totalTasks == 0) {
            return Float.NaN;
        }
        return (float) _completeTasks / _totalTasks;
    }

    public int getTotalTasks() {
        return _totalTasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_contentInt);
        dest.writeInt(_completeTasks);
        dest.writeInt(_totalTasks);
    }

    public static final Creator<TaskTypeProgress> CREATOR = new Creator<TaskTypeProgress>() {
        @Override
        public TaskTypeProgress createFromParcel(Parcel in) {
            return new TaskTypeProgress(in);
        }

        @Override
        public TaskTypeProgress[] newArray(int size) {
            return new TaskTypeProgress[size];
        }
    };
}
