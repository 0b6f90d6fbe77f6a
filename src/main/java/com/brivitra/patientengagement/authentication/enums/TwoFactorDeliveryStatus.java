/*
 * Maps delivery outcomes to integer codes. Gson uses the matching string in SerializedName, while
 * fromValue does a linear lookup by int.
 */
package com.brivitra.patientengagement.authentication.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Represents possible two factor delivery status values.
 */
public enum TwoFactorDeliveryStatus {
    @SerializedName("0") Unknown(0),
    @SerializedName("1") CodeDelivered(1),
    @SerializedName("2") DeviceTrusted(2),
    @SerializedName("3") NoDeliveryMethods(3),
    @SerializedName("99") OtherFailure(99);

    private int _value;
    TwoFactorDeliveryStatus(int val) {
        _value = val;
    }

    /**
     * The codes are not contiguous: fromValue(99) gives OtherFailure, while 4 or any other
     * unlisted code gives null.
     */
    public static TwoFactorDeliveryStatus fromValue(int val) {
        for (TwoFactorDeliveryStatus e : values()) {
            if (e.getValue() == val)
                return e;
        }
        return null;
    }

    public int getValue() {
        return _value;
    }

}
