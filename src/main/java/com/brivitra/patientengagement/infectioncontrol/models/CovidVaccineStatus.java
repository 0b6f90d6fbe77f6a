/*
 * Maps the numeric vaccine status codes 0 to 4 to named states; Gson reads each constant from its
 * string code, and fromValue does the same lookup for plain ints.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum CovidVaccineStatus {

    @SerializedName("0")
    NotStarted(0),

    @SerializedName("1")
    InProgress(1),

    @SerializedName("2")
    Completed(2),

    @SerializedName("3")
    Unknown(3),

    @SerializedName("4")
    Hidden(4);

    private int _value;
    CovidVaccineStatus(int value) {
        _value = value;
    }

    /**
     * Scans all five constants; any code outside 0 to 4 returns null, so callers must handle null.
     */
    public static CovidVaccineStatus fromValue(int value) {
        for (CovidVaccineStatus vaccineStatus : CovidVaccineStatus.values()) {
            if (vaccineStatus.getValue() == value) {
                return vaccineStatus;
            }
        }
        return null;
    }

    public int getValue() {
        return _value;
    }

    /**
     * NotStarted, Unknown and Hidden all return false.
     */
    public boolean isStarted() {
        return this == InProgress || this == Completed;
    }
}
