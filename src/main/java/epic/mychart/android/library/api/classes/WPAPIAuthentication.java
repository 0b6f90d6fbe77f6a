/*
 * Runs logins for API callers and turns the resulting login broadcast into an onActivityResult
 * call on the caller's IWPOnLoginListener. Each login path registers the single shared
 * BroadcastReceiver for the login-event action, then starts a username/password, device-token or
 * refresh-token login against the self-submitted organization login built from the stored
 * WebServer. On a success or error event the receiver reports once to the listener, then
 * unregisters itself and clears the static field, so the next login builds a fresh receiver. It
 * also keeps a static logout listener and small helpers for secondary-login username, logout and
 * the login intent.
 */
package epic.mychart.android.library.api.classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.accountsettings.DeviceRegistrationUtil;
import epic.mychart.android.library.api.enums.WPAPILoginResult;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLogoutListener;
import epic.mychart.android.library.prelogin.PreloginActions;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.Optional;

/**
 * Convenience class for performing authentication tasks
 */
public final class WPAPIAuthentication {
    /**
     * One receiver shared by all login calls; it is created lazily in getLoginReceiver and set
     * back to null when unregistered.
     */
    private static BroadcastReceiver loginReceiver;
    public static final String REMAINING_PASSCODE_ATTEMPTS_KEY = "RemainingPasscodeAttemptsKey";
    public static int WP_RESULT_CONTINUE_LOGIN = 10000;

    private WPAPIAuthentication() {
    }

    /**
     * Package-visible entry point so other classes in this package can release the login receiver.
     */
    static void cleanupLoginReceiver(Context context) {
        unregisterLoginReceiver(context);
    }

    /**
     * Uses the listener's FragmentActivity when it is non-null and only otherwise falls back to
     * the fragment's context, which throws if that is unavailable too.
     */
    private static Context getLoginContext(IWPOnLoginListener listener) {
        return Optional.<Context>ofNullable(listener.getFragmentActivity())
                .orElseGet(() -> getContextFromFragment(listener));
    }

