/*
 * Runs the login flow from a credential to a finished session. Each perform*Login entry point
 * turns an OrganizationLogin into a LoginRequest for performLogin, which calls the login web
 * service and hands the AuthenticateResponse to handleAuthResponse. A usable response enters
 * completeFullLogin, a chain of steps that either return true to go on or start asynchronous work
 * and return false. When that work ends, a done flag is set on the shared response and the chain
 * is re-entered, so finished steps are skipped. Static fields hold the in-progress flag, one
 * receiver per waiting step and a pending deep link, and outcomes go out as login-event broadcasts
 * that the public getters decode.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.PatientAccess;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.model.ReportableIssue;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * Has only static members, so its in-progress flag, receiver slots and deep link are shared by the
 * whole process, and the _alreadyLoggingIn flag lets one login run at a time. Public methods start
 * logins, fill in login menu features and decode event intents. Package-private ones let receivers
 * and other login classes resume or fail the running login.
 */
public class LoginHelper {

    /**
     * Kinds of login event carried in the broadcast intent. Only the int values travel in the
     * intent, so each constant needs a distinct value for fromInt to map it back. UNKNOWN (-1) is
     * what readers get for a missing or unrecognised value.
     */
    public enum LoginEventCode {
        UNKNOWN(-1), START_LOGIN(1), LOGIN_ERROR(2), LOGIN_SUCCESS(3);

        LoginEventCode(int value) {
            _value = value;
        }

        private final int _value;

        /**
         * Static rather than an instance method, taking the constant as an argument.
         * sendLoginEvent uses it to write the int extra, and getEventCode uses it to build the
         * default for a missing extra.
         */
        static int getValue(@NonNull LoginEventCode eventCode) {
            return eventCode._value;
        }

