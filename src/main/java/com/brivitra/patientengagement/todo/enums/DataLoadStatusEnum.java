/*
 * Maps integer load-status codes to named states. valueOf(int) checks each constant in turn and
 * returns UNKNOWN when no code matches, so a code such as 7 gives UNKNOWN.
 */
package com.brivitra.patientengagement.todo.enums;

public enum DataLoadStatusEnum {
    UNKNOWN(-99),
    ERROR(-1),
    NOT_STARTED(0),
    IN_PROGRESS(1),
    COMPLETED(2);

    private int value;

    public static DataLoadStatusEnum valueOf(int value) {

        for (DataLoadStatusEnum e : DataLoadStatusEnum.values()) {
            if (e.getValue() == value) {
                return e;
            }
        }

        return UNKNOWN;
    }
    private DataLoadStatusEnum(int val) {
        this.value = val;
    }

    public int getValue() {
        return value;
    }
}
