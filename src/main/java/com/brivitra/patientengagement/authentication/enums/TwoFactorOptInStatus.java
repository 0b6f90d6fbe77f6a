package com.brivitra.patientengagement.authentication.enums;

import com.google.gson.annotations.SerializedName;

/**
 * Represents Two Factor opt in status.
 */
public enum TwoFactorOptInStatus {
    /**
     * With no value field, Gson alone maps these by their "0" to "3" names.
     */
    @SerializedName("0") Error,
    @SerializedName("1") OptedIn,
    @SerializedName("2") OptedOut,
    @SerializedName("3") Unset
}
