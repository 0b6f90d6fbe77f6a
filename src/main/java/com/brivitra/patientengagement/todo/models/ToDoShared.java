/*
 * Groups the to-do module's shared enums: the kinds of to-do item with fixed integer codes, the
 * result of a hosted to-do screen, and the ways that screen is launched.
 */
package com.brivitra.patientengagement.todo.models;

public final class ToDoShared {

    private ToDoShared() {
    }

    /**
     * Represents each specific TODO feature.
     */
    public enum ToDoEventType {
        /**
         * The integer values are exposed through getIntegerValue, so keep them stable.
         */
        APPOINTMENT (0),
        HEALTHADVISORY (1),
        UPCOMINGORDERS (2),
        TASKS(3)
        ;

        private final int value;

        /**
         * Each constant's code is set once and returned by getIntegerValue, from APPOINTMENT at 0
         * through TASKS at 3.
         */
        private ToDoEventType(int typeValue) {
            value = typeValue;
        }

        public int getIntegerValue() {
            return value;
        }
    }

    /**
     * Represents the two possible results of hosting a ToDo Activity.
     */
    public enum ToDoHostResultType {
        OK,
        CANCEL,
    }

    /**
     * Represents each specific means of launching ToDo Activity.
     */
    public enum ToDoHostType {
        MEDS_BUCKET_TASK_HOST,
        MANAGE_REMINDER_HOST,
        MANAGE_REMINDER_SCHEDULE_HOST,
        PATIENT_CREATED_TASK
    }
}
