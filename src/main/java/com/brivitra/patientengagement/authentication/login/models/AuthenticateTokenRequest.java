package com.brivitra.patientengagement.authentication.login.models;

/**
 * Authenticate Request for Token Authentication
 */
public class AuthenticateTokenRequest extends AuthenticateRequest {

    /**
     * Instantiates a new Authenticate token request.
     *
     * @param p_appID           the application id
     * @param p_Token           the authenticated token
     * @param p_deviceID        the device id
     * @param p_deviceNickName  the device nick name
     * @param p_language        the language
     * @param p_method          TicketEncrypt method
     * @param clientType        The client type to report as creating this request for a ticket.
     * @param p_encryptTicket   A flag to let the server know whether or not to encrypt the returned ticket.
     */
    public AuthenticateTokenRequest(String p_appID, String p_Token, String p_deviceID, String p_deviceNickName,
                               String p_language, int p_method, int clientType, boolean p_encryptTicket) {
        super(p_appID, p_Token, p_deviceID, p_deviceNickName, p_language, p_method, clientType, p_encryptTicket);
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