        /**
         * Linear scan over values() that returns the first constant whose int matches. A value
         * with no match, for example 7 or 0, yields UNKNOWN instead of throwing, so readers of
         * stale or foreign intents still get a usable constant.
         */
        @NonNull
        public static LoginEventCode fromInt(int value) {
            for (LoginEventCode eventCode : values()) {
                if (eventCode._value == value) {
                    return eventCode;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * Extra names for the login-event intent. sendLoginEvent writes them and the getters below
     * read them, so both sides must use these same strings.
     */
    private static final String LOGIN_EVENT_CODE_KEY = "LoginHelper.LoginEventCode";
    private static final String LOGIN_RESULT_CODE_KEY = "LoginHelper.LoginResultCode";
    private static final String LOGIN_REPORTABLE_ISSUE_KEY = "LoginHelper.ReportableIssue";
    private static final String LOGIN_IS_TOKEN_KEY = "LoginHelper.IsTokenLogin";
    private static final String LOGIN_ORG_ID_KEY = "LoginHelper.OrgId";
    private static final String LOGIN_DEEP_LINK_KEY = "LoginHelper.DeepLink";

    /**
     * Extra name looked up on the MyChartRef tasks-complete broadcast. When it is present, its
     * serializable value becomes _launchDeepLink.
     */
    private static final String LAUNCH_DEEP_LINK_KEY = "DeepLinkMainActivity_launchDeepLink";
    /**
     * Each receiver field holds the receiver currently registered for one waiting step of
     * completeFullLogin, or null when none is waiting. The synchronized get*BroadcastReceiver
     * factories fill a slot lazily and the reset* methods unregister and null it. A receiver that
     * fires clears its own slot only if it is still the one stored.
     */
    private static BroadcastReceiver twoFactorAuthenticationBroadcastReceiver;
    private static BroadcastReceiver termsAndConditionsBroadcastReceiver;
    private static BroadcastReceiver secondaryLoginSetupBroadcastReceiver;
    private static BroadcastReceiver mychartRefBroadcastReceiver;
    /**
     * Deep link captured from the MyChartRef completion broadcast. completeFullLogin adds
     * SwitchPersonContext to it, sends it with LOGIN_SUCCESS and then clears it.
     */
    private static IDeepLink _launchDeepLink;
    /**
     * Same slot pattern as the other receivers, here for the change-expired-password step and for
     * the branding-settings step.
     */
    private static BroadcastReceiver passwordChangeBroadcastReceiver;
    private static BroadcastReceiver brandingSettingsBroadcastReceiver;

    /**
     * Reads the result-code extra. A null intent gives UNKNOWN through the empty Optional. A
     * missing extra yields UNKNOWN's own int as the default, which is then passed through
     * LoginResultCode.fromInt.
     */
    public static LoginResultCode getResultCode(Intent eventIntent) {
        return Optional.ofNullable(eventIntent)
                .map(i -> i.getIntExtra(LOGIN_RESULT_CODE_KEY, LoginResultCode.UNKNOWN.getValue()))
                .map(c -> LoginResultCode.fromInt(c))
                .orElse(LoginResultCode.UNKNOWN);
    }

    /**
     * Decodes the event kind the same way getResultCode decodes the result. With no extra, the
     * default -1 goes through fromInt, which returns UNKNOWN.
     */
    public static LoginEventCode getEventCode(Intent eventIntent) {
        return Optional.ofNullable(eventIntent)
                .map(i -> i.getIntExtra(LOGIN_EVENT_CODE_KEY, LoginEventCode.getValue(LoginEventCode.UNKNOWN)))
                .map(c -> LoginEventCode.fromInt(c))
                .orElse(LoginEventCode.UNKNOWN);
    }

    /**
     * Returns the org id that sendLoginEvent copied from the request's phonebook entry, or null
     * when the intent is null or lacks the extra.
     */
    public static String getOrgId(Intent eventIntent) {
        return Optional.ofNullable(eventIntent)
                .map(i -> i.getStringExtra(LOGIN_ORG_ID_KEY))
                .orElse(null);
    }

    /**
     * Unlike the other getters, this dereferences the intent directly, so the caller must pass a
     * non-null intent. The extra is true only for requests of auth type TOKEN or OAUTH_TOKEN, and
     * an intent without it reads false.
     */
    public static boolean isTokenAuthEvent(Intent eventIntent) {
        return eventIntent.getBooleanExtra(LOGIN_IS_TOKEN_KEY, false);
    }

    /**
     * Casts the serializable extra back to IDeepLink and returns null when the intent is null or
     * has none. Of the events sent here, only LOGIN_SUCCESS can carry a deep link, and only when
     * _launchDeepLink was set.
     */
    public static IDeepLink getDeepLink(Intent eventIntent) {
        return Optional.ofNullable(eventIntent)
                .map(i -> (IDeepLink) i.getSerializableExtra(LOGIN_DEEP_LINK_KEY))
                .orElse(null);
    }

    /**
     * Private preferences file and key for the identifier of the last organization that finished
     * logging in. saveLastLoginOrg writes the value and getLastLoginOrg reads it.
     */
    private static final String LOGIN_LAST_ORG_PREFS = "LoginHelper_Prefs";
    private static final String LOGIN_LAST_ORG_KEY = "LastLoginOrgId";

    /**
     * A null organizationLogin returns at once, with no event sent and the login flag untouched.
     * The attempt type is recorded on the OrganizationLogin before the request is sent. autoLogin
     * goes in the last boolean slot, where performTokenLogin passes false; when it is true,
     * performLogin marks the entry selected and labels it with the username.
     */
    public static void performUsernamePasswordLogin(@Nullable OrganizationLogin organizationLogin,
                                                    @NonNull String username,
                                                    @NonNull String password,
                                                    boolean autoLogin) {
        if (organizationLogin == null) {
            return;
        }

        organizationLogin.setLastAttemptType(OrganizationLogin.LoginAttemptType.UsernamePassword);

        IAuthenticationComponentAPI.LoginRequest loginRequest = new IAuthenticationComponentAPI
                .LoginRequest(
                organizationLogin.getPhonebookEntry(),
                username,
                password,
                IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD,
                false,
                autoLogin);

        performLogin(loginRequest);
    }

    /**
     * Mirrors the password login but uses AuthType.TOKEN. remember fills the boolean slot that the
     * password login sets false, and auto-login is off. sendLoginEvent flags events from this
     * request as token events, and the OIDC federated logout step runs only for this auth type.
     */
    public static void performTokenLogin(@Nullable OrganizationLogin organizationLogin,
                                         @NonNull String authUsername,
                                         @NonNull String authToken,
                                         boolean remember) {
        if (organizationLogin == null) {
            return;
        }

        organizationLogin.setLastAttemptType(OrganizationLogin.LoginAttemptType.Token);

        IAuthenticationComponentAPI.LoginRequest loginRequest = new IAuthenticationComponentAPI
                .LoginRequest(
                organizationLogin.getPhonebookEntry(),
                authUsername,
                authToken,
                IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN,
                remember,
                false);

        performLogin(loginRequest);
    }

    /**
     * Sends the code as the secret, with a null username and both booleans false. Because the
     * username is null, handleAuthResponse cannot fill a blank auth username from the request. The
     * event's token flag is true, as it is for TOKEN.
     */
    public static void performOAuthTokenLogin(@Nullable OrganizationLogin organizationLogin,
                                              @NonNull String code) {

        if (organizationLogin == null) {
            return;
        }

        organizationLogin.setLastAttemptType(OrganizationLogin.LoginAttemptType.OAuthToken);

        IAuthenticationComponentAPI.LoginRequest loginRequest = new IAuthenticationComponentAPI
                .LoginRequest(
                organizationLogin.getPhonebookEntry(),
                null,
                code,
                IAuthenticationComponentAPI.LoginRequest.AuthType.OAUTH_TOKEN,
                false, false);

        performLogin(loginRequest);
    }

    /**
     * isBiometricAuth picks both the attempt type recorded on the OrganizationLogin and the
     * SecondaryLoginMethod passed as the request's extra argument.
     * cleanupAndBlockSecondaryLoginIfNecessary later reads that method and fails the login if the
     * organization has turned it off. DEVICE_TOKEN also changes how handleAuthResponse treats an
     * expired or changed password.
     */
    public static void performDeviceTokenLogin(@Nullable OrganizationLogin organizationLogin,
                                               @NonNull String authUsername,
                                               @NonNull String authToken,
                                               boolean isBiometricAuth) {
        if (organizationLogin == null) {
            return;
        }

        organizationLogin.setLastAttemptType(isBiometricAuth
                ? OrganizationLogin.LoginAttemptType.Biometric : OrganizationLogin.LoginAttemptType.Passcode);

        IMyChartRefComponentAPI.SecondaryLoginMethod secondaryMethod = isBiometricAuth ? IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC :
                IMyChartRefComponentAPI.SecondaryLoginMethod.PASSCODE;
        IAuthenticationComponentAPI.LoginRequest loginRequest = new IAuthenticationComponentAPI
                .LoginRequest(
                organizationLogin.getPhonebookEntry(),
                authUsername,
                authToken,
                IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN,
                false, false, secondaryMethod);

        performLogin(loginRequest);
    }

    /**
     * Fills in the name or icon only when one is missing. A feature with a non-empty name and an
     * icon from either getIcon overload comes back untouched, and so does one whose URI is null or
     * empty. Otherwise the app URI type picks the filler: for example, a Mail feature with an
     * empty name gets the mail icon and takes its native app URI target as the name. The same
     * object is changed in place and returned.
     */
    public static LoginFeature populateMissingInfo(Context context, LoginFeature feature) {
        if (StringUtils.isNullOrEmpty(feature.getName()) ||
                (feature.getIcon(context) == null && feature.getIcon() == null)) {
            if (StringUtils.isNullOrEmpty(feature.getUri())) {
                return feature;
            }

            // Phone and SMS share one filler, which tells them apart by the URI text. Every other
            // type only gets the fallback icon.
            switch (feature.getAppUriType()) {
                case Mail:
                    return populateMissingInfoForMail(context, feature);
                case FAQ:
                    return populateMissingInfoForFAQ(context, feature);
                case Phone:
                case SMS:
                    return populateMissingInfoForPhone(context, feature);
                default:
                    return populateMissingIcon(context, feature);
            }

        }

        return feature;
    }

    /**
     * Uses isBlank, so a whitespace-only name is also replaced by the FAQ string. The phone and
     * mail fillers replace only null or empty names. The icon is then filled by the generic
     * fallback.
     */
    public static LoginFeature populateMissingInfoForFAQ(Context context, LoginFeature feature) {
        if (StringUtils.isBlank(feature.getName())) {
            feature.setName(context.getResources().getString(R.string.wp_login_faqs));
        }

        return populateMissingIcon(context, feature);
    }

    /**
     * Picks the icon by a substring test on the URI: a URI containing "sms" anywhere gets the SMS
     * icon, and any other gets the call icon. The final populateMissingIcon call adds the
     * question-mark icon only if both getters still report none.
     */
    public static LoginFeature populateMissingInfoForPhone(Context context, LoginFeature feature) {
        if (feature.getIcon(context) == null && feature.getIcon() == null) {
            if (feature.getUri().contains("sms")) {
                feature.setIcon(new LocalImageDataSource(context, R.drawable.wp_sms_delivery_method_icon));
            } else {
                feature.setIcon(new LocalImageDataSource(context, R.drawable.wp_icon_call));
            }
        }

        // A missing name falls back to the feature's own native app URI target rather than to a
        // fixed resource string.
        if (StringUtils.isNullOrEmpty(feature.getName())) {
            feature.setName(feature.getNativeAppUriTarget());
        }

        return populateMissingIcon(context, feature);
    }

    /**
     * Same shape as the phone filler, with a single email icon. A missing name again comes from
     * the native app URI target.
     */
    public static LoginFeature populateMissingInfoForMail(Context context, LoginFeature feature) {
        if (feature.getIcon(context) == null && feature.getIcon() == null) {
            feature.setIcon(new LocalImageDataSource(context, R.drawable.wp_email_delivery_method_icon));
        }

        if (StringUtils.isNullOrEmpty(feature.getName())) {
            feature.setName(feature.getNativeAppUriTarget());
        }

        return populateMissingIcon(context, feature);
    }

    /**
     * Last-resort icon. Only when both getIcon overloads return null is a local question-mark
     * drawable tinted white and set on the feature. A feature that already has either icon is
     * returned unchanged.
     */
    public static LoginFeature populateMissingIcon(Context context, LoginFeature feature) {
        if (feature.getIcon(context) == null && feature.getIcon() == null) {
            LocalImageDataSource iconDataSource = new LocalImageDataSource(context,
                    R.drawable.wp_circle_with_question_mark);

            DrawableCompat.setTint(iconDataSource.getDrawable(), Color.WHITE);
            feature.setIcon(iconDataSource);
        }

        return feature;
    }

    /**
     * Returns null both for a null context and when no organization has been saved yet, so callers
     * cannot tell those two cases apart.
     */
    public static String getLastLoginOrg(Context context) {
        if (context == null) {
            return null;
        }

        SharedPreferences prefs = context.getSharedPreferences(LOGIN_LAST_ORG_PREFS,
                Context.MODE_PRIVATE);
        return prefs.getString(LOGIN_LAST_ORG_KEY, null);
    }

    /**
     * Skips quietly on a null context, or when ContextProvider has no organization context or
     * organization. Nothing is removed in that case, so the previous value stays.
     * completeFullLogin calls this only after handleLoginCompleted returns true.
     */
    private static void saveLastLoginOrg(Context context) {
        if (context == null) {
            return;
        }

        OrganizationContext organizationContext =
                ContextProvider.getInstance().getOrganizationContext();
        if (organizationContext == null || organizationContext.getOrganization() == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(LOGIN_LAST_ORG_PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LOGIN_LAST_ORG_KEY, organizationContext.getOrganization().getIdentifier());
        // commit writes synchronously, so the saved organization is in place before
        // completeFullLogin sends the success event. Its boolean result is not checked.
        editor.commit();
    }

    /**
     * True from the moment performLogin accepts a request until handleError or a successful
     * completeFullLogin clears it. It is a plain static field with no locking.
     */
    private static boolean _alreadyLoggingIn = false;

    /**
     * Lets callers see whether a login is in progress. While it is true, a new performLogin call
     * only produces a LOGIN_ERROR event with GENERIC_ERROR.
     */
    public static boolean alreadyLoggingIn() {
        return _alreadyLoggingIn;
    }

    private static void performLogin(IAuthenticationComponentAPI.LoginRequest loginRequest) {
        // When a login is already in progress, an error event is sent for this request and it
        // stops here, leaving the running login's session and flag untouched.
        if (_alreadyLoggingIn) {
            Map<String, Integer> extraValues = new HashMap<>();
            extraValues.put(LOGIN_RESULT_CODE_KEY, LoginResultCode.GENERIC_ERROR.getValue());
            sendLoginEvent(LoginEventCode.LOGIN_ERROR, extraValues, loginRequest, null, null);
            return;
        }

        // The offline check runs before the flag is set. A refused login therefore goes through
        // handleError, which logs out and leaves the flag false.
        LoginResultCode code = canPerformLogin();
        if (code != LoginResultCode.SUCCESS) {
            handleError(code, loginRequest);
            return;
        }
        // Set before START_LOGIN is broadcast, so receivers of that event already see
        // alreadyLoggingIn as true.
        _alreadyLoggingIn = true;
        sendLoginEvent(LoginEventCode.START_LOGIN, null, loginRequest,
                null, null);

        // For auto-login, the entry is marked selected and labelled with the username before the
        // web call, so the entry changes even if the login later fails.
        if (loginRequest.getAutoLogin()) {
            loginRequest.getEntry().setSelected(true);
            loginRequest.getEntry().setLabel(loginRequest.getUsername());
        }

        // run starts the request, and success goes to handleAuthResponse. Failure is mapped by
        // exception type: no network gives NETWORK_NOT_AVAILABLE, too many requests gives
        // SERVER_OVERLOAD, and anything else gives WEBSERVICE_ERROR with a ReportableIssue.
        LoginWebServiceAPI.getApi().performLogin(
                loginRequest,
                loginResponse -> handleAuthResponse(loginResponse, loginRequest),
                webServiceFailedException -> {
                    switch (webServiceFailedException.getExceptionType()) {
                        case NoNetworkConnectionError:
                            handleError(LoginResultCode.NETWORK_NOT_AVAILABLE, loginRequest);
                            break;
                        case TooManyRequestsError:
                            handleError(LoginResultCode.SERVER_OVERLOAD, loginRequest);
                            break;
                        default:
                            // Only this default branch builds and submits a ReportableIssue. It is
                            // passed on to handleError so the error event carries it in its
                            // extras.
                            ReportableIssue reportableIssue = new ReportableIssue(loginRequest.getEntry(),
                                    webServiceFailedException,
                                    getAppContext());
                            reportableIssue.submit();
                            handleError(LoginResultCode.WEBSERVICE_ERROR, loginRequest, reportableIssue);
                            break;
                    }
                }).run();
    }

    /**
     * Turns the server's answer into either an error event or the start of the full-login chain. A
     * read-only server is refused before the status is examined. A missing hosting application
     * ends the login with GENERIC_ERROR because later steps call into it.
     */
    private static void handleAuthResponse(AuthenticateResponse response,
                                           IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (response.isReadOnlyServer()) {
            handleError(LoginResultCode.READ_ONLY_SERVER, loginRequest);
            return;
        }

        IAuthenticationComponentHostingApplication hostingApplication =
                IAuthenticationComponentHostingApplication.getInstance();

        if (hostingApplication == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
            return;
        }

        switch (response.getStatus()) {
            // For device-token logins a changed password also triggers clearSecondaryLoginMethods on the entry
            // before the error is reported. Other auth types use the status's own result code.
            case SecondaryLoginPasswordChanged:
                if (loginRequest.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN) {
                    loginRequest.getEntry().clearSecondaryLoginMethods(getAppContext());
                    handleError(LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED, loginRequest);
                } else {
                    LoginResultCode resultCode = LoginResultCode.getCodeForStatus(response.getStatus());
                    handleError(resultCode, loginRequest);
                }
                break;
            // These secondary-login failures first ask the MyChartRef component, when it is
            // registered, to show its alert for the entry's organization. They then report the
            // result code mapped from the status.
            case SecondaryLoginInvalidAuthToken:
            case SecondaryLoginDeviceInActive:
            case SecondaryLoginUnknownError:
            case SecondaryLoginDeviceNotFound:
            case SecondaryLoginDisabledByOrganization:
                IMyChartRefComponentAPI myChartRefComponentAPI =
                        AuthenticationGlobalsKt.getMyChartRefApi();
                if (myChartRefComponentAPI != null) {
                    myChartRefComponentAPI.showAlertMessage(getAppContext(),
                            loginRequest.getEntry().getOrgId());
                }
                LoginResultCode resultCode = LoginResultCode.getCodeForStatus(response.getStatus());
                handleError(resultCode, loginRequest);
                break;
            // Failed is split three ways. When the server allows a redirect to password reset, the
            // host decides between MAX_PASSWORD_EXCEEDED_CAN_RESET and
            // MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET. Otherwise, reaching the reset-tries limit gives
            // MAX_PASSWORD_RESET_TRIES_REACHED, and anything else gives the status's own code. The
            // redirect check wins when both flags are set.
            case Failed:
                if (response.canRedirectToPasswordReset()) {
                    if (hostingApplication.canLaunchResetPasswordWorkflow(getAppContext(),
                            loginRequest.getEntry())) {
                        handleError(LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET, loginRequest);
                    } else {
                        handleError(LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET,
                                loginRequest);
                    }
                } else if (response.isMaxPasswordResetTriesReached()) {
                    handleError(LoginResultCode.MAX_PASSWORD_RESET_TRIES_REACHED, loginRequest);
                } else {
                    handleError(LoginResultCode.getCodeForStatus(response.getStatus()),
                            loginRequest);
                }
                break;
            // An expired password is passed through only when the app can handle it in-app. A
            // device-token login never continues: a handleable expiry asks for MUST_USE_PASSWORD,
            // while an unhandleable one clears the entry's secondary methods and reports
            // SECONDARY_LOGIN_PASSWORD_CHANGED. Other auth types report PASSWORD_EXPIRED when the
            // expiry is unhandleable. Otherwise they fall through, leaving performPasswordExpired
            // to start the change-password screen later in the chain.
            case Success:
            case PasswordExpired:
                if (response.getStatus() == LoginStatus.PasswordExpired) {
                    boolean canHandlePassExpired = canHandleExpiredPassword(response);
                    if (loginRequest.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.DEVICE_TOKEN) {
                        if (canHandlePassExpired) {
                            handleError(LoginResultCode.MUST_USE_PASSWORD, loginRequest);
                        } else {
                            loginRequest.getEntry().clearSecondaryLoginMethods(getAppContext());
                            handleError(LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED, loginRequest);
                        }
                        return;
                    } else if (!canHandlePassExpired) {
                        handleError(LoginResultCode.PASSWORD_EXPIRED, loginRequest);
                        return;
                    }
                }

                // A blank auth username in the response is filled from the request. An OAuth
                // request has a null username, so its response keeps whatever the server sent.
                if (StringUtils.isBlank(response.getAuthUsername()) && !StringUtils.isBlank(loginRequest.getUsername())) {
                    response.setAuthUsername(loginRequest.getUsername());
                }

                // The host learns of the initial login, and the onboarding steps are computed,
                // before the secondary-login cleanup. Both therefore happen even when that cleanup
                // then blocks the login.
                hostingApplication.onInitialLoginCompleted(getAppContext(), response,
                        loginRequest.getEntry(), loginRequest.getAuthType());

                populateOnboardingWorkflow(response);

                // True means an error event has already been sent, so the chain must not start.
                if (cleanupAndBlockSecondaryLoginIfNecessary(loginRequest)) {
                    return;
                }

                completeFullLogin(response, loginRequest);
                break;
            // Any other status is reported with the result code mapped from it.
            default:
                handleError(LoginResultCode.getCodeForStatus(response.getStatus()), loginRequest);
                break;
        }
    }

    /**
     * Brings the entry's stored secondary login methods in line with what the host says is
     * available, then fails the login if the method used for it is off. Returns true when an error
     * was reported and false to go on. Example: a biometric device-token login while biometric
     * login is unavailable clears the biometric setup, reports
     * SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION, and completeFullLogin never starts.
     */
    private static boolean cleanupAndBlockSecondaryLoginIfNecessary(IAuthenticationComponentAPI.LoginRequest loginRequest) {
        // Reads the host through AuthenticationGlobalsKt rather than getInstance. A null host
        // counts as a handled error.
        IAuthenticationComponentHostingApplication hostingApplication = AuthenticationGlobalsKt.getAuthHostingApi();
        if (hostingApplication == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
            return true;
        }

        // AtomicBoolean gives the lambda below a mutable, effectively final holder for its result.
        // Optional.ifPresent runs that lambda synchronously within this call.
        AtomicBoolean errorHandled = new AtomicBoolean(false);
        // With the whole feature off, every method is cleared. Otherwise passcode and biometric
        // are each cleared when that method is unavailable.
        if (!hostingApplication.isSecondaryLoginFeatureAvailable()) {
            // disable all secondary login methods
            loginRequest.getEntry().clearSecondaryLoginMethods(getAppContext());
        } else {
            if (!hostingApplication.isPasscodeLoginFeatureAvailable()) {
                loginRequest.getEntry().clearPasscodeLogin(getAppContext());
            }
            if (!hostingApplication.isBiometricLoginFeatureAvailable()) {
                loginRequest.getEntry().clearBiometricLogin(getAppContext());
            }
        }

        // The Optional is present when the request carries a secondary method, which
        // performDeviceTokenLogin passes in. Requests without one skip this check.
        loginRequest.getSecondaryMethod().ifPresent(secondaryMethod -> {
            switch (secondaryMethod) {
                case PASSCODE:
                    if (!hostingApplication.isPasscodeLoginFeatureAvailable()) {
                        errorHandled.set(true);
                        handleError(LoginResultCode.SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION, loginRequest);
                    }
                    break;
                case BIOMETRIC:
                    if (!hostingApplication.isBiometricLoginFeatureAvailable()) {
                        errorHandled.set(true);
                        handleError(LoginResultCode.SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION, loginRequest);
                    }
                    break;
            }
        });

        return errorHandled.get();
    }


    /**
     * Passes the fixed code 64, together with the response's 2017 feature value, to
     * hasAvailableFeaturesHelper. The answer decides whether an expired password can be changed
     * inside the login flow. handleAuthResponse, performPasswordExpired,
     * populateOnboardingWorkflow and shouldHandleExpiredPassword all use this one test, so they
     * agree.
     */
    private static boolean canHandleExpiredPassword(@NonNull AuthenticateResponse response) {
        long beforePasswordExpireCode = 64L;
        return response.hasAvailableFeaturesHelper(response.getAvailable2017Features(),
                beforePasswordExpireCode);
    }

    /**
     * True only for an expired password the app cannot handle in-app. beginTwoFactorWorkflow uses
     * it to hide the trusted-device checkbox.
     */
    private static boolean shouldHandleExpiredPassword(@NonNull AuthenticateResponse response) {
        return response.getStatus() == LoginStatus.PasswordExpired &&
                !canHandleExpiredPassword(response);
    }

    /**
     * Shorthand for an error with no ReportableIssue.
     */
    private static void handleError(LoginResultCode resultCode,
                                    IAuthenticationComponentAPI.LoginRequest loginRequest) {
        handleError(resultCode, loginRequest, null);
    }

    /**
     * Single exit for every failed login. After the logout, it sends LOGIN_ERROR with the result
     * code's int under the result-code key plus the optional issue, and only then clears the
     * in-progress flag. Listeners of the error event therefore still see alreadyLoggingIn as true.
     */
    private static void handleError(LoginResultCode resultCode,
                                    IAuthenticationComponentAPI.LoginRequest loginRequest,
                                    ReportableIssue reportableIssue) {
        // clean up potentially partially established session
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null) {
            applicationComponentAPI.logout();
        }

        Map<String, Integer> extraValues = new HashMap<>();
        extraValues.put(LOGIN_RESULT_CODE_KEY, resultCode.getValue());
        sendLoginEvent(LoginEventCode.LOGIN_ERROR, extraValues, loginRequest, reportableIssue, null);
        _alreadyLoggingIn = false;
    }

    /**
     * Only offline mode blocks a login, and it is reported as EXPIRED_TEST_LIBRARY. A missing
     * application component is not treated as a reason to refuse.
     */
    private static LoginResultCode canPerformLogin() {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null && applicationComponentAPI.isOfflineMode()) {
            return LoginResultCode.EXPIRED_TEST_LIBRARY;
        }
        return LoginResultCode.SUCCESS;
    }

    /**
     * Returns true to go on when the password is not expired, cannot be handled in-app, or was
     * already changed in this login. Otherwise it registers a fresh receiver for the
     * change-complete broadcast, starts the host's change-password activity and returns false. The
     * receiver then sets passwordExpiredSuccessful and resumes the chain. The hosting application
     * must be present here; handleAuthResponse checks it before the chain starts.
     */
    private static boolean performPasswordExpired(AuthenticateResponse loginResponse,
                                                  IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (loginResponse.getStatus() != LoginStatus.PasswordExpired) {
            return true;
        }
        if (!canHandleExpiredPassword(loginResponse)) {
            return true;
        }
        if (loginResponse.isPasswordExpiredSuccessful()) {
            return true;
        }

        Context appContext = getAppContext();
        IAuthenticationComponentHostingApplication hostingApi = IAuthenticationComponentHostingApplication.getInstance();
        Intent changePasswordIntent = hostingApi.getPasswordChangeExpireActivity(appContext);

        // Reset comes before register because the factory builds a receiver only when the slot is
        // null. Without the reset, an older receiver bound to an earlier response and request
        // would be reused.
        resetPasswordExpiredBroadcastReceiver();
        BroadcastManager.registerReceiver(appContext, getPasswordChangeBroadcastReceiver(loginResponse, loginRequest), "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PASSWORD_CHANGE_COMPLETE");

        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an Activity.
        changePasswordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(changePasswordIntent);
        return false;
    }

    /**
     * Package-private re-entry point for receivers and web-service callbacks, used once an
     * asynchronous step has set its done flag on the response.
     */
    static void resumeFullLogin(AuthenticateResponse authenticateResponse,
                                IAuthenticationComponentAPI.LoginRequest loginRequest) {
        completeFullLogin(authenticateResponse, loginRequest);
    }

    /**
     * Runs the post-authentication steps in a fixed order and is entered again after every
     * asynchronous step, so each step first checks a flag on the shared response. A step returning
     * false has either started async work that will call back here or already reported an error.
     * Example: with two-factor required, the first pass stops at performTwoFactor. Its receiver
     * sets twoFactorSuccessful and re-enters, custom strings and branding pass on their flags, and
     * the chain continues at performPasswordExpired.
     */
    private static void completeFullLogin(AuthenticateResponse authenticateResponse,
                                          IAuthenticationComponentAPI.LoginRequest loginRequest) {
        // resetState on the application component runs at the start of every pass, not only the
        // first.
        IApplicationComponentAPI appComponent =
                ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application,
                        IApplicationComponentAPI.class);
        if (appComponent != null) {
            appComponent.resetState();
        }

        if (!loadCustomStrings(authenticateResponse, loginRequest)) {
            return;
        }
        if (!performLoadBrandingSettings(authenticateResponse, loginRequest)) {
            return;
        }
        if (!performTwoFactor(authenticateResponse, loginRequest)) {
            return;
        }
        if (!performPasswordExpired(authenticateResponse, loginRequest)) {
            return;
        }
        // preloadPatientAndUserImages has no done flag, so it runs again on each later pass that
        // gets this far, for example after the terms or MyChartRef receivers resume.
        if (!getInitialPatientAccess(authenticateResponse, loginRequest)) {
            return;
        }
        preloadPatientAndUserImages();

        if (!performTermsAndConditions(authenticateResponse, loginRequest)) {
            return;
        }
        if (!getFullPatientAccess(authenticateResponse, loginRequest)) {
            return;
        }
        if (!performMyChartRefAsyncLogin(authenticateResponse, loginRequest)) {
            return;
        }
        if (!performSecondaryLoginSetup(authenticateResponse, loginRequest)) {
            return;
        }

        if (!performOIDCFederatedLogoutUrlIfNeeded(authenticateResponse, loginRequest)) {
            return;
        }

        // Since we don't have anything that blocks, finalize the login.
        IAuthenticationComponentHostingApplication hostingApplication =
                IAuthenticationComponentHostingApplication.getInstance();
        // The host has the final say. A null host or a false handleLoginCompleted turns the whole
        // login into GENERIC_ERROR, even after all steps have passed.
        if (hostingApplication != null &&
                hostingApplication.handleLoginCompleted(getAppContext())) {
            saveLastLoginOrg(getAppContext());

            // A SAML token from the response is handed to SamlSessionManager only when present; an
            // absent token leaves its state as it was.
            if (authenticateResponse.getSamlToken() != null) {
                SamlSessionManager.setSamlToken(authenticateResponse.getSamlToken());
            }
            // SwitchPersonContext is added to the captured deep link before the link rides on the
            // success event.
            IDeepLink deepLink = _launchDeepLink;
            if (deepLink != null) {
                deepLink.getOptions2().add(DeepLinkOption.SwitchPersonContext);
            }

            // Refresh anything in myChartRef after user completely signed in
            IMyChartRefComponentAPI
                    myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance()
                    .getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (myChartRefComponentAPI != null) {
                myChartRefComponentAPI.refreshSession();
            }

            IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance()
                    .getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null) {
                // The phonebook entry is reported as selected to the application component unless
                // that component says the splash should be skipped.
                boolean skipSplash = applicationComponentAPI.shouldSkipSplash();
                if (!skipSplash) {
                    applicationComponentAPI.onPhonebookEntrySelected(getAppContext(), loginRequest.getEntry());
                }
            }

            // The deep link is cleared after being sent so the next login starts without it, and
            // the in-progress flag is released last.
            sendLoginEvent(LoginEventCode.LOGIN_SUCCESS, null, loginRequest, null, _launchDeepLink);
            _launchDeepLink = null;

            _alreadyLoggingIn = false;
            return;
        }

        handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
    }

