package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * One of the status values of a COVID test result.
 */
public enum CovidTestingStatus {
    /**
     * Server value 0.
     */
    @SerializedName("0")
    Unknown(0),

    /**
     * Server value 1.
     */
    @SerializedName("1")
    Detected(1),

    /**
     * Server value 2.
     */
    @SerializedName("2")
    NotDetected(2),

    /**
     * Server value 3.
     */
    @SerializedName("3")
    Pending(3),;

    private int _value;

    private CovidTestingStatus(int value) {
        _value = value;
    }

    /**
     * Convert the a raw integer value (to match server values) into the appropriate enum value.
     */
    public static CovidTestingStatus fromValue(int value) {
        // Returns null for any value outside 0 to 3; callers must handle that.
        for (CovidTestingStatus val : CovidTestingStatus.values()) {
            if (val.getValue() == value)
                return val;
        }
        return null;
    }

    /**
     * Returns the integer value that maps to this enum value.
     */
    public int getValue() {
        return _value;
    }

    /**
     * Whether the status is a final result (detected or not detected).
     */
    public boolean isResulted() {
        // Pending and Unknown count as not resulted.
        return this == CovidTestingStatus.Detected || this == CovidTestingStatus.NotDetected;
    }
}
