/*
 * Gson-mapped response that reports whether a two-factor code was sent, taken from the
 * SendCodeStatus field.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryStatus;
import com.google.gson.annotations.SerializedName;

public class DeliverTwoFactorCodeResponse {

    @SerializedName("SendCodeStatus")
    private TwoFactorDeliveryStatus _deliveryStatus;

    /**
     * Null when the response had no SendCodeStatus field.
     */
    public TwoFactorDeliveryStatus getDeliveryStatus(){
        return _deliveryStatus;
    }
}
