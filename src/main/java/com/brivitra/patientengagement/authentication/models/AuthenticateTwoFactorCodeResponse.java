/*
 * Gson-mapped response that carries the status of a two-factor code check, read from the
 * ValidateCodeStatus field.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorAuthenticationStatus;
import com.google.gson.annotations.SerializedName;

public class AuthenticateTwoFactorCodeResponse {

    /**
     * Gson leaves this null when the JSON has no ValidateCodeStatus field.
     */
    @SerializedName("ValidateCodeStatus")
    private TwoFactorAuthenticationStatus _authenticationStatus;

    public TwoFactorAuthenticationStatus getAuthenticationStatus(){
        return _authenticationStatus;
    }

}
