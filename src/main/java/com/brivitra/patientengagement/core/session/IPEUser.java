package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

/**
 * Public interface for a User.  A User is a single individual; it could be a patient who is currently logged in or it may be a proxy member like a parent or guardian.  If the user is not a proxy, the User's Patient object will represent the same patient as the User object.
 */
public interface IPEUser extends IPEPerson {
    /**
     * Returns the User's Username.
     */
    String getUsername();

    /**
     * Returns the Device ID of the device being used to authorize and make web service calls.
     */
    String getDeviceID();

    /**
     * Returns the App ID.
     */
    String getAppID();

    /**
     * Gets the Patient object for this User.
     */
    IPEPatient getPatient();

    /**
     * Returns true if the user has the specified security point. Returns false if not.
     */
    boolean hasSecurityPoint(String securityPoint);

    /**
     * Returns the user's access token.
     */
    String getToken(TokenType tokenType);

    /**
     * Sets the user's access token.
     */
    void setToken(String token, TokenType tokenType);

    /**
     * Returns true if the user is currently timed out. False if the user has a valid authentication.
     */
    boolean isTimeout();

    /**
     * Returns the command locale to be used for commands called by the given user.
     *
     * @return
     */
    String getCommandLocaleString();

    /**
     * Returns true if the user is restricted in which of their proxy patients they may view.
     *
     * @return
     */
    default boolean isRestrictedToProxySubjectAccess() {
        // By default no restriction applies, so every proxy patient of the user may be viewed.
        return false;
    }
}
