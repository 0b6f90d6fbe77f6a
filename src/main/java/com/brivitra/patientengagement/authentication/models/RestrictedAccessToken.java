/*
 * Holds a restricted access token together with its type, username and organization ID, all set
 * once in the constructor and exposed through IRestrictedAccessToken. hasValues tells callers
 * whether the three strings are all usable.
 */
package com.brivitra.patientengagement.authentication.models;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class RestrictedAccessToken implements IAuthenticationComponentAPI.IRestrictedAccessToken {
    private IAuthenticationComponentAPI.RestrictedAccessTokenType _tokenType;
    private String _token;
    private String _username;
    private String _orgId;

    /**
     * None of the arguments is checked here; blank or null strings are caught only later, by
     * hasValues.
     */
    public RestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType, String token, String username, String orgId)
    {
        _tokenType = tokenType;
        _token = token;
        _username = username;
        _orgId = orgId;
    }
    @NonNull
    @Override
    public String getOrgId() {
        return _orgId;
    }
    @NonNull
    public String getToken() {
        return _token;
    }
    @NonNull
    public IAuthenticationComponentAPI.RestrictedAccessTokenType getTokenType() {
        return _tokenType;
    }
    @NonNull
    @Override
    public String getUsername() {
        return _username;
    }

    /**
     * This will check if this RestrictedAccessToken object has values for token, username, AND orgId.
     *
     * Having values means that they are NOT empty AND NOT null.
     */
    @Override
    public boolean hasValues() {
        // Stops at the first blank field. The token type is not part of the check, so a token with
        // a null type can still report true.
        return !StringUtils.isBlank(_token) && !StringUtils.isBlank(_username) && !StringUtils.isBlank(_orgId);
    }
}
