/*
 * Maps provider care-team status integers to constants, and Gson serializes each constant as its
 * quoted number string ("0", "1").
 */
package com.brivitra.patientengagement.careteam.enums;

import com.google.gson.annotations.SerializedName;

public enum ProviderCareTeamStatus {
    @SerializedName(value = "0")
    NoStatus(0),
    @SerializedName(value = "1")
    Hidden(1);

    private int _value;

    ProviderCareTeamStatus(int value) {
        _value = value;
    }

    /**
     * Scans values() in order and returns null for any integer without a constant, e.g. 2.
     */
    public static ProviderCareTeamStatus fromValue(int value) {
        for (final ProviderCareTeamStatus refType : values()) {
            if (refType.getValue() == value) {
                return refType;
            }
        }

        return null;
    }

    public int getValue() {
        return _value;
    }
}
