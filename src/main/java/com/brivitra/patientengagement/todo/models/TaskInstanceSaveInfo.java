/*
 * Gson-mapped result of saving one task instance. The server's TaskID, TaskInstant, Status,
 * EducationPointStatus and Success keys fill the private fields through @SerializedName. The
 * getters read those values back, and the setters let the status, task id and instant be replaced
 * locally.
 */
package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the result of saving a task instance
 */
@SuppressWarnings("unused")
public class TaskInstanceSaveInfo {
    @SerializedName("TaskID")
    private String _taskID;

    @SerializedName("TaskInstant")
    private String _taskInstant;

    /**
     * Kept as a long, so callers compare it against long-valued status codes.
     */
    @SerializedName("Status")
    private long _status;

    @SerializedName("EducationPointStatus")
    private int _educationPointStatus;

    @SerializedName("Success")
    private boolean _success;

    /**
     * Gets the save status
     */
    public long getStatus() {
        return _status;
    }

    public String getTaskId() {
        return _taskID;
    }

    public String getTaskInstant() {
        return _taskInstant;
    }

    /**
     * Indicates whether the save action was a success
     */
    public boolean isSuccess() {
        return _success;
    }

    public void setStatus(long status) {
        this._status = status;
    }

    public void setTaskId(String taskId) {
        this._taskID = taskId;
    }

    public void setTaskInstant(String taskInstant) {
        this._taskInstant = taskInstant;
    }
}
