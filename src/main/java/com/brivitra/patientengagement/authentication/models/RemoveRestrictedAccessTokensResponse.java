/*
 * Gson-mapped response that reports whether restricted access tokens were removed; a missing
 * Success field reads as false.
 */
package com.brivitra.patientengagement.authentication.models;

import com.google.gson.annotations.SerializedName;

public class RemoveRestrictedAccessTokensResponse {

    @SerializedName("Success")
    private boolean _success;

    public boolean isSuccess(){ return _success; }

}
