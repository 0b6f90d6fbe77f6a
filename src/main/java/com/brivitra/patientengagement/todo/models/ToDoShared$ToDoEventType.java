package com.brivitra.patientengagement.todo.models;

/**
 * Represents each specific TODO feature.
 */
public enum ToDoShared$ToDoEventType {
    /**
     * The integer values are exposed through getIntegerValue, so keep them stable.
     */
    APPOINTMENT (0),
    HEALTHADVISORY (1),
    UPCOMINGORDERS (2),
    TASKS(3)
    ;

    private final int value;

    private ToDoShared$ToDoEventType(int typeValue) {
        value = typeValue;
    }

    public int getIntegerValue() {
        return value;
    }
}
