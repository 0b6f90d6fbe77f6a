/*
 * Base for change actions, tagging each with a ChangeActionType whose int values come from JSON.
 */
package com.brivitra.patientengagement.todo.models;

public abstract class ToDoChangeAction {
    public enum ChangeActionType {
        Unknown(0),
        TASKS_ADDED_CHANGE(1),
        MESSAGE_SENT_CHANGE(2)
        ;

        private final int value;

        private ChangeActionType(int value) {
            this.value = value;
        }

        /**
         * Scans the three constants; any int without a match, such as 7, maps to Unknown rather
         * than failing.
         */
        public static ChangeActionType fromInt(int value) {
            for (ChangeActionType status : ChangeActionType.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }

            return ChangeActionType.Unknown;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Set by subclasses through the first constructor; the no-arg constructor leaves it null.
     */
    protected ChangeActionType actionType;

    public ToDoChangeAction(ChangeActionType actionType) {
        this.actionType = actionType;
    }

    public ToDoChangeAction() {
    }
}
