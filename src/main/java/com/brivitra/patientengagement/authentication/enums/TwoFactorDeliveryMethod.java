/*
 * Maps the two-factor delivery methods to string codes. Gson reads and writes each constant as the
 * code in its SerializedName, and fromValue looks a constant up by that same code; for example,
 * "2" gives SMS.
 */
package com.brivitra.patientengagement.authentication.enums;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Represents the available delivery methods used in two factor authentication.
 */
public enum TwoFactorDeliveryMethod {
    @SerializedName("0") None("0"),
    @SerializedName("1") Email("1"),
    @SerializedName("2") SMS("2"),
    @SerializedName("3") TOTP("3");

    private String _value;
    TwoFactorDeliveryMethod(String val) {
        _value = val;
    }

    /**
     * Scans every constant in declaration order; a code that matches none returns null.
     */
    public static TwoFactorDeliveryMethod fromValue(String val) {
        for (TwoFactorDeliveryMethod e : values()) {
            if (StringUtils.equalsNullSafe(e.getValue(), val))
                return e;
        }
        return null;
    }

    public String getValue() {
        return _value;
    }
}
