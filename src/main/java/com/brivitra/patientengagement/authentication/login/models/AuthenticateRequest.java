/*
 * Holds the immutable fields of one login call, and addParameters writes them onto a WebService as
 * named parameters. Subclasses differ only in the name of the token parameter, which they supply
 * through getTokenTag.
 */
package com.brivitra.patientengagement.authentication.login.models;

import com.brivitra.patientengagement.core.webservice.WebService;

public abstract class AuthenticateRequest {
    private final String _username;
    private final String _token;
    private final String _deviceId;
    private final String _appId;
    private final String _websiteName;
    private final int _screenWidth;
    private final int _screenHeight;
    private final boolean _usernameEncrypted;

    public AuthenticateRequest(String username, String token, String deviceId, String appId, String websiteName, int screenWidth, int screenHeight, boolean usernameEncrypted) {
        this._username = username;
        this._token = token;
        this._deviceId = deviceId;
        this._appId = appId;
        this._websiteName = websiteName;
        this._screenWidth = screenWidth;
        this._screenHeight = screenHeight;
        this._usernameEncrypted = usernameEncrypted;
    }

    /**
     * Each field goes under a fixed name except the token, whose name comes from the subclass, for
     * example 'Password' or 'AuthenticationToken'. UseBlobResourceTicket is always sent as true.
     */
    public void addParameters(WebService<AuthenticateResponse> service){
        service.putParameter("Username", _username);
        service.putParameter(this.getTokenTag(), _token);
        service.putParameter("DeviceID", _deviceId);
        service.putParameter("AppID", _appId);
        service.putParameter("WebsiteName", _websiteName);
        service.putParameter("ScreenWidth", _screenWidth);
        service.putParameter("ScreenHeight", _screenHeight);
        service.putParameter("UsernameEncrypted", _usernameEncrypted);
        service.putParameter("UseBlobResourceTicket", Boolean.TRUE);
    }

    /**
     * Name under which addParameters sends the token value.
     */
    public abstract String getTokenTag();
}