    /**
     * Never blocks the chain, since every path returns true. Only a TOKEN login for an
     * organization with OIDC_FEDERATED_LOGOUT starts a request. The requested flag is set right
     * after the request starts, so any later pass skips it. If the response carries a non-blank
     * mobile logout URL, it overrides the external logout URL in SamlSessionManager; errors are
     * ignored.
     */
    private static boolean performOIDCFederatedLogoutUrlIfNeeded(AuthenticateResponse authenticateResponse, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (authenticateResponse.isOIDCFederatedLogoutRequested()) {
            return true;
        }

        if (loginRequest.getAuthType() != IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN) {
            return true;
        }

        OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
        if (orgContext == null || orgContext.getUsers() == null || orgContext.getOrganization() == null) {
            return true;
        }

        if (!orgContext.getOrganization().isFeatureAvailable(SupportedFeature.OIDC_FEDERATED_LOGOUT)) {
            return true;
        }

        // Builds the user context from the organization context's first user. A null result skips
        // the request.
        UserContext userContext = ContextProvider.getInstance().createUserContext(orgContext.getOrganization(), orgContext.getUsers().get(0));
        if (userContext == null) {
            return true;
        }

        GeneratedLoginWebServiceAPI.getApi().getFederatedOIDCLogout(userContext)
                .setCompleteListener(response -> {
                    if (!StringUtils.isBlank(response.getMobileLogoutUrl())) {
                        SamlSessionManager.setOverrideExternalLogoutUrl(response.getMobileLogoutUrl());
                    }
                })
                .setErrorListener(exception -> {
                    // ignore
                })
                .run();
        authenticateResponse.setOIDCFederatedLogoutRequested();
        return true;
    }

