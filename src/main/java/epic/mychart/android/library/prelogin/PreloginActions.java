package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.biometric.BiometricPrompt;

import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.DeviceRegistrationUtil;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.deeplink.DeepLinkHandler;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.BrandingLoader;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.pushnotifications.PushNotification;
import epic.mychart.android.library.springboard.DeepLinkHomeActivity;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.timer.SessionIdleTimer;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SecondaryLoginUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.webapp.WebSessionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * All user/authentication actions requiring disk access/localization
 */
public final class PreloginActions {
    // Make util class private
    private PreloginActions() { }

    /**
     * Sets the interconnect URL to the URL used for web services.
     */
    public static void setInterconnectUrl() {
        String interconnectUrl = MyChartManager.getUrlForWebServices();
        UrlProvider urlProvider = UrlProvider.getInstance();
        urlProvider.setUrl(UrlType.Interconnect, interconnectUrl);
    }

    /**
     * Notify that the menus were loaded to load the details
     */
    static void notifyMenusLoaded(Context context) {
        executeDeepLink(context);
    }

    /**
     * Notify that the menus have failed to load
     */
    static void notifyMenusFailed(Context context) {
        broadcastRefTasksFailed(context);
    }

    /**
     * Notify that the branding is complete
     */
    static void notifyBrandingLoaded(Context context) {
        broadcastBrandingComplete(context);
    }

    /**
     * Credentials for a login attempt. The password may be decrypted when it is requested.
     */
    public interface Credentials {
        /**
         * If these credentials are, in general, decryptable, this call contains the whole process
         *
         * @return may return null in the case we are not able to decrypt the credentials
         */
        String getUsername();

        /**
         * If these credentials are, in general, decryptable, this call contains the whole process
         *
         *
         * @return may return null in the case we are not able to decrypt the credentials
         */
        String getPassword();
    }

    public interface CredentialCallback {
        void onCredentials(Credentials credentials);
    }

    /**
     * @param listener      Used to get context.
     * @param code          The code from the passcode prompt to be considered for a login attempt.
     * @param requestCode   The request code used to call back to the listener if we fail to log in. If our login is successful this is not used.
     * @return Credentials object to pass along into a login attempt
     */
    public static epic.mychart.android.library.prelogin.PreloginActions.Credentials passcodeLogin(final IWPOnLoginListener listener, final String code, final int requestCode) {
        // Failures go back through listener.onActivityResult with RESULT_CANCELED and null is
        // returned. Callers must treat null as "already reported", not as a reason to report
        // again.
        final Context context = listener.getContext();
        final WebServer webServer = WebServer.loadServer(context);
        if (webServer == null) {
            throw new AssertionError("The method libraryPasscodeLogin must be called in a branded app.");
        }
        final String orgId = webServer.getOrgId();
        final String username = ThisDevice.getUsername(orgId);

        // The user is turned away before the code is checked if the feature is unavailable or
        // disabled for this org, or if no username is stored. The attempt counter does not change
        // in that case.
        if (!SecondaryLoginUtil.isPasscodeLoginAvailable() || !ThisDevice.isPasscodeEnabled(orgId) || TextUtils2.isNullOrEmpty(username)) {
            listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, createLoginResultIntent(
                    LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN), null);
            return null;
        }

        // Check if the passcode is correct.
        if (code.length() == 4 && TextUtils2.areEqual(code, ThisDevice.getPasscode(orgId))) {
            // Reset the attempt count
            ThisDevice.setPasscodeAttempts(0, orgId);

            // The token is read from storage each time getPassword is called, not copied here. So
            // it reflects whatever is stored when the login actually runs.
            return new Credentials() {
                public String getUsername() {
                    return username;
                }
                public String getPassword() {
                    return ThisDevice.getAccessToken(orgId);
                }
            };
        }

        // Handle incorrect passcode attempt
        CustomStrings.refresh(orgId);
        // Each wrong code adds one to the stored count. On the fifth failure passcode login is
        // turned off, so an earlier reset to zero on success is what stops failures from adding up
        // across separate sessions.
        int previousAttempts = ThisDevice.getPasscodeAttempts(orgId);

