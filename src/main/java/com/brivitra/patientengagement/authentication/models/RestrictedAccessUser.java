/*
 * Adapts an authentication response and a phonebook entry into the signed-in user of a restricted
 * access session. The session ticket captured at construction backs getToken and setToken. The
 * construction time plus the ticket timeout decides isTimeout. Nickname, feature load status and
 * security points are delegated to the patient held by the RestrictedAccessSession singleton. App
 * ID, locale and device ID come from component APIs looked up through ComponentAPIProvider. Photo,
 * color and update members only call ErrorUtil.throwIfApplicationDisabled and return null, 0 or
 * nothing.
 */
package com.brivitra.patientengagement.authentication.models;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.ErrorUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.Date;

public class RestrictedAccessUser implements IPEUser {

    AuthenticateResponse _authResponse;
    IAuthenticationComponentAPI.IPhonebookEntry _phonebookEntry;
    /**
     * Ticket taken from the auth response at construction; setToken changes it in place and
     * getToken reads it.
     */
    SessionTicket _sessionTicket;
    /**
     * Starting point from which isTimeout measures the ticket's lifetime.
     */
    Date _creationTimestamp;

    public RestrictedAccessUser(AuthenticateResponse authResponse, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry){
        _authResponse = authResponse;
        _phonebookEntry = phonebookEntry;
        _sessionTicket = authResponse.getTicket();
        _creationTimestamp = new Date();
    }
    @Nullable
    @Override
    public IAuthenticationComponentAPI.IDType getAccountIDType() {
        return _authResponse.getAccountIDType();
    }

    @Override
    public String getAppID() {
        // Null when no Application API is registered with the default provider.
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null) {
            return applicationAPI.getAppId();
        } else {
            return null;
        }
    }

    @Override
    public int getColor(@NonNull Context context) {
        // There is no color for a restricted access user; 0 is returned once the
        // disabled-application check returns.
        ErrorUtil.throwIfApplicationDisabled();
        return 0;
    }


    @Override
    public String getCommandLocaleString() {
        // Gives the preferred locale's command code, or null when no Application API is
        // registered.
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null) {
            return applicationAPI.getPreferredLocale().getCommandCode();
        } else {
            return null;
        }
    }

    @NonNull
    @Override
    public String getDeviceID() {
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Both APIs are needed: the MyChartRef API produces the device ID, but it needs the
        // application context from the Application API.
        IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (applicationAPI != null && myChartRefAPI != null) {
            return myChartRefAPI.getDeviceId(applicationAPI.getApplicationContext());
        } else {
            // Returns null despite NonNull when the Application API is absent; the value is this
            // installation's device ID.
            return null;
        }
    }

    @Nullable
    @Override
    public String getEncryptedIdentifier() {
        return _authResponse.getEncryptedAccountID();
    }

    /**
     * @return The FeatureLoadStatus of the session's patient, or UNKNOWN if there is none.
     */
    @NonNull
    @Override
    public IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatus() {
        IPEPatient patient = getPatient();
        // Delegates to the session's current patient, if there is one.
        return patient != null ? patient.getFeatureLoadStatus() : IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN;
    }

    @NonNull
    @Override
    public String getFullname() {
        // Uses the display name from the auth response as the user's full name.
        return _authResponse.getDisplayName();
    }

    @NonNull
    @Override
    public String getIdentifier() {
        return _authResponse.getAccountID();
    }

    @NonNull
    @Override
    public String getNickname() {
        // The nickname follows the session's patient and is null when the session has no patient.
        IPEPerson patient = getPatient();

        return patient != null ? patient.getNickname() : null;
    }

    @NonNull
    @Override
    public String getNickname(@NonNull Context context, boolean shouldReplacePronouns) {
        ErrorUtil.throwIfApplicationDisabled();
        return null;
    }

    /**
     * Gets the patient of the restricted access session
     */
    @Nullable
    @Override
    public IPEPatient getPatient() {
        // Read on every call, so the user always reflects the patient the session holds right now.
        return RestrictedAccessSession.getInstance().getPatient();
    }

    @Nullable
    @Override
    public Bitmap getPhoto(@NonNull Context context, @Nullable IImageLoaderListener imageLoaderListener) {
        ErrorUtil.throwIfApplicationDisabled();
        return null;
    }

    @Nullable
    @Override
    public Bitmap getPhoto(@NonNull Context context, boolean allowDefaultAvatar, @Nullable IImageLoaderListener imageLoaderListener) {
        ErrorUtil.throwIfApplicationDisabled();
        return null;
    }

    @Nullable
    @Override
    public String getToken(TokenType tokenType) {
        // Builds username:ticketValue:encryptionMethodValue from the auth username and the current
        // ticket, whatever tokenType is passed. For example, user "user1", ticket "abc" and method
        // value "1" give "user1:abc:1".
        return String.format("%s:%s:%s", _authResponse.getAuthUsername(),
                _sessionTicket.getValue(),
                _sessionTicket.getEncryptionMethod().getValue());
    }

    @NonNull
    @Override
    public String getUsername() {
        return _authResponse.getAuthUsername();
    }

    @Nullable
    @Override
    public String getWebServiceUrl(UrlType urlType) {
        // Only the Interconnect URL is known. The auth response's home URL is used, and the
        // phonebook entry's URL is the fallback when the home URL is blank.
        if (urlType == UrlType.Interconnect) {
            if (!StringUtils.isBlank(_authResponse.getHomeUrl())) {
                return _authResponse.getHomeUrl();
            } else {
                return _phonebookEntry.getUrl();
            }
        } else {
            return null;
        }
    }

    @Override
    public boolean hasSecurityPoint(@NonNull String point) {
        // A session patient is required; without one, every security point is reported as absent.
        return getPatient() != null && getPatient().hasSecurityPoint(point);
    }

    @Override
    public boolean isRestrictedToProxySubjectAccess() {
        return false;
    }

    @Override
    public boolean isTimeout() {
        //we are in a restricted access scenario, so let's use the session ticket's timeout
        long timeoutMillis = _authResponse.getTicketTimeout() - 60000L; //compare against one minute sooner
        // The deadline is the creation time plus the ticket timeout minus one minute, in
        // milliseconds. For example, a 900000 ms timeout on a user created at time T gives a
        // deadline of T + 840000, so the user counts as timed out one minute before the ticket
        // does.
        long timeoutDate = _creationTimestamp.getTime()+timeoutMillis;
        Date timeout = new Date();
        timeout.setTime(timeoutDate);

        // Only a time strictly after the deadline counts as timed out; the deadline instant itself
        // does not.
        return (new Date()).after(timeout);
    }

    @Override
    public void setToken(@Nullable String newToken, TokenType tokenType) {
        // Only MyChart tokens replace the ticket value; other token types are ignored.
        if (tokenType == TokenType.MyChart) {
            _sessionTicket.updateTicket(newToken);
        }
    }

    @Override
    public void updateColorIndex(int colorIndex) {
        ErrorUtil.throwIfApplicationDisabled();
    }

    @Override
    public void updateNickname(String nickname) {
        ErrorUtil.throwIfApplicationDisabled();
    }

    @Override
    public void updatePhoto(Bitmap photo) {
        ErrorUtil.throwIfApplicationDisabled();
    }
}