    /**
     * Builds the patient accesses once per response; a non-null list, even an empty one, means
     * done. The logged-in user's own access comes first when they are a patient. Without
     * PROXYACCESS, the list is stored and reported to the host at once and the chain goes on. With
     * it, the proxy accesses are fetched and appended and the chain resumes: for example, a
     * patient with two proxies ends with three entries, self first.
     */
    private static boolean getInitialPatientAccess(AuthenticateResponse loginResponse, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (loginResponse.getPatientAccesses() != null) {
            return true;
        }

        List<PatientAccess> patientAccesses = new ArrayList<>();
        if (loginResponse.isPatient()) {
            patientAccesses.add(new PatientAccess(loginResponse));
        }

        // The feature check reads the enabled-feature set from the response itself, not from the
        // organization context.
        if (loginResponse.getFeatureInformation().getEnabledFeatures().contains("PROXYACCESS")) {
            OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
            if (orgContext != null && orgContext.getUsers() != null) {
                UserContext userContext = ContextProvider.getInstance().createUserContext(orgContext.getOrganization(), orgContext.getUsers().get(0));
                IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance()
                                .getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                boolean passcodeIsSet = myChartRefComponentAPI == null ? false : myChartRefComponentAPI.isPasscodeSet(getAppContext());
                // The remote proxy follow-up flag is sent only when the organization supports
                // REMOTE_PROXY_ACCESS, the response asks for a follow-up and a passcode is set. A
                // missing MyChartRef component counts as no passcode.
                boolean sendRemoteProxyFollowUpRequired = userContext != null
                        && userContext.getOrganization() != null
                        && userContext.getOrganization().isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS)
                        && loginResponse.isRemoteProxyFollowUpRequired()
                        && passcodeIsSet;

                GeneratedLoginWebServiceAPI.getApi()
                        .getPatientAccesses(userContext, true, sendRemoteProxyFollowUpRequired)
                        .setCompleteListener(new OnWebServiceCompleteListener<GetPatientAccessesResponse>() {
                            @Override
                            public void onWebServiceComplete(GetPatientAccessesResponse webServiceResponse) {
                                // The fetched accesses are appended after the self access built
                                // above. Storing the list makes the next pass skip this step.
                                patientAccesses.addAll(webServiceResponse);
                                loginResponse.setPatientAccesses(patientAccesses);
                                IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
                                if (hostingApplication != null) {
                                    hostingApplication.onPatientsLoaded(patientAccesses);
                                }
                                resumeFullLogin(loginResponse, loginRequest);
                            }
                        })
                        .setErrorListener(new OnWebServiceErrorListener() {
                            @Override
                            public void onWebServiceError(WebServiceFailedException webServiceFailedException) {
                                // A failed fetch ends the login as WEBSERVICE_ERROR, without a
                                // ReportableIssue.
                                reportLoginError(LoginResultCode.WEBSERVICE_ERROR, loginRequest);
                            }
                        })
                        .run();
                // false here means the chain waits for the web-service callback to resume it.
                return false;
            } else {
                // With PROXYACCESS enabled but no organization context or users, the login fails.
                handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
                return false;
            }
        } else {
            loginResponse.setPatientAccesses(patientAccesses);
            IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
            if (hostingApplication != null) {
                hostingApplication.onPatientsLoaded(patientAccesses);
            }
            return true;
        }
    }