        // Save attempt
        ThisDevice.setPasscodeAttempts(++previousAttempts, orgId);

        Intent data;
        // The check is an exact match on 5, not 5 or more. A count that somehow went past 5 would
        // fall into the else branch and report a negative remaining count.
        if (previousAttempts == 5) {
            data = createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED);
            SecondaryLoginUtil.disablePasscodeLogin(context, orgId);
        } else {
            data = createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE);
            // The remaining tries are worked out after the increment. For example, 2 failures so
            // far becomes 3 and reports 5 - 3 = 2 tries left.
            data.putExtra("RemainingPasscodeAttemptsKey", (5 - previousAttempts));
        }

        listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, data, null);
        return null;
    }

    /**
     * Logs in with stored biometric information
     *
     * @param listener    Used to get context.
     * @param requestCode The request code used to call back to the listener if we fail to log in. If our login is successful this is not used.
     * @param callback    Used to send a Credentials object back to the caller after biometrics is invoked.
     */
    public static void biometricLogin(final IWPOnLoginListener listener, final int requestCode, final CredentialCallback callback) {
        // A missing branded web server is treated as a programming error, not a login failure, so
        // this throws instead of calling the listener.
        final Context context = listener.getContext();
        final WebServer webServer = WebServer.loadServer(context);
        if (webServer == null) {
            throw new AssertionError("The method libraryBiometricLogin must be called in a branded app.");
        }

        final String orgId = webServer.getOrgId();
        final String username = ThisDevice.getUsername(orgId);

        if (!SecondaryLoginUtil.isBiometricLoginAvailable() || !ThisDevice.isBiometricEnabled(orgId) || TextUtils2.isNullOrEmpty(username)) {
            listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, createLoginResultIntent(
                    LoginResultCode.SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED), null);
            return;
        }

        // Every failure path both reports to the listener and passes null credentials to the
        // callback. The callback is therefore always called exactly once per prompt outcome.
        BiometricUtils.IOnBiometricLogin biometricLoginListener = new BiometricUtils.IOnBiometricLogin() {
            @Override
            public void onBiometricsChanged() {
                Intent intent = createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED);
                listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent, null);

                // Send the Credentials back to the caller
                callback.onCredentials(null);
            }

            @Override
            public void onSuccess(BiometricPrompt.AuthenticationResult result) {
                callback.onCredentials(new Credentials() {
                    public String getUsername() {
                        return username;
                    }

                    public String getPassword() {
                        // With no crypto object the token cannot be decrypted. getPassword then
                        // returns null, in line with the Credentials contract.
                        if (result.getCryptoObject() == null) {
                            return null;
                        }

                        return ThisDevice.decryptAccessToken(orgId, result.getCryptoObject().getCipher());
                    }
                });
            }

            @Override
            public void onMaxAttempts() {
                Intent intent = createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED);
                listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent, null);

                // Send the Credentials back to the caller
                callback.onCredentials(null);
            }

            @Override
            public void onPermanentLockout() {
                Intent intent = createLoginResultIntent(LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT);
                listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent, null);

                // Send the Credentials back to the caller
                callback.onCredentials(null);
            }

            @Override
            public void onCancel() {
                Intent intent = createLoginResultIntent(LoginResultCode.USER_CANCELED);
                listener.onActivityResult(requestCode, Activity.RESULT_CANCELED, intent, null);

                // Send the Credentials back to the caller
                callback.onCredentials(null);
            }
        };

        // If we have a fragment use the fragment instead of the activity
        if (listener.getFragment() != null) {
            BiometricUtils.showBiometricPrompt(listener.getFragment(), context.getString(R.string.app_name), biometricLoginListener, orgId);
        } else {
            BiometricUtils.showBiometricPrompt(listener.getFragmentActivity(), context.getString(R.string.app_name), biometricLoginListener, orgId);
        }
    }

    /**
     * Create a login result intent from a login result code.
     *
     * @param resultCode The code indicating the login result.
     *
     * @return An {@link Intent} representing the authentication result.
     */
    public static Intent createLoginResultIntent(LoginResultCode resultCode) {
        Intent result = new Intent();
        result.putExtra("epic.mychart.android.library.prelogin.AuthenticationService#KEY_LOGIN_RESULT", resultCode.getValue());
        return result;
    }

    /**
     * Tells the server that the user accepted the organization's terms and conditions
     *
     * @param listener the listener that will receive the success or failure of the request
     * @return The asynchronous task being run
     */
    public static AsyncTask acceptTermsConditions(final IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener listener) {
        XmlObjectHandler handler = new XmlObjectHandler() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(ServerResponse error) {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            public void handleResponse(String response) {
                // Success is judged by finding the text ">true<" in the raw response string. Any
                // other body, including an empty one, counts as failure.
                if (response.contains(">true<")) {
                    if (listener != null) {
                        listener.onSucceeded();
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        };
        CustomAsyncTask task = new CustomAsyncTask(handler);
        task.executeRequest("acceptTermsConditions", -1);
        return task;
    }

    /**
     * Retrieve the terms and conditions of the proxy or for the org
     *
     * @param isProxyTerms indicates that the proxy terms or institutional terms should be returned,
     * @param listener the listener that will receive the success or failure of the retrieval
     */
    public static AsyncTask getTermsConditions(boolean isProxyTerms, final IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener listener) {
        XmlObjectHandler handler = new XmlObjectHandler() {

            @Override
            public void onResponse(Object response) {
                handleResponse((TermsConditions) response);
            }

            public void handleResponse(TermsConditions termsConditions) {
                // A missing result or empty terms text is reported as failure even when the call
                // itself worked.
                if (termsConditions != null && !TextUtils2.isNullOrEmpty(termsConditions.getText())) {
                    if (listener != null) {
                        listener.onOrgTermsReceived(termsConditions.getText());
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void onError(ServerResponse error) {
                if (listener != null) {
                    listener.onFailed();
                }
            }};

        CustomAsyncTask task = new CustomAsyncTask(handler);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
        // The locale code is the only parameter. The proxy flag chooses between the two service
        // names.
        task.executeRequestWithParameters(isProxyTerms ? "proxyDisclaimer" : "termsConditions", new String[] { LocaleUtil.getInstance().getLocaleCode() }, TermsConditions.class, "string", -1);

        return task;
    }

    /**
     * Clears user data such as the cookie, live models, user preferences, enrolled proxies, etc.
     * @param context
     * @return true if the user was logged in and the state was reset, false if already logged out
     */
    public static boolean resetSessionState(Context context) {
        // With no current user nothing is reset and the method returns false. That makes a second
        // call a no-op.
        if (Session.getCurrentUser() == null) {
            return false;
        }

        // If the current user is not a proxy, then refresh the device's push registration and stop WebSessionService
        if (!Session.getCurrentUser().isRestrictedToProxySubjectAccess()) {
            DeviceRegistrationUtil.registerForPushNotifications(context, false, null);
            WebSessionUtil.stopWebSession(context, Session.getSessionId());
        }

        Session.getCurrentUser().setExpired(true);

        // Stop timers
        IdleTimeoutManager.stopTimer();
        SessionIdleTimer.stopTimer();

        return true;
    }

    private static void handleNotificationDeepLink(Context context, PushNotification notification, IDeepLink deepLink) {
        broadcastDeepLinkComplete(context, deepLink);
    }

    private static IllegalStateException applicationNullError() {
        return new IllegalStateException("Application is null!");
    }

    public static void hasOrganization(final Consumer<Boolean> callback) {
        String id = Optional.ofNullable(Session.getWebServer())
                .map(WebServer::getOrgId)
                .orElse(null);

        // With no web server or org id, the callback gets false right away and no request is sent.
        if (id == null) {
            callback.accept(false);
            return;
        }

        XmlObjectHandler handler = new XmlObjectHandler() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onError(ServerResponse error) {
                callback.accept(false);
            }

            // Any non-error response counts as true, whatever its content.
            public void handleResponse(String s) {
                callback.accept(true);
            }
        };

        CustomAsyncTask task = new CustomAsyncTask(handler);
        task.executeForOrganization(id);
    }

    public static void openDeepLink(Context context, String deepLink) {
        // A prefix is only added when missing, so input that already has it is passed on as is.
        if (!deepLink.startsWith("epichttp://")) {
            deepLink = "epichttp://" + deepLink;
        }

        DeepLinkManager.openDeepLink(context, new DeepLink(deepLink));
    }

    public static void loadMenus(Context context) {
        loadMenusForHomePage(context);
    }

    private static void broadcastDeepLinkComplete(Context context, IDeepLink deepLink) {
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE");
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE", true);

        intent.putExtra(DeepLinkHomeActivity.launchDeepLinkKey, deepLink);
        BroadcastManager.sendLocalBroadcast(context, intent);
    }

    /**
     * Calls {@link #executeDeepLinkWith(Context context, DeepLinkHandler.DeepLinkCallback)} and passes in a callback
     * that calls the DeepLinkCallback method {@link DeepLinkHandler.DeepLinkCallback#onNonDeepLinkPushIntent(PushNotification, IDeepLink)}.
     * @param context the current context
     */
    private static void executeDeepLink(final Context context) {
        // When the deep link is neither run nor pending, the fallback ends up broadcasting ref
        // tasks complete with the default deep link.
        PreloginActions.executeDeepLinkWith(context, (notification, deepLink) -> handleNotificationDeepLink(context, notification, deepLink));
    }

    private static void broadcastRefTasksFailed(Context context) {
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE");
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_MY_CHART_REF_TASKS_COMPLETE", false);
        BroadcastManager.sendLocalBroadcast(context, intent);
    }

    private static void loadMenusForHomePage(final Context context) {
        // Menus are only loaded when all three conditions hold. Otherwise the deep link runs
        // straight away, without waiting for menus.
        final boolean isHomepageEnabledInLocalSettings = Session.getWebServer() != null && Session.getWebServer().isLoadHomepageMenus();
        final boolean wereFeatureFlagsReceived = MyChartManager.isSelfSubmittedApp();
        final UserContext userContext = Session.getUserContext();
        final boolean isHomepageFeatureEnabledByServer = Optional.ofNullable((IHomePageComponentAPI)ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.HomePage, IHomePageComponentAPI.class))
                .map(component -> component.getHomePageAccess(userContext) == ComponentAccessResult.ACCESS_ALLOWED)
                .orElse(false);

        if (wereFeatureFlagsReceived
                && isHomepageFeatureEnabledByServer
                && isHomepageEnabledInLocalSettings) {
            // When homepage menus are enabled, a missing application component throws
            // IllegalStateException.
            Application app = Optional.ofNullable((IApplicationComponentAPI)ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class))
                    .map(IApplicationComponentAPI::getApplication)
                    .orElseThrow(PreloginActions::applicationNullError);
            MenusLiveModel mMenusLiveModel = new MenusLiveModel(app) {
                @Override
                public void onMenuLoadSucceeded() {
                    notifyMenusLoaded(context);
                }

                @Override
                public void onMenuLoadFailed() {
                    notifyMenusFailed(context);
                }
            };
            mMenusLiveModel.getMenus(context, userContext);
        } else {
            // Hit any nav destination on homepage and dont check for menus.
            executeDeepLink(context);
        }
    }

    private static void broadcastBrandingComplete(Context context) {
        BroadcastManager.sendLocalBroadcastAction(context, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_BRANDING_SETTINGS_TASKS_COMPLETE");
    }

    /**
     * Loads the branding configuration for the current user and stores it on the current WebServer.
     */
    public static void loadBranding(final Context context) {
        //Check to see if the data was already set
        if(Session.getWebServer() != null && Session.getWebServer().getBrandingConfig() != null && Session.getWebServer().getBrandingConfig().isValid()) {
            broadcastBrandingComplete(context);
            return;
        }

        // Check to see if a user is logged in
        if (Session.getCurrentUser() == null) {
            broadcastBrandingComplete(context);
            return;
        }

        final String brandingUrl = Session.getCurrentUser().getBrandingUrl();

        if (StringUtils.isNullOrWhiteSpace(brandingUrl)) {
            broadcastBrandingComplete(context);
            return;
        }

        BrandingLoader.loadBranding(brandingUrl, Session.getFeatureLookup(AuthenticateResponse.Available2020Features.BRANDING_PATHS_LOOKUP), LocaleUtil.getInstance().getLocaleCode(), false, new BrandingLoader.BrandingCallback() {
            @Override
            public void onBrandingLoaded(MyChartBrandingConfiguration brandingConfiguration) {
                // If the web server went away during the load, the configuration is dropped but
                // completion is still reported.
                if (Session.getWebServer() == null) {
                    notifyBrandingLoaded(context);
                    return;
                }

                Session.getWebServer().setBrandingConfiguration(brandingConfiguration);
                notifyBrandingLoaded(context);
            }

            @Override
            public void onBrandingFailed() {
                if (Session.getWebServer() == null) {
                    notifyBrandingLoaded(context);
                    return;
                }

                // On failure an empty configuration is stored for the same URL and locale, and
                // completion is reported just as on success.
                Session.getWebServer().setBrandingConfiguration(new MyChartBrandingConfiguration(brandingUrl, LocaleUtil.getInstance().getLocaleCode(), null, null));
                notifyBrandingLoaded(context);
            }
        });
    }

    /**
     * Tries to execute a deep link action.
     *
     * @param appContext The application context.
     * @param callback Notified when the deep link was neither executed nor is pending. Can be {@code null}.
     */
    static void executeDeepLinkWith(Context appContext, DeepLinkHandler.DeepLinkCallback callback) {
        WPAPIDeepLinkExecuteResult result = DeepLinkManager.executeDeepLink(appContext, callback);

        // Alert callback of non-deep link push intent.
        if (result != WPAPIDeepLinkExecuteResult.ExecuteSuccess && result != WPAPIDeepLinkExecuteResult.ExecutePendingRetrievingData && callback != null) {
            callback.onNonDeepLinkPushIntent(null, DeepLinkManager.defaultDeepLink);
        }
    }

    /**
     * Tells the web service the name of the website that has been logged into for affiliate branding.
     */
    public static void setAffiliateBrandingWebsite() {
        XmlObjectHandler handler = new XmlObjectHandler() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
            @Override
            public void onError(ServerResponse error) {  }

            public void handleResponse(String result) {  }
        };

        CustomAsyncTask task = new CustomAsyncTask(handler);
        // Errors while building or sending the request are swallowed, and both response handlers
        // ignore the result.
        try {
            SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2019_Service);
            builder.startDocument();
            builder.startElement("SetAffiliateBrandingWebsiteRequest");
            builder.addElement("WebsiteName", Session.getWebsiteName());
            builder.endElement("SetAffiliateBrandingWebsiteRequest");
            builder.endDocument();
            String xmlBody = builder.toString();

            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2019_Service);
            task.executePost("setaffiliatebranding", xmlBody);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Stores webServer settings so that they are kept for the session.
     *
     * @param context
     * @param webServer WebServer instance for which settings are to be updated.
     */
    public static void saveWebServerSettings(Context context, WebServer webServer) {
        if(webServer == null) {
            return;
        }

        // The values are kept in the session before the web server is set on the session and on
        // the context provider.
        Session.keepValue("keep_defaultcolor", webServer.getDefaultColor());
        Session.keepValue("keep_mychartbrandname", webServer.getMyChartBrandName());
        Session.keepValue("keep_websitename", webServer.getWebsiteName());
        Session.setWebServer(context, webServer);
        ContextProvider.getInstance().setOrganization(webServer);
    }

    /**
     * Update user context with session and webServer settings.
     *
     * @param webServer Users' WebServer instance.
     * @param pUser IPEUser instance.
     */
    public static void updateContextUser(IPEOrganization webServer, IPEUser pUser) {
        if (webServer == null) {
            return;
        }

        ContextProvider.getInstance().setOrganization(webServer);
        // The organization is set even when the user is null. Users and the MyChartNow reset only
        // happen when a user is given.
        if (pUser == null) {
            return;
        }

        List<IPEUser> userList = new ArrayList<>();
        userList.add(pUser);
        ContextProvider.getInstance().setUsers(webServer, userList);

        IMyChartNowComponentAPI myChartNowApi = (IMyChartNowComponentAPI)ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if (myChartNowApi != null) {
            myChartNowApi.reset();
            myChartNowApi.setEnabled(false);
        }
    }
}
