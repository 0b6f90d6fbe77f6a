/*
 * Password changes and the refresh of pre-login tokens for the account settings screens.
 * resetPassword and setNewPassword build a SOAP body, post it to the 2017 service, and hand the
 * parsed SetPasswordResponse or an error to a listener. verifyCovidStatus works out whether the
 * stored device token, a stored prelogin COVID status token, or both belong to the given user. It
 * re-adds the device through DeviceRegistrationUtil.addDevice to get a new device token, then
 * chains to recreateRestrictedToken, which asks the authentication component API to rebuild the
 * COVID status token.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;

import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.IRestrictedAccessToken;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType;

import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.SecondaryLoginUtil;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.ThisDevice;

import java.io.IOException;

//
//   Reset Password
//

public class PasswordResetUtil {

    private PasswordResetUtil() {
    }

    /**
     * Sends the old and new passwords to auth/ResetPassword with postRequest, which, unlike the
     * device calls, takes no custom access id. onResetSucceeded is called for any reply that
     * arrives without an error, so reading the outcome inside PasswordResetResponse is left to the
     * listener.
     */
    static void resetPassword(String oldPassword, String newPassword,
                              ResetPasswordListener listener) {
        XmlObjectHandler<String> resetHandler = new XmlObjectHandler<String>() {
            @Override
            public void onResponse(String responseDetails) {
                if (listener != null) {
                    PasswordResetResponse response = XmlUtil.parseSingle(responseDetails, "SetPasswordResponse", PasswordResetResponse.class);
                    listener.onResetSucceeded(response);
                }
            }

            @Override
            public void onError(ServerResponse serverResponse) {
                if (listener != null) {
                    listener.onError(serverResponse);
                }
            }
        };

        CustomAsyncTask async = new CustomAsyncTask(resetHandler);
        async.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
        try {
            String requestQuery = buildResetPasswordRequest(oldPassword, newPassword);
            async.postRequest("auth/ResetPassword", requestQuery);
        } catch (IOException ex) {
            if (listener != null) {
                listener.onError(new ServerResponse(ex));
            }
        }
    }

    /**
     * Written as ResetPasswordRequest with OldPassword before NewPassword, in the 2017 namespace
     * that matches the task.
     */
    private static String buildResetPasswordRequest(String oldPassword, String newPassword) throws IOException {
        // Setup the buffer.
        SoapRequestBuilder soapRequestBuilder = new SoapRequestBuilder(
                CustomAsyncTask.Namespace.MyChart_2017_Service);
        soapRequestBuilder.startDocument();

        // Start the ResetPasswordRequest.
        soapRequestBuilder.startElement("ResetPasswordRequest");
        soapRequestBuilder.addElement("OldPassword", oldPassword);
        soapRequestBuilder.addElement("NewPassword", newPassword);
        soapRequestBuilder.endElement("ResetPasswordRequest");
        soapRequestBuilder.endDocument();
        return soapRequestBuilder.toString();
    }

    /**
     * Same flow as resetPassword, but only the new password is sent, to auth/SetNewPassword.
     * Replies go to onPasswordReset and failures go to onPasswordResetError.
     */
    static void setNewPassword(String newPassword, SetNewPasswordListener listener) {
        XmlObjectHandler<String> resetHandler = new XmlObjectHandler<String>() {
            @Override
            public void onResponse(String responseDetails) {
                if (listener != null) {
                    PasswordResetResponse response = XmlUtil.parseSingle(responseDetails, "SetPasswordResponse", PasswordResetResponse.class);
                    listener.onPasswordReset(response);
                }
            }

            @Override
            public void onError(ServerResponse serverResponse) {
                if (listener != null) {
                    listener.onPasswordResetError(serverResponse);
                }
            }
        };

        CustomAsyncTask async = new CustomAsyncTask(resetHandler);
        async.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);

        try {
            String requestQuery = buildSetNewPasswordRequest(newPassword);
            async.postRequest("auth/SetNewPassword", requestQuery);
        } catch (IOException ex) {
            if (listener != null) {
                listener.onPasswordResetError(new ServerResponse(ex));
            }
        }
    }

    private static String buildSetNewPasswordRequest(String newPassword) throws IOException {
        // Setup the buffer.
        SoapRequestBuilder soapRequestBuilder = new SoapRequestBuilder(
                CustomAsyncTask.Namespace.MyChart_2017_Service);
        soapRequestBuilder.startDocument();

        // Start the SetNewPasswordRequest.
        soapRequestBuilder.startElement("SetNewPasswordRequest");
        soapRequestBuilder.addElement("NewPassword", newPassword);
        soapRequestBuilder.endElement("SetNewPasswordRequest");
        soapRequestBuilder.endDocument();
        return soapRequestBuilder.toString();
    }

    /**
     * Refreshes the tokens that the given user relies on before login. If the user is the device's last user and has
     * passcode or biometric login, the device is added again to get a new device token. A prelogin COVID status token
     * of this user is recreated if needed.
     */
    static void verifyCovidStatus(Context context, String username, String password, RestrictedTokenListener listener) {
        // Without a server in the session there is no org id to look up tokens by, so the flow
        // fails before any call is made.
        if (Session.getServer() == null) {
            listener.onFailure();
            return;
        }
        String orgId = Session.getServer().getOrgId();
        // Usernames are compared ignoring case, so "ABC" matches a stored "abc". A device token
        // counts only when this user is the device's current user and has a passcode or
        // fingerprint login set up.
        boolean isSameUsername = username.equalsIgnoreCase(ThisDevice.getCurrentUsername()), hasToken = false, hasCOVIDToken = false;
        if (isSameUsername && (ThisDevice.hasPasscode() || ThisDevice.isFingerprintEnabled())) {
            hasToken = true;
        }
        // The API is fetched by key with the concrete class and then cast to the interface. If the
        // API is null, hasCOVIDToken stays false.
        IAuthenticationComponentAPI authenticationComponentAPI = (IAuthenticationComponentAPI)
                ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, AuthenticationComponentAPI.class);
        if (authenticationComponentAPI != null) {
            RestrictedAccessTokenType restrictedAccessTokenType = RestrictedAccessTokenType.PreloginCovidStatus;

            if (authenticationComponentAPI.hasRestrictedAccessToken(restrictedAccessTokenType, orgId)) {
                IRestrictedAccessToken restrictedAccessToken = authenticationComponentAPI.getRestrictedAccessToken(restrictedAccessTokenType);
                // The COVID token counts only if it has values and was issued to the same
                // username, again ignoring case.
                hasCOVIDToken = restrictedAccessToken.hasValues() && restrictedAccessToken.getUsername().equalsIgnoreCase(username);
            }
        }
        // Three outcomes. With neither token, the flow succeeds at once. With a device token, with
        // or without a COVID token, the device is re-added first. With only a COVID token, that
        // token is recreated directly.
        if (!hasToken && !hasCOVIDToken) {
            // Neither a device token nor a COVID status token to refresh.
            listener.onSuccess();
        } else if (hasToken) {
            // The user is the last login user on this device and has a device token; get a new one.
            boolean finalHasCOVIDToken = hasCOVIDToken;
            // hasCOVIDToken is copied into finalHasCOVIDToken because the anonymous listener can
            // capture only effectively final locals, and hasCOVIDToken is reassigned above.
            DeviceRegistrationUtil.addDevice(username, password, ThisDevice.getDevice(), new DeviceRegistrationUtil.AddDeviceListener() {
                @Override
                public void onAdded(String xmlDevice) {
                    // An empty reply fails the flow but, unlike a rejected add, leaves stored
                    // login data in place.
                    if (!TextUtils2.isEmpty(xmlDevice)) {
                        AddDeviceResponse response = XmlUtil.parseSingle(xmlDevice, "AddDeviceResponse", AddDeviceResponse.class);
                        // On success, the new device token is stored first, and only then is the
                        // COVID token refreshed or success reported.
                        if (response.getStatus() == AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                            // We now have a new device token.
                            ThisDevice.setToken(response.getAuthenticationToken());
                            if (finalHasCOVIDToken) {
                                recreateRestrictedToken(context, username, listener);
                            } else {
                                listener.onSuccess();
                            }
                        } else {
                            // Any status other than ADD_DEVICE_SUCCEEDED clears all secondary
                            // login data before failure is reported.
                            SecondaryLoginUtil.clearAllLoginData(context);
                            listener.onFailure();
                        }
                    } else {
                        listener.onFailure();
                    }
                }

                @Override
                public void onAddError(ServerResponse error) {
                    // A server or body-building error is handled like a rejected add: login data
                    // is cleared and the flow fails.
                    SecondaryLoginUtil.clearAllLoginData(context);
                    listener.onFailure();
                }
            });
        } else {
            //otherwise only the restricted token needs to be recreated
            recreateRestrictedToken(context, username, listener);
        }
    }

    /**
     * A null context, a null username or a missing authentication API fails at once. If the
     * session's org has no stored COVID token, there is nothing to recreate and the call counts as
     * success. Otherwise the API rebuilds the token for the session's user context if it decides
     * that is needed.
     */
    static void recreateRestrictedToken(Context context, String username, RestrictedTokenListener listener) {
        IAuthenticationComponentAPI authenticationComponentAPI =
                ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (context == null || username == null || authenticationComponentAPI == null) {
            listener.onFailure();
        } else {
            RestrictedAccessTokenType restrictedAccessTokenType = RestrictedAccessTokenType.PreloginCovidStatus;
            String orgId = Session.getServer().getOrgId();
            if (!authenticationComponentAPI.hasRestrictedAccessToken(restrictedAccessTokenType, orgId)) {
                listener.onSuccess();
            } else {

                authenticationComponentAPI.recreateRestrictedAccessTokenIfNeeded(context,
                        Session.getUserContext(), restrictedAccessTokenType, username, new ICreateRestrictedAccessTokenListener() {
                            @Override
                            public void onSuccess() {
                                listener.onSuccess();
                            }

                            @Override
                            public void onCreateError(String errorMessage) {
                                // On a creation error, the stored COVID token is removed from the
                                // device before failure is reported, so a broken token is not
                                // kept.
                                authenticationComponentAPI.removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType.PreloginCovidStatus);
                                listener.onFailure();
                            }
                        });
            }
        }
    }

    //
    //   Callbacks
    //

    public interface SetNewPasswordListener {

        void onPasswordResetError(ServerResponse error);

        void onPasswordReset(PasswordResetResponse response);
    }

    public interface ResetPasswordListener {

        /**
         * Called with the parsed response for any reply that arrived without a server error.
         */
        void onResetSucceeded(PasswordResetResponse response);

        void onError(ServerResponse error);
    }

    /**
     * Package-private callback for verifyCovidStatus and recreateRestrictedToken; each of their
     * branches in this class ends in one of these two calls.
     */
    interface RestrictedTokenListener {
        void onSuccess();

        void onFailure();
    }
}
