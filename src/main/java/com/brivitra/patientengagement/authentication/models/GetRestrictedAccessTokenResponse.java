/*
 * Gson-mapped response that carries a restricted access token and the user ID it belongs to, from
 * the Token and UserId fields.
 */
package com.brivitra.patientengagement.authentication.models;

import com.google.gson.annotations.SerializedName;

public class GetRestrictedAccessTokenResponse {

    @SerializedName("Token")
    private String _token;

    @SerializedName("UserId")
    private String _userId;

    public String getToken(){ return _token; }

    public String getUserId(){ return _userId; }
}
