/*
 * Authentication request that sends its token, the deviceGUID constructor argument, to the server
 * under the parameter name AuthenticationToken; AuthenticateRequest handles the other fields.
 */
package com.brivitra.patientengagement.authentication.login.models;

public class AuthenticateDeviceRequest extends AuthenticateRequest {

    public AuthenticateDeviceRequest(String username, String deviceGUID, String deviceId, String appId, String websiteName, int screenWidth, int screenHeight, boolean usernameEncrypted) {
        super(username, deviceGUID, deviceId, appId, websiteName, screenWidth, screenHeight, usernameEncrypted);
    }

    @Override
    public String getTokenTag() { return "AuthenticationToken"; }

}
