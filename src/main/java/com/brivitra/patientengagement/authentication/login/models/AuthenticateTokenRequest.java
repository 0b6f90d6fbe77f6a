package com.brivitra.patientengagement.authentication.login.models;

/**
 * Authenticate Request for Token Authentication
 */
public class AuthenticateTokenRequest extends AuthenticateRequest {

    /**
     * Instantiates a new Authenticate token request.
     *
     * @param username          the username
     * @param token             the authenticated token
     * @param deviceId          the device id
     * @param appId             the application id
     * @param websiteName       the website name
     * @param screenWidth       the screen width in pixels
     * @param screenHeight      the screen height in pixels
     * @param usernameEncrypted whether the username is encrypted
     */
    public AuthenticateTokenRequest(String username, String token, String deviceId, String appId,
                               String websiteName, int screenWidth, int screenHeight, boolean usernameEncrypted) {
        super(username, token, deviceId, appId, websiteName, screenWidth, screenHeight, usernameEncrypted);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTokenTag() {
        // Tag under which the base request sends the token for this request type.
        return "Token";
    }
}
