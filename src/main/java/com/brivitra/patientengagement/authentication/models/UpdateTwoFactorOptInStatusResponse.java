/*
 * Carries the opt-in status the server returns after a two-factor opt-in change, read from the
 * OptInStatus JSON key.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorOptInStatus;
import com.google.gson.annotations.SerializedName;

public class UpdateTwoFactorOptInStatusResponse {

    @SerializedName("OptInStatus")
    private TwoFactorOptInStatus _optInStatus;

    public TwoFactorOptInStatus getOptInStatus() {
        return _optInStatus;
    }
}
