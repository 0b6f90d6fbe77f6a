/*
 * Tracks the progress of a registry query as codes 0 to 4, which Gson maps from their string forms
 * and fromValue maps from ints.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

public enum RegistryQueryStatus {
    @SerializedName("0")
    NotStarted(0),

    @SerializedName("1")
    InProgress(1),

    @SerializedName("2")
    CompleteNewData(2),

    @SerializedName("3")
    CompleteNoData(3),

    @SerializedName("4")
    Disabled(4);

    private int _value;

    RegistryQueryStatus(int value) {
        _value = value;
    }

    /**
     * Scans all five constants; an unknown code such as 5 returns null instead of throwing.
     */
    public static RegistryQueryStatus fromValue(int value) {
        for (RegistryQueryStatus registryQueryStatus : RegistryQueryStatus.values()) {
            if (registryQueryStatus.getValue() == value) {
                return registryQueryStatus;
            }
        }
        return null;
    }

    public int getValue() {
        return _value;
    }
}
