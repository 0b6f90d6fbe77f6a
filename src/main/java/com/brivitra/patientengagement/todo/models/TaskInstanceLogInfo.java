package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

/**
 * Information about a task instance to be logged
 */
public class TaskInstanceLogInfo {
    @SerializedName("TaskID")
    private String _taskID;

    @SerializedName("TaskInstant")
    private String _taskInstant;

    @SerializedName("Action")
    private int _action;

    /**
     * Creates a new TaskInstanceLogInfo with a task instance and an action
     */
    public TaskInstanceLogInfo(TaskInstance taskInstance, Action action) {
        // The task instance must carry a TaskInfo, or this throws.
        _taskID = taskInstance.getTaskInfo().getTaskId();
        _taskInstant = taskInstance.getTaskInstant();
        _action = action.getIntegerValue();
    }

    public enum Action {
        /**
         * The integer is the value serialized into the Action field.
         */
        TASK_INSTANCE_VIEWED(21);

        private final int _value;

        Action(int value) {
            _value = value;
        }

        public int getIntegerValue() {
            return _value;
        }

    }
}