    /**
     * Synchronized so the receiver is created at most once while the field is non-null. The
     * listener and requestCode are captured when it is created, so a later call that finds an
     * existing receiver gets one still bound to the first caller's listener and request code.
     */
    private static synchronized BroadcastReceiver getLoginReceiver(IWPOnLoginListener listener, int requestCode) {
        if (loginReceiver == null) {
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null intent is ignored and the receiver stays registered.
                    if (intent == null) {
                        return;
                    }

                    // Only LOGIN_SUCCESS and LOGIN_ERROR end the flow; any other event code leaves
                    // the receiver registered and waiting.
                    switch (LoginHelper.getEventCode(intent)) {

                        case LOGIN_SUCCESS:
                            IDeepLink deepLink = LoginHelper.getDeepLink(intent);

                            Intent resultData = new Intent();
                            // Stores the success code under the same key getLoginResult reads, so
                            // callers can decode this intent with it; the deep link from the event
                            // is passed along.
                            resultData.putExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", LoginResultCode.SUCCESS.getValue());
                            listener.onActivityResult(requestCode, Activity.RESULT_OK, resultData, (IWPDeepLink) deepLink);
                            // Cleanup runs after the callback, unregistering and nulling the
                            // receiver so the next login captures its own listener and request
                            // code.
                            cleanupLoginReceiver(context);
                            break;

                        case LOGIN_ERROR:
                            // The error's LoginResultCode value is forwarded with RESULT_CANCELED
                            // and no deep link.
                            int loginResultCode = LoginHelper.getResultCode(intent).getValue();

                            Intent errorIntent = new Intent();
                            errorIntent.putExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", loginResultCode);
                            listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, errorIntent, null);
                            cleanupLoginReceiver(context);
                            break;

                        default:
                            break;
                    }
                }
            };
        }

        return loginReceiver;
    }

    private static IllegalStateException missingContextError() {
        return new IllegalStateException("Failed to get context from IWPOnLoginListener. Your implementation should define either getFragment or getFragmentActivity.");
    }

    public static WPAPILoginResult getLoginResult(final Intent data) {
        // The intent must be non-null; when the extra is absent, -1 is what gets passed to
        // LoginResultCode.fromInt.
        int resultCode = data.getIntExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", -1);

        return WPAPILoginResult.getLoginResult(LoginResultCode.fromInt(resultCode));
    }

    public static IWPOnLogoutListener getOnLogoutListener() {
        return logoutListener;
    }

    public static String getUsernameForSecondaryLogin(Context context) {
        WebServer webServer = WebServer.loadServer(context);
        // Returns the stored username only when passcode or biometric login is available for the
        // loaded server's organization, otherwise an empty string.
        return isPasscodeEnabled(context) || isBiometricEnabled(context) ? ThisDevice.getUsername(webServer.getOrgId()) : "";
    }

    /**
     * Throws IllegalStateException when the fragment is null or its getContext returns null, for
     * example when it is not attached.
     */
    private static Context getContextFromFragment(IWPOnLoginListener listener) {
        return Optional.ofNullable(listener.getFragment()).map(Fragment::getContext)
                .orElseThrow(() -> missingContextError());
    }

    private static void performBiometricLogin(IWPOnLoginListener listener, int requestCode, PreloginActions.Credentials credentials) {
        // With no credentials, nothing is registered and no login starts, so the listener is not
        // called from here.
        if (credentials == null) {
            return;
        }
        // The receiver is registered before the login starts so the login event broadcast is not
        // missed.
        registerLoginReceiver(listener, requestCode);
        OrganizationLogin selfSubmittedOrgLogin = OrganizationLogin
                .getSelfSubmittedInstance(WebServer.loadServer(getLoginContext(listener)));
        LoginHelper.performDeviceTokenLogin(selfSubmittedOrgLogin, credentials.getUsername(), credentials.getPassword(), true);
    }

    /**
     * Held statically until removeOnLogoutListener or another setOnLogoutListener call replaces
     * it.
     */
    private static IWPOnLogoutListener logoutListener;

    /**
     * Determines whether or not biometric authentication has previously been enabled
     */
    public static boolean isBiometricEnabled(Context context) {
        return DeviceRegistrationUtil.isBiometricLoginAvailable(context, WebServer.loadServer(context));
    }

    /**
     * Determines whether or not passcode authentication has previously been enabled
     */
    public static boolean isPasscodeEnabled(Context context) {
        return DeviceRegistrationUtil.isPasscodeLoginAvailable(WebServer.loadServer(context));
    }

    public static boolean isSAMLLogoutComplete() {
        return TextViewUtil.isSAMLLogoutComplete();
    }

    private static void unregisterLoginReceiver(Context context) {
        // Guarded so repeated cleanup calls do nothing once the receiver is gone.
        if (loginReceiver != null) {
            BroadcastManager.unregisterReceiver(context, loginReceiver);
            loginReceiver = null;
        }
    }

    private static void registerLoginReceiver(IWPOnLoginListener listener, int requestCode) {
        // Registers through the listener's context for the authentication login-event action only.
        BroadcastManager.registerReceiver(getLoginContext(listener), getLoginReceiver(listener, requestCode),
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT");
    }

    /**
     * Performs the login, and notifies the supplied listener with results via onActivityResult
     */
    public static void login(IWPOnLoginListener listener, String username, String password, int requestCode) {
        registerLoginReceiver(listener, requestCode);
        LoginHelper.performUsernamePasswordLogin(OrganizationLogin
                        .getSelfSubmittedInstance(WebServer.loadServer(getLoginContext(listener))),
                username, password, false);
    }

    /**
     * Performs the biometric login, and notifies the supplied listener with results via onActivityResult
     */
    public static void loginWithBiometric(IWPOnLoginListener listener, int requestCode) {
        // The credentials arrive through the callback and are handed to performBiometricLogin,
        // which itself stops on null credentials.
        PreloginActions.biometricLogin(listener, requestCode,
                (credentials) -> performBiometricLogin(listener, requestCode, credentials));
    }

    /**
     * Performs the passcode login, and notifies the supplied listener with results via onActivityResult
     */
    public static void loginWithPasscode(IWPOnLoginListener listener, String passcode, int requestCode) {
        // Passcode checking returns credentials directly; a null result ends the call before any
        // receiver is registered.
        PreloginActions.Credentials responseCredentials = PreloginActions.passcodeLogin(listener, passcode, requestCode);

        if (responseCredentials == null) {
            return;
        }

        registerLoginReceiver(listener, requestCode);

        OrganizationLogin selfSubmittedOrgLogin = OrganizationLogin.getSelfSubmittedInstance(WebServer.loadServer(getLoginContext(listener)));

        LoginHelper.performDeviceTokenLogin(selfSubmittedOrgLogin, responseCredentials.getUsername(), responseCredentials.getPassword(), false);
    }

    /**
     * Performs the token login, and notifies the supplied listener with results via onActivityResult
     */
    public static void loginWithToken(IWPOnLoginListener listener, String refreshToken, String isSmartPhone, int requestCode) {
        // Same order as the other logins: register the receiver, then start the token login with
        // the refresh token and the isSmartPhone string as given.
        registerLoginReceiver(listener, requestCode);
        LoginHelper.performTokenLogin(OrganizationLogin
                        .getSelfSubmittedInstance(WebServer.loadServer(getLoginContext(listener))), refreshToken, isSmartPhone,
                false);
    }

    public static void logout(Activity activity) {
        TextViewUtil.logout(activity, false, false);
    }

    public static Intent makeLoginIntent(Context context) {
        // A plain explicit intent for LoginActivity with no extras added.
        return new Intent(context, LoginActivity.class);
    }

    public static void removeOnLogoutListener() {
        logoutListener = null;
    }

    /**
     * Sets the logout listener which will be called from the MyChart app when the logout flow is completed.
     * @param listener The listener implementation
     */
    public static void setOnLogoutListener(IWPOnLogoutListener listener) {
        logoutListener = listener;
    }
}