    /**
     * Runs at most once per response, because the done flag is set before any work. It blocks only
     * when PROXYACCESS is enabled and the organization context or its users are missing; otherwise
     * it returns true. The full-feature request is sent only under the same remote-proxy
     * conditions as in getInitialPatientAccess, and nothing waits for its result.
     */
    private static boolean getFullPatientAccess(AuthenticateResponse loginResponse, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (loginResponse.isFullPatientAccessDone()) {
            return true;
        }

        loginResponse.setFullPatientAccessDone(true);

        if (loginResponse.getFeatureInformation().getEnabledFeatures().contains("PROXYACCESS")) {
            OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
            if (orgContext == null || orgContext.getUsers() == null) {
                handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
                return false;
            }
            OrganizationContext userContext = ContextProvider.getInstance().createUserContext(orgContext.getOrganization(), orgContext.getUsers().get(0));
            IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance()
                            .getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            boolean passcodeIsSet = myChartRefComponentAPI == null ? false : myChartRefComponentAPI.isPasscodeSet(getAppContext());
            boolean sendRemoteProxyFollowUpRequired = userContext != null
                    && userContext.getOrganization() != null
                    && userContext.getOrganization().isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS)
                    && loginResponse.isRemoteProxyFollowUpRequired()
                    && passcodeIsSet;

            if (sendRemoteProxyFollowUpRequired && loginResponse.isRemoteProxyFollowUpRequired()) {
                IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getDefaultInstance()
                                .getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
                if (authenticationComponentAPI != null) {
                    authenticationComponentAPI.getFullFeatureAccessInformation(getAppContext(), null);
                }
            }
        }

