/*
 * Authentication request that sends the password as its token, under the parameter name Password,
 * with the other fields handled by AuthenticateRequest.
 */
package com.brivitra.patientengagement.authentication.login.models;

public class AuthenticatePasswordRequest extends AuthenticateRequest{

    public AuthenticatePasswordRequest(String username, String password, String deviceId, String appId, String websiteName, int screenWidth, int screenHeight, boolean usernameEncrypted) {
        super(username, password, deviceId, appId, websiteName, screenWidth, screenHeight, usernameEncrypted);
    }

    @Override
    public String getTokenTag() { return "Password"; }
}