        return true;
    }

    /**
     * Registers a fresh receiver for the branding-complete broadcast, asks the host to run its
     * branding tasks, and returns false. The receiver marks branding done and resumes without
     * reading any success flag, so branding never fails the login. Registering before the tasks
     * start means a broadcast sent during them is not missed.
     */
    private static boolean performLoadBrandingSettings(AuthenticateResponse loginResponse, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (loginResponse.isBrandingSettingsLoadedDone()) {
            return true;
        }

        resetBrandingSettingsBroadcastReceiver();
        BroadcastManager.registerReceiver(getAppContext(),
                getBrandingSettingsBroadcastReceiver(loginResponse, loginRequest),
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_BRANDING_SETTINGS_TASKS_COMPLETE");
        Optional.ofNullable(IAuthenticationComponentHostingApplication.getInstance())
                .ifPresent(authHostingApplication -> {
                    if (authHostingApplication != null) {
                        authHostingApplication.performLoadingBrandingTasks(getAppContext());
                    }
                });
        return false;
    }

    /**
     * Same receiver-then-start pattern for the host's async login tasks. The hosting application
     * must be present, since getInstance is called on directly. The MyChartRef receiver may also
     * capture a launch deep link before resuming.
     */
    private static boolean performMyChartRefAsyncLogin(AuthenticateResponse loginResponse, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (loginResponse.isMyChartRefAsyncLoginDone()) {
            return true;
        }

        resetMyChartRefBroadcastReceiver();
        BroadcastManager.registerReceiver(getAppContext(), getMyChartRefBroadcastReceiver(loginResponse, loginRequest), "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE");
        IAuthenticationComponentHostingApplication.getInstance().performAsyncLoginTasks(getAppContext());
        return false;
    }

    /**
     * Java matches switch labels regardless of order, so the leading default covers every status
     * other than NotRequired, Disabled and Unknown. For those statuses it goes on once two-factor
     * has succeeded, and otherwise starts the workflow, as enrollment when the status is
     * EnrollmentRequired. NotRequired and Disabled always continue. Unknown continues only when
     * the response has no allowed destinations, and otherwise fails with GENERIC_ERROR.
     */
    private static boolean performTwoFactor(AuthenticateResponse loginResponse, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        switch (loginResponse.getTwoFactorStatus()) {
            default:
                if (loginResponse.isTwoFactorSuccessful()) {
                    return true;
                }
                beginTwoFactorWorkflow(loginResponse, loginResponse.getTwoFactorStatus() == AuthenticateResponse.TwoFactorAuthenticationStatus.EnrollmentRequired, false, loginRequest);
                return false;
            case NotRequired:
            case Disabled:
                return true;
            case Unknown:
                if (loginResponse.getTwoFactorAllowedDestinations() == null) {
                    return true;
                } else {
                    handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
                    return false;
                }
        }
    }

    /**
     * Skipped when the server says not to show terms, or when they were already accepted in this
     * login. Otherwise the onboarding component supplies the activity, which gets the entry's
     * phone-number value under the LogoURL extra. A fresh receiver resumes the chain on
     * acceptance.
     */
    private static boolean performTermsAndConditions(AuthenticateResponse loginResponse, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (loginResponse.getShowTerms() == AuthenticateResponse.TermsStatus.DoNotShow) {
            return true;
        }

        if (loginResponse.isTermsAndConditionsSuccessful()) {
            return true;
        }

        IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);
        if (onboardingComponentAPI == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
            return false;
        }

        IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry = loginRequest.getEntry();

        Intent termsAndCondsIntent = onboardingComponentAPI.getOrgTermsConditionsActivityIntent(getAppContext());
        termsAndCondsIntent.putExtra("LogoURL", phonebookEntry.getPhoneNumber());
        resetTermsAndConditionsBroadcastReceiver();
        BroadcastManager.registerReceiver(getAppContext(),
                getTermsAndConditionsBroadcastReceiver(loginResponse, loginRequest),
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE");
        termsAndCondsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(termsAndCondsIntent);
        return false;
    }

    /**
     * Skipped when already done, when the MyChartRef session has expired, or when there are no
     * recent organizations. These match the test populateOnboardingWorkflow uses to add
     * SECONDARY_LOGIN_SETUP. A missing MyChartRef or onboarding component fails the login with
     * GENERIC_ERROR.
     */
    private static boolean performSecondaryLoginSetup(AuthenticateResponse loginResponse, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (loginResponse.isSecondaryLoginSetupSuccessful()) {
            return true;
        }

        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
            return false;
        }

        if (myChartRefComponentAPI.isSessionExpired()) {
            return true;
        }

        // Nothing to set up when there are no recent orgs.
        if (myChartRefComponentAPI.getRecentOrgs(getAppContext()).size() == 0) {
            return true;
        }

        IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Onboarding,
                        IOnboardingComponentAPI.class);
        if (onboardingComponentAPI == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
            return false;
        }

        Intent secondaryLoginSetupIntent =
                onboardingComponentAPI.getSecondaryLoginSetupActivityIntent(getAppContext());
        resetSecondaryLoginSetupBroadcastReceiver();
        BroadcastManager.registerReceiver(getAppContext(),
                getSecondaryLoginSetupBroadcastReceiver(loginResponse, loginRequest),
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_SECONDARY_LOGIN_SETUP_COMPLETE");
        secondaryLoginSetupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(secondaryLoginSetupIntent);
        return false;
    }

    /**
     * Package-private alias of handleError used by the receivers and web-service callbacks, always
     * without a ReportableIssue.
     */
    static void reportLoginError(@NonNull LoginResultCode resultCode,
                                 IAuthenticationComponentAPI.LoginRequest loginRequest) {
        handleError(resultCode, loginRequest);
    }

    /**
     * First step of the chain. When loading is not yet complete, it asks the host to load custom
     * strings and returns false. A successful callback sets the flag and re-enters
     * completeFullLogin directly, while a failed one reports GENERIC_ERROR. A null host fails at
     * once.
     */
    private static boolean loadCustomStrings(AuthenticateResponse loginResponse,
                                             IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (loginResponse.isCustomStringsLoadingComplete()) {
            return true;
        }
        IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication
                .getInstance();
        if (hostingApplication == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
            return false;
        }

        hostingApplication.loadCustomStrings(wasSuccessful -> {
            if (wasSuccessful) {
                loginResponse.setCustomStringsLoadingComplete(true);
                completeFullLogin(loginResponse, loginRequest);
            } else {
                handleError(LoginResultCode.GENERIC_ERROR, loginRequest);
            }
        });
        return false;
    }


    /**
     * Tells the onboarding component which mid-login steps this login will show, in order:
     * two-factor enrollment, required password reset, terms, secondary login setup and home-page
     * welcome. Most tests mirror those used by the chain's own steps. For example, an expired but
     * handleable password with terms to show yields REQUIRED_PASSWORD_RESET then
     * ORG_TERMS_CONDITIONS. Without the onboarding component, nothing is sent.
     */
    private static void populateOnboardingWorkflow(AuthenticateResponse response) {
        IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);
        Context context = getAppContext();
        if (onboardingComponentAPI == null) {
            return;
        }

        ArrayList<IOnboardingComponentAPI.MidLoginOnboardingSteps> paramList = new ArrayList<>();

        if (response.getTwoFactorStatus() ==
                AuthenticateResponse.TwoFactorAuthenticationStatus.EnrollmentRequired) {
            paramList.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.TWO_FACTOR_ENROLLMENT);
        }

        if (response.getStatus() == LoginStatus.PasswordExpired &&
                canHandleExpiredPassword(response)) {
            paramList.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.REQUIRED_PASSWORD_RESET);
        }

        if (response.getShowTerms() != AuthenticateResponse.TermsStatus.DoNotShow) {
            paramList.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.ORG_TERMS_CONDITIONS);
        }

        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null && !myChartRefComponentAPI.isSessionExpired() && myChartRefComponentAPI.getRecentOrgs(context).size() > 0) {
            paramList.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.SECONDARY_LOGIN_SETUP);
        }

        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);

        // The home-page test needs both the component and a context. Without them the list is
        // still sent, only without the welcome step.
        if (homePageComponentAPI != null && context != null) {

            OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
            // A missing organization context, user list or first user returns before the update,
            // so no steps are sent at all, not even ones already collected.
            if (orgContext == null || orgContext.getUsers() == null || orgContext.getUsers().get(0) == null) {
                return;
            }
            IPEOrganization organization = orgContext.getOrganization();
            UserContext userContext = ContextProvider.getInstance()
                    .createUserContext(organization, orgContext.getUsers().get(0));

            // The welcome step is added only for a user with a patient record, when the home page
            // component says the home page should not be shown.
            if (userContext.getUser().getPatient() != null &&
                    !homePageComponentAPI.shouldShowHomePage(context, userContext)) {
                paramList.add(IOnboardingComponentAPI.MidLoginOnboardingSteps.HOME_PAGE_WELCOME);
            }
        }

        onboardingComponentAPI.updateMidLoginOnboardingSteps(paramList);
    }

    /**
     * Starts photo loads for the user and for each of their patients, with listeners that ignore
     * the outcome, so nothing here waits or fails the login. Returns early when there is no
     * application component or context.
     */
    private static void preloadPatientAndUserImages() {
        Context context = getAppContext();
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI == null || context == null) {
            return;
        }
        UserContext userContext = applicationComponentAPI.getUserContext();
        if (userContext != null && userContext.getUser() != null) {
            userContext.getUser().getPhoto(context, false, new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable bitmap, IImageDataSource imageDataSource) {
                    // No-op
                }

                @Override
                public void onImageLoadFailed(IImageDataSource imageDataSource) {
                    // No-op
                }
            });
            List<IPEPatient> patients = userContext.getPatients();
            if (patients != null) {
                for (IPEPatient patient : patients) {
                    patient.getPhoto(context, false, new IImageLoaderListener() {
                        @Override
                        public void onImageLoaded(BitmapDrawable bitmap, IImageDataSource imageDataSource) {
                            // No-op
                        }

                        @Override
                        public void onImageLoadFailed(IImageDataSource imageDataSource) {
                            // No-op
                        }
                    });
                }
            }
        }
    }

    /**
     * Package-private setter the receiver uses to clear its own slot. Passing null does not
     * unregister anything.
     */
    static void setTwoFactorAuthenticationBroadcastReceiver(BroadcastReceiver receiver) {
        twoFactorAuthenticationBroadcastReceiver = receiver;
    }

    /**
     * Returns the stored two-factor receiver, or null. The receiver compares this with itself
     * before clearing the slot.
     */
    @Nullable
    static BroadcastReceiver getActiveTwoFactorAuthenticationReceiver() {
        return twoFactorAuthenticationBroadcastReceiver;
    }

    @Nullable
    static BroadcastReceiver getActiveTermsAndConditionsReceiver() {
        return termsAndConditionsBroadcastReceiver;
    }

    /**
     * Slot setter for the terms receiver. Like the other setters, it only stores the reference and
     * never registers or unregisters.
     */
    static void setTermsAndConditionsBroadcastReceiver(BroadcastReceiver receiver) {
        termsAndConditionsBroadcastReceiver = receiver;
    }

    @Nullable
    static BroadcastReceiver getActiveSecondaryLoginSetupReceiver() {
        return secondaryLoginSetupBroadcastReceiver;
    }

    static void setSecondaryLoginSetupBroadcastReceiver(BroadcastReceiver receiver) {
        secondaryLoginSetupBroadcastReceiver = receiver;
    }

    @Nullable
    static BroadcastReceiver getActiveMyChartRefReceiver() {
        return mychartRefBroadcastReceiver;
    }

    /**
     * Replaces any earlier deep link. completeFullLogin reads it on success and clears it.
     */
    static void setLaunchDeepLink(IDeepLink launchDeepLink) {
        _launchDeepLink = launchDeepLink;
    }

    static void setMyChartRefBroadcastReceiver(BroadcastReceiver receiver) {
        mychartRefBroadcastReceiver = receiver;
    }

    /**
     * Returns the stored password-change receiver so that receiver can tell whether a newer one
     * has replaced it.
     */
    @Nullable
    static BroadcastReceiver getActivePasswordChangeReceiver() {
        return passwordChangeBroadcastReceiver;
    }

    static void setPasswordChangeBroadcastReceiver(BroadcastReceiver receiver) {
        passwordChangeBroadcastReceiver = receiver;
    }


    @Nullable
    static BroadcastReceiver getActiveBrandingSettingsReceiver() {
        return brandingSettingsBroadcastReceiver;
    }

    static void setBrandingSettingsBroadcastReceiver(BroadcastReceiver receiver) {
        brandingSettingsBroadcastReceiver = receiver;
    }

    /**
     * Every call throws IllegalStateException when no application component is registered or when
     * it returns a null context, because map turns a null context into an empty Optional. Callers
     * therefore never get null, and a missing component aborts the current step by exception.
     */
    private static Context getAppContext() {
        return Optional.ofNullable(ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class))
                .map(IApplicationComponentAPI::getContext)
                .orElseThrow(() -> new IllegalStateException("IApplicationComponentAPI::getAppContext is null!"));
    }

    /**
     * Builds and broadcasts one login event. The intent always carries the event code, the org id
     * from the request's entry and the token flag. Extra int values, a ReportableIssue and a deep
     * link are added only when given. The intent is also stored through
     * LoginFragment.setPendingLoginEvent before the broadcast goes out.
     */
    private static void sendLoginEvent(@NonNull LoginEventCode eventCode,
                                       Map<String, Integer> extraValues,
                                       @NonNull IAuthenticationComponentAPI.LoginRequest loginRequest,
                                       ReportableIssue reportableIssue,
                                       IDeepLink loginDeepLink) {
        Context appContext = getAppContext();
        Intent eventIntent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT");
        eventIntent.putExtra(LOGIN_EVENT_CODE_KEY, LoginEventCode.getValue(eventCode));
        eventIntent.putExtra(LOGIN_ORG_ID_KEY, loginRequest.getEntry().getOrgId());
        // True only for TOKEN and OAUTH_TOKEN; password and device-token logins read false.
        eventIntent.putExtra(LOGIN_IS_TOKEN_KEY,
                loginRequest.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.OAUTH_TOKEN ||
                        loginRequest.getAuthType() == IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN);

        // Each map entry becomes an int extra under its own key. handleError and performLogin use
        // this for the result code.
        if (extraValues != null) {
            Set<String> extraKeys = extraValues.keySet();
            for (String key : extraKeys) {
                eventIntent.putExtra(key, extraValues.get(key));
            }
        }

        if (reportableIssue != null) {
            eventIntent.putExtra(LOGIN_REPORTABLE_ISSUE_KEY, reportableIssue);
        }

        if (loginDeepLink != null) {
            eventIntent.putExtra(LOGIN_DEEP_LINK_KEY, loginDeepLink);
        }

        LoginFragment.setPendingLoginEvent(eventIntent);
        BroadcastManager.sendBroadcast(appContext, eventIntent);
    }

    /**
     * Builds the two-factor screen in one of two ways. With initial enrollment, or when the
     * organization has TWO_FACTOR_INFO_FOR_LOGIN, the two-factor information is loaded from the
     * server and the callback launches the enrollment or the authentication intent; a load failure
     * is WEBSERVICE_ERROR. Otherwise the information is built from the response. A missing
     * authentication component or user context returns without sending any event.
     */
    private static void beginTwoFactorWorkflow(AuthenticateResponse loginResponse,
                                               boolean initialTwoFactorEnrollment,
                                               boolean verifyForAddedContact,
                                               IAuthenticationComponentAPI.LoginRequest loginRequest) {
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getDefaultInstance()
                        .getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authenticationComponentAPI == null) {
            return;
        }

        ContextProvider contextProvider = ContextProvider.getInstance();
        // Uses the organization context's first user, as the patient-access and OIDC steps do.
        UserContext userContext = contextProvider.createUserContext(
                contextProvider.getOrganizationContext().getOrganization(),
                contextProvider.getOrganizationContext().getUsers().get(0));

        if (userContext == null) {
            return;
        }

        Context appContext = getAppContext();
        Intent twoFactorActivityIntent;

        boolean twoFactorInfoForLoginFeatureAvailable = userContext.getOrganization()
                .isFeatureAvailable(SupportedFeature.TWO_FACTOR_INFO_FOR_LOGIN);
        if (initialTwoFactorEnrollment || twoFactorInfoForLoginFeatureAvailable) {
            authenticationComponentAPI.loadTwoFactorInformation(userContext,
                    twoFactorInformation -> {
                        if (initialTwoFactorEnrollment) {
                            Intent twoFactorEnrollmentIntent =
                                    authenticationComponentAPI.getIntentForTwoFactorEnrollment(
                                    appContext, userContext, twoFactorInformation);
                            launchActivityForTwoFactorWorkflow(loginResponse, twoFactorEnrollmentIntent, loginRequest);
                        } else {
                            Intent twoFactorAuthenticateIntent =
                                    authenticationComponentAPI.getIntentForTwoFactorAuthentication(appContext,
                                            userContext, twoFactorInformation);
                            launchActivityForTwoFactorWorkflow(loginResponse, twoFactorAuthenticateIntent, loginRequest);
                        }
                    }, webServiceFailedException -> handleError(LoginResultCode.WEBSERVICE_ERROR, loginRequest));

        } else {
            // Destinations are split on a literal comma, quoted so it is not read as regex syntax;
            // for example "a,b" becomes ["a", "b"]. The trusted-device checkbox needs the response
            // to allow trusted devices and the password not to be expired beyond in-app handling.
            String[] allowedDestinations = loginResponse.getTwoFactorAllowedDestinations()
                    .split(Pattern.quote(","));
            boolean showTrustedCheckbox = loginResponse.isAllowTrustedDevices() && !shouldHandleExpiredPassword(loginResponse);
            twoFactorActivityIntent =
                    authenticationComponentAPI.getIntentForTwoFactorAuthentication(appContext,
                            userContext, new TwoFactorInformation(allowedDestinations,
                                    showTrustedCheckbox,
                                    loginResponse.getMaskedEmail(), loginResponse.getMaskedPhone()));
            launchActivityForTwoFactorWorkflow(loginResponse, twoFactorActivityIntent, loginRequest);
        }
    }

    /**
     * Shared by both two-factor paths. A fresh receiver is registered before the activity starts,
     * and the new-task flag is needed because the start uses the application context.
     */
    private static void launchActivityForTwoFactorWorkflow(AuthenticateResponse loginResponse,
                                                           Intent twoFactorActivityIntent,
                                                           IAuthenticationComponentAPI.LoginRequest loginRequest) {
        Context appContext = getAppContext();
        resetTwoFactorAuthenticationBroadcastReceiver();
        BroadcastManager.registerReceiver(appContext,
                getTwoFactorAuthenticationBroadcastReceiver(loginResponse, loginRequest),
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE");
        twoFactorActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(twoFactorActivityIntent);
    }

    /**
     * Lazily builds the password-change receiver, capturing this response and request; callers
     * reset the slot first so the capture is current. On receipt it unregisters itself, clears the
     * slot if it is still the stored receiver, and then either marks the password changed and
     * resumes or reports PASSWORD_EXPIRED_FAILED. A missing extra counts as failure.
     */
    private static synchronized BroadcastReceiver getPasswordChangeBroadcastReceiver(
            AuthenticateResponse loginResponse,
            IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (passwordChangeBroadcastReceiver == null) {
            passwordChangeBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregistering first makes the receiver one-shot. The identity check keeps a
                    // newer receiver in the slot from being cleared.
                    BroadcastManager.unregisterReceiver(context, this);
                    if (getActivePasswordChangeReceiver() == this) {
                        setPasswordChangeBroadcastReceiver(null);
                    }
                    boolean passwordChangeSuccessful =
                            intent.getBooleanExtra(
                                    "IAuthenticationComponentAPI#EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE",
                                    false);
                    if (passwordChangeSuccessful) {
                        loginResponse.setPasswordExpiredSuccessful(true);
                        resumeFullLogin(loginResponse, loginRequest);
                    } else {
                        reportLoginError(LoginResultCode.PASSWORD_EXPIRED_FAILED, loginRequest);
                    }
                }
            };
        }
        return passwordChangeBroadcastReceiver;
    }

    /**
     * Same receiver shape for two-factor. Success is checked first, so a completed workflow
     * resumes even if the cancel extra is also true. A cancel gives USER_CANCELED, and anything
     * else gives TWO_FACTOR_FAILED.
     */
    private static synchronized BroadcastReceiver getTwoFactorAuthenticationBroadcastReceiver(AuthenticateResponse loginResponse,
                                                                                              IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (twoFactorAuthenticationBroadcastReceiver == null) {
            twoFactorAuthenticationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastManager.unregisterReceiver(context, this);
                    if (getActiveTwoFactorAuthenticationReceiver() == this) {
                        setTwoFactorAuthenticationBroadcastReceiver(null);
                    }
                    boolean twoFactorSuccessful =
                            intent.getBooleanExtra(
                                    "IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_WORKFLOW_COMPLETE",
                                    false);
                    boolean userCanceled = intent.getBooleanExtra(
                            "IAuthenticationComponentAPI#EXTRA_TWO_FACTOR_USER_CANCELED",
                            false
                    );

                    if (twoFactorSuccessful) {
                        loginResponse.setTwoFactorSuccessful(true);
                        resumeFullLogin(loginResponse, loginRequest);
                    } else if (userCanceled){
                        reportLoginError(LoginResultCode.USER_CANCELED, loginRequest);
                    } else {
                        reportLoginError(LoginResultCode.TWO_FACTOR_FAILED, loginRequest);
                    }
                }
            };
        }
        return twoFactorAuthenticationBroadcastReceiver;
    }

    /**
     * Terms receiver. Any outcome other than completion, including a missing extra, is reported as
     * USER_CANCELED.
     */
    private static synchronized BroadcastReceiver getTermsAndConditionsBroadcastReceiver(AuthenticateResponse loginResponse, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (termsAndConditionsBroadcastReceiver == null) {
            termsAndConditionsBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastManager.unregisterReceiver(context, this);
                    if (getActiveTermsAndConditionsReceiver() == this) {
                        setTermsAndConditionsBroadcastReceiver(null);
                    }
                    boolean termsAndConditionsSuccessful =
                            intent.getBooleanExtra(
                                    "IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE",
                                    false);
                    if (termsAndConditionsSuccessful) {
                        loginResponse.setTermsAndConditionsSuccessful(true);
                        resumeFullLogin(loginResponse, loginRequest);
                    } else {
                        reportLoginError(LoginResultCode.USER_CANCELED, loginRequest);
                    }
                }
            };
        }
        return termsAndConditionsBroadcastReceiver;
    }

    /**
     * Secondary-setup receiver. On completion it also asks the MyChartRef component, if
     * registered, to dismiss its onboarding before resuming; otherwise it reports
     * SECONDARY_LOGIN_INVALID_AUTH_TOKEN.
     */
    private static synchronized BroadcastReceiver getSecondaryLoginSetupBroadcastReceiver(AuthenticateResponse loginResponse, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (secondaryLoginSetupBroadcastReceiver == null) {
            secondaryLoginSetupBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastManager.unregisterReceiver(context, this);
                    if (getActiveSecondaryLoginSetupReceiver() == this) {
                        setSecondaryLoginSetupBroadcastReceiver(null);
                    }
                    boolean wasSecondaryLoginSetupWorkflowComplete =
                            intent.getBooleanExtra(
                                    "IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE",
                                    false);
                    if (wasSecondaryLoginSetupWorkflowComplete) {
                        loginResponse.setSecondaryLoginSetupSuccessful(true);
                        Optional.ofNullable(ComponentAPIProvider.getDefaultInstance()
                                .getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class))
                                .ifPresent(IMyChartRefComponentAPI::dismissOnboarding);

                        resumeFullLogin(loginResponse, loginRequest);
                    } else {
                        reportLoginError(LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN, loginRequest);
                    }
                }
            };
        }
        return secondaryLoginSetupBroadcastReceiver;
    }

    /**
     * MyChartRef receiver. The launch deep link is taken from the intent before the success check,
     * so it is stored even when the tasks failed and the login ends with GENERIC_ERROR.
     */
    private static synchronized BroadcastReceiver getMyChartRefBroadcastReceiver(AuthenticateResponse loginResponse, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (mychartRefBroadcastReceiver == null) {
            mychartRefBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastManager.unregisterReceiver(context, this);
                    if (getActiveMyChartRefReceiver() == this) {
                        setMyChartRefBroadcastReceiver(null);
                    }
                    boolean wasSuccessful = intent.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE", false);
                    if (intent.hasExtra(LAUNCH_DEEP_LINK_KEY)) {
                        setLaunchDeepLink((IDeepLink) intent.getSerializableExtra(LAUNCH_DEEP_LINK_KEY));
                    }

                    if (wasSuccessful) {
                        loginResponse.setMyChartRefAsyncLoginDone(true);
                        resumeFullLogin(loginResponse, loginRequest);
                    } else {
                        reportLoginError(LoginResultCode.GENERIC_ERROR, loginRequest);
                    }
                }
            };
        }
        return mychartRefBroadcastReceiver;
    }

    /**
     * Branding receiver. It reads no extras and always marks branding done and resumes.
     */
    private static synchronized BroadcastReceiver getBrandingSettingsBroadcastReceiver(AuthenticateResponse data, IAuthenticationComponentAPI.LoginRequest loginRequest) {
        if (brandingSettingsBroadcastReceiver == null) {
            brandingSettingsBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastManager.unregisterReceiver(context, this);
                    if (getActiveBrandingSettingsReceiver() == this) {
                        setBrandingSettingsBroadcastReceiver(null);
                    }
                    data.setBrandingSettingsLoadedDone(true);
                    resumeFullLogin(data, loginRequest);
                }
            };
        }
        return brandingSettingsBroadcastReceiver;
    }

    /**
     * Each reset unregisters the stored receiver and empties its slot, so the next factory call
     * builds a receiver bound to the current response and request. An empty slot is left as it is.
     */
    private static synchronized void resetMyChartRefBroadcastReceiver() {
        if (mychartRefBroadcastReceiver != null) {
            BroadcastManager.unregisterReceiver(getAppContext(), mychartRefBroadcastReceiver);
            mychartRefBroadcastReceiver = null;
        }
    }

    private static synchronized void resetBrandingSettingsBroadcastReceiver() {
        if (brandingSettingsBroadcastReceiver != null) {
            BroadcastManager.unregisterReceiver(getAppContext(), brandingSettingsBroadcastReceiver);
            brandingSettingsBroadcastReceiver = null;
        }
    }

    private static synchronized void resetSecondaryLoginSetupBroadcastReceiver() {
        if (secondaryLoginSetupBroadcastReceiver != null) {
            BroadcastManager.unregisterReceiver(getAppContext(), secondaryLoginSetupBroadcastReceiver);
            secondaryLoginSetupBroadcastReceiver = null;
        }
    }

    private static synchronized void resetTermsAndConditionsBroadcastReceiver() {
        if (termsAndConditionsBroadcastReceiver != null) {
            BroadcastManager.unregisterReceiver(getAppContext(), termsAndConditionsBroadcastReceiver);
            termsAndConditionsBroadcastReceiver = null;
        }
    }

    private static synchronized void resetTwoFactorAuthenticationBroadcastReceiver() {
        if (twoFactorAuthenticationBroadcastReceiver != null) {
            BroadcastManager.unregisterReceiver(getAppContext(), twoFactorAuthenticationBroadcastReceiver);
            twoFactorAuthenticationBroadcastReceiver = null;
        }
    }

    private static synchronized void resetPasswordExpiredBroadcastReceiver() {
        if (passwordChangeBroadcastReceiver != null) {
            BroadcastManager.unregisterReceiver(getAppContext(), passwordChangeBroadcastReceiver);
            passwordChangeBroadcastReceiver = null;
        }
    }
}
