/*
 * Implements the authentication component's public API by routing each call to the concrete
 * two-factor screens, the login and two-factor web services, the restricted access token store and
 * session singletons, and the hosting application. Most methods first look up the application,
 * reference and hosting-application components, and stop quietly, return null or report failure
 * when one is absent. Asynchronous work follows one pattern: build an IWebService request, attach
 * complete and error listeners, then call run, and pass results to the hosting application or the
 * caller's listener. Restricted access flows share state through RestrictedAccessTokenStore and
 * RestrictedAccessSession: a token is created and saved, later used to log in and fill the
 * session, and cleared along with the session when removed or replaced. The pre-login theme sits
 * in a static field shared by every instance, while favorite organizations belong to each
 * instance.
 */
package com.brivitra.patientengagement.authentication;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.activities.TwoFactorAuthenticationActivity;
import com.brivitra.patientengagement.authentication.activities.TwoFactorEnrollmentActivity;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorOnboardingFragment;
import com.brivitra.patientengagement.authentication.fragments.VerifyInfoFragment;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.login.utilities.ILoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.authentication.login.utilities.LoginWebServiceAPI;
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.authentication.models.GetRestrictedAccessTokenResponse;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessPatientContext;
import com.brivitra.patientengagement.authentication.models.RestrictedAccessToken;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession;
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenStore;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Defines interactions with the Authentication Component
 */

public class AuthenticationComponentAPI implements IAuthenticationComponentAPI {

    /**
     * Mode value given to the web-view arguments in the token-based opt-in overload, where it is
     * paired with a single parameter carrying the access token.
     */
    private static final String EpicHttpMode = "handleepichttp";

    /**
     * Favorites for this instance only; it stays null until setFavoritedOrgs is called, and the
     * getter hides that null behind an empty list.
     */
    private List<IPhonebookEntry> _favoriteOrgs;

    /**
     * Static, so a theme stored through setCurrentPreLoginTheme is seen by every instance's
     * getCurrentPreLoginTheme until it is replaced; null until first set.
     */
    private static IPETheme currentPreLoginTheme;

    /**
     * Get a fragment for the opt-in/opt-out screens for a user with two factor information.
     * @param userContext is the context representing a logged in user
     * @param twoFactorInformation is the information of a user
     * @return a fragment configured to display either the opt-in form or the fragment to confirm the opt-out
     */
    @Override
    public Fragment getFragmentForTwoFactorOptIn(UserContext userContext, ITwoFactorInformation twoFactorInformation) {
        // Only the concrete TwoFactorInformation can be passed to the fragment, so any other
        // implementation, or null, yields a null fragment that the caller must handle.
        if(!(twoFactorInformation instanceof TwoFactorInformation)) {
            return null;
        }
        // The workflow is the opposite of the current state: a user already opted in gets OPT_OUT,
        // and anyone else gets OPT_IN.
        TwoFactorWorkflow workflow = twoFactorInformation.isOptedIn() ? TwoFactorWorkflow.OPT_OUT : TwoFactorWorkflow.OPT_IN;
        return VerifyInfoFragment.newInstance(userContext, (TwoFactorInformation)twoFactorInformation, workflow);
    }

    /**
     * Web-based alternative to the overload above: the opt-in screen is a web view built from the
     * supplied access token rather than a native fragment.
     */
    @Override
    public Fragment getFragmentForTwoFactorOptIn(@NonNull UserContext context, String accessToken) {
        // Stays null when the logged-in user has no patient, in which case the web view is built
        // with only the user context.
        PatientContext patientContext = null;
        if (context.getUser() != null && context.getUser().getPatient() != null) {
            IPEPatient patient = context.getUser().getPatient();
            IPEUser user = context.getUser();
            IPEOrganization organization = context.getOrganization();
            patientContext = ContextProvider.getInstance().createPatientContext(organization, user, patient);
        }

        // The access token is sent as the only parameter in the web-view arguments, wrapped in a
        // singleton list.
        Parameter tokenParameter = new Parameter("epichttp", accessToken);
        return MyChartWebViewFragment.newInstance(new MyChartWebArgs(context, patientContext, EpicHttpMode, Collections.singletonList(tokenParameter)), new MyChartWebCompletionListener(), null, MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    /**
     * Reads the identifier of the first user in the current organization context and returns null
     * when there is no context, no users, or a null first entry. Used to detect a user switch
     * while a request is in flight.
     */
    private String getCurrentUserId() {
        OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
        if(orgContext != null && orgContext.getUsers() != null && !orgContext.getUsers().isEmpty()) {
            IPEUser user = (IPEUser)orgContext.getUsers().get(0);
            if(user != null) {
                return user.getIdentifier();
            }
        }
        return null;
    }

    /**
     * Get user access information from the hosting application.
     *
     * @param context The context.
     */
    public void getCurrentFeatureAccessInformation(Context context) {
        // All three collaborators must be registered. If any is missing the method returns without
        // a request, and because there is no callback the caller gets no signal.
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        IAuthenticationComponentHostingApplication hostingApp = IAuthenticationComponentHostingApplication.getInstance();
        if (myChartRefComponentAPI == null || applicationComponentAPI == null || hostingApp == null) {
            //do nothing, features won't load
            return;
        }

        // Requires a logged-in user and an organization; the first user in the list is the one
        // whose accesses are loaded.
        OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
        if (orgContext == null || orgContext.getUsers() == null || orgContext.getUsers().isEmpty()
                || orgContext.getOrganization() == null) {
            //no logged in user, do nothing
            return;
        }
        UserContext userContext = ContextProvider.getInstance().createUserContext(orgContext.getOrganization(),
                (IPEUser) orgContext.getUsers().get(0));
        if (userContext == null) {
            // incomplete info, so we can't load features
            return;
        }

        // Skip the request entirely when the organization does not offer patient access updates.
        if (!orgContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES)) {
            //this feature is not supported
            return;
        }

        ILoginWebServiceAPI loginWebService = GeneratedLoginWebServiceAPI.getApi();
        // The third argument follows whether the organization supports remote proxy access.
        // getFullFeatureAccessInformation differs: it always passes false to this request and
        // switches to the fully featured request when proxy access is on.
        IWebService<GetPatientAccessesResponse> request = loginWebService.getPatientAccesses(userContext, true,
                orgContext.getOrganization().isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS));
        // Only success is handled. No error listener is set, so a failed request leaves the
        // hosting application untouched, and the result is handed over without checking whether
        // the user changed in the meantime.
        request.setCompleteListener(result -> {
            hostingApp.onPatientsUpdated(result, context);
        }).run();

    }

    /**
     * Update all feature info
     * @param context context
     * @param callback callback
     */
    @Override
    public void getFullFeatureAccessInformation(@NonNull Context context, @Nullable Consumer<Boolean> callback) {
        // Same gating as getCurrentFeatureAccessInformation plus a passcode check; every early
        // exit reports false to the callback when one is given, before any request is made.
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        IAuthenticationComponentHostingApplication hostingApp = IAuthenticationComponentHostingApplication.getInstance();
        if (myChartRefComponentAPI == null || applicationComponentAPI == null || hostingApp == null) {
            // do nothing, features won't load
            if (callback != null) {
                callback.accept(false);
            }
            return;
        }

        OrganizationContext orgContext = ContextProvider.getInstance().getOrganizationContext();
        if (orgContext == null || orgContext.getUsers() == null || orgContext.getUsers().isEmpty()
                || orgContext.getOrganization() == null) { // no logged in user, so we won't do anything
            if (callback != null) {
                callback.accept(false);
            }
            return;
        }
        UserContext userContext = ContextProvider.getInstance().createUserContext(orgContext.getOrganization(),
                (IPEUser) orgContext.getUsers().get(0));
        if (userContext == null) {
            // information is incomplete, so we won't do anything
            if (callback != null) {
                callback.accept(false);
            }
            return;
        }

        if (!orgContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES)) {
            // this feature is not supported
            if (callback != null) {
                callback.accept(false);
            }
            return;
        }

        // Feature data is loaded only once the reference component reports that a passcode is set
        // on this device.
        if (!myChartRefComponentAPI.isPasscodeSet(context)) {
            // passcode is not set
            if (callback != null) {
                callback.accept(false);
            }
            return;
        }

        // Records who the request is for. A null user gets a fallback string, and the later check
        // uses a different fallback, so a missing identifier before or after the call never
        // matches and the result is dropped. Example: user "A" before and "A" after passes; "A"
        // before and "B" after returns silently without calling the callback.
        String preServiceUserId = userContext.getUser() == null ? "preServiceUserId" : userContext.getUser().getIdentifier();
        boolean isFullyFeaturedProxy = orgContext.getOrganization().isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS);

        ILoginWebServiceAPI loginWebService = GeneratedLoginWebServiceAPI.getApi();
        // With remote proxy access the fully featured request is used; otherwise the basic request
        // asks for accesses with the proxy flag off.
        IWebService<GetPatientAccessesResponse> request = isFullyFeaturedProxy
                ? loginWebService.getFullyFeaturedPatientAccesses(userContext)
                : loginWebService.getPatientAccesses(userContext, true, false);
        // If the same user is still current, the patients go to the host and all features are
        // marked done before the callback receives true.
        request.setCompleteListener(result -> {
            // after web-service call, the user might have switched to a different user, which would make any results irrelevant
            String postServiceUserId = getCurrentUserId();
            if (!Objects.equals(preServiceUserId, postServiceUserId == null ? "postServiceUserId" : postServiceUserId)) {
                return;
            }

            hostingApp.onPatientsUpdated(result, context);
            hostingApp.setAllFeaturesAsDone();
            if (callback != null) {
                callback.accept(true);
            }
        }).setErrorListener(error -> {
            // Same user-switch check as on success, so a failure for a user who is no longer
            // current neither marks features done nor notifies the callback.
            String postServiceUserId = getCurrentUserId();
            if (!Objects.equals(preServiceUserId, postServiceUserId == null ? "postServiceUserId" : postServiceUserId)) {
                return;
            }

            // Only the fully featured path marks features done on failure; the basic path leaves
            // feature state as it was and just reports false.
            if (isFullyFeaturedProxy) {
                hostingApp.setAllFeaturesAsDone();
            }

            if (callback != null) {
                callback.accept(false);
            }
        }).run();
    }

    /**
     * Retrieves an intent for the two factor code opt-in and send and enter info, and enter code workflows
     *
     * @param context is the calling activity's context
     * @param twoFactorInformation is the information of a user
     * @return an intent configured to display either the send & enter code or enter code screen
     */
    @Override
    public Intent getIntentForTwoFactorAuthentication(Context context, UserContext userContext, ITwoFactorInformation twoFactorInformation) {
        // Non-concrete or null information returns a null intent instead of building the activity
        // intent.
        if(!(twoFactorInformation instanceof TwoFactorInformation)) {
            return null;
        }
        return TwoFactorAuthenticationActivity.createIntent(context, userContext, ((TwoFactorInformation)twoFactorInformation));
    }

    /**
     * Same type rule as the authentication intent: only a concrete TwoFactorInformation produces
     * an enrollment intent, and anything else gives null.
     */
    @Override
    public Intent getIntentForTwoFactorEnrollment(Context context, UserContext userContext, ITwoFactorInformation twoFactorInformation) {
        if(!(twoFactorInformation instanceof TwoFactorInformation)) {
            return null;
        }
        return TwoFactorEnrollmentActivity.createIntent(context, userContext,((TwoFactorInformation)twoFactorInformation));
    }

    /**
     * Decided by the organization's feature flag alone; the user context and its organization must
     * be non-null.
     */
    @Override
    public boolean supportsTwoFactorOptIn(UserContext userContext){
        return userContext.getOrganization().isFeatureAvailable(SupportedFeature.TWO_FACTOR_OPT_IN);
    }

    /**
     * Retrieves a fragment for the two factor opt-in workflow
     *
     * @param userContext is the context representing a logged in user
     * @param twoFactorInformation is the information of a user
     * @return a fragment configured to display the opt-in onboarding
     */
    @Override
    public Fragment getFragmentForTwoFactorOnboarding(UserContext userContext, ITwoFactorInformation twoFactorInformation) {
        // Unlike the opt-in methods, an unsupported information object does not stop the call: the
        // onboarding fragment is still created, with null information and the OPT_IN workflow.
        TwoFactorInformation info = null;
        if(twoFactorInformation instanceof TwoFactorInformation){
            info = (TwoFactorInformation)twoFactorInformation;
        }
        return TwoFactorOnboardingFragment.newInstance(userContext, TwoFactorWorkflow.OPT_IN, info);
    }

    /**
     * Loads two factor information for a given user
     *
     * @param userContext is the context representing a logged in user
     * @param onWebServiceCompleteListener notifies when the two factor information has finished loading
     * @param onWebServiceErrorListener notifies when an error occurs as the request is loading
     */
    @Override
    public void loadTwoFactorInformation(UserContext userContext, OnWebServiceCompleteListener<ITwoFactorInformation> onWebServiceCompleteListener, OnWebServiceErrorListener onWebServiceErrorListener){
        // The request type is raw, so the typed complete listener is attached unchecked. The
        // boolean is fixed to false and the workflow to UNKNOWN, and both caller listeners are
        // attached before run.
        IWebService request = TwoFactorWebServiceProvider.getInstance().createGetInfoRequest(userContext, false, TwoFactorWorkflow.UNKNOWN);
        request.setCompleteListener(onWebServiceCompleteListener);
        request.setErrorListener(onWebServiceErrorListener);
        request.run();
    }

    /**
     * Check if biometric is available
     *
     * @param context context
     * @return True if biometric is available, otherwise false
     */
    @Override
    public boolean isBiometricAvailable(@NonNull Context context) {
        return BiometricUtils.isBiometricAvailable(context);
    }

    /**
     * Clear the current restricted access session
     *
     */
    @Override
    public void clearCurrentRestrictedAccessSession() {
        // Acts on the shared session singleton, which loginWithRestrictedAccessToken also reads to
        // decide whether a new login is needed.
        RestrictedAccessSession.getInstance().clear();
    }

    /**
     * Check if there is a restricted access session
     * @return true if there is a restricted access patient context, otherwise false
     */
    @Override
    public boolean hasCurrentRestrictedAccessSession() {
        // A session counts as present exactly when the singleton holds a patient context; an
        // organization or theme on its own does not count.
        return RestrictedAccessSession.getInstance().getPatientContext() != null;
    }

    /**
     * Get user saml token
     * @return saml token string
     */
    @Override
    public String getSamlToken () {
        return SamlSessionManager.getSamlToken();
    }

    /**
     * Get the current pre login theme or null
     * @return IPETheme or null
     */
    @Override
    public IPETheme getCurrentPreLoginTheme() {
        // Reads the static field, so the value is whatever any caller last stored through the
        // static setter.
        return currentPreLoginTheme;
    }

    /**
     * Sets the current pre login theme
     * @param theme IPETheme
     */
    public static void setCurrentPreLoginTheme(IPETheme theme) {
        currentPreLoginTheme = theme;
    }

    @Override
    public void setFavoritedOrgs(List<IPhonebookEntry> favorites) {
        // Stores the caller's list itself, not a copy, so later changes to that list show through
        // getFavoritedOrgs.
        _favoriteOrgs = favorites;
    }

    @Override
    public List<IPhonebookEntry> getFavoritedOrgs() {
        // While nothing is stored, a new empty list is returned, so adding to it has no effect on
        // this object; once a list is set, that list itself is returned.
        return _favoriteOrgs == null ? new ArrayList<>() : _favoriteOrgs;
    }

    // builds an org-select deeplink for the given org and hands it to the deeplink manager
    @Override
    public void executeOrgSelectDeeplink(Context context, String orgId) {
        // Example: orgId "123" yields the prefix, the org-select feature string, then "?", the org
        // id parameter name and "=123"; the id is concatenated directly.
        String urlString = PreloginDeeplinkManager.EpicHttpPrefix + DeepLinkFeatureIdentifier.ORG_SELECT.getFeatureString()
                + "?" + PreloginDeeplinkManager.OrgIdParameter + "=" + orgId;
        // The deeplink manager receives the built URL with a null second argument and handles it
        // from there.
        PreloginDeeplinkManager.handleDeeplink(context, null, urlString);
    }

    @Override
    public void createRestrictedAccessToken(Context context, UserContext userContext, RestrictedAccessTokenType type,
                                            String username, ICreateRestrictedAccessTokenListener listener) {
        // Every failure path ends in onCreateError: a null message when inputs or response data
        // are missing, and the exception or error message otherwise. onSuccess is called only
        // after the token is saved.
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (context == null || applicationComponentAPI == null || userContext == null
                || userContext.getOrganization() == null) {
            listener.onCreateError(null);
            return;
        }

        // The organization id is read before the request so that it can be saved next to the token
        // when the response arrives.
        String orgId = userContext.getOrganization().getIdentifier();
        // The request carries the app's display name, the token type's value and the app id.
        IWebService<GetRestrictedAccessTokenResponse> request = TwoFactorWebServiceProvider.getInstance()
                .createGetRestrictedAccessTokenRequest(userContext,
                applicationComponentAPI.getDisplayName(), type.getValue(), applicationComponentAPI.getAppId());
        request.setCompleteListener(result -> {
            // A response without a token or a user id counts as a failure; the user id is checked
            // here but not saved.
            if (result == null || result.getToken() == null || result.getUserId() == null) {
                listener.onCreateError(null);
                return;
            }
            // The reference component is only checked for presence; without it the token is not
            // saved and an error is reported.
            IMyChartRefComponentAPI refComponentAPI = ComponentAPIProvider.getInstance()
                    .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (refComponentAPI == null) {
                listener.onCreateError(null);
                return;
            }
            // Saving can throw, and the exception message then goes to the listener, so onSuccess
            // is reached only when the store call returns normally.
            try {
                RestrictedAccessTokenStore.saveToken(context, type, result.getToken(), username, orgId);
                listener.onSuccess();
            } catch (Exception e) {
                listener.onCreateError(e.getMessage());
            }
        }).setErrorListener(error -> {
            // Network or server errors pass their message through unchanged.
            listener.onCreateError(error.getMessage());
        }).run();
    }

    @Override
    public IRestrictedAccessToken getRestrictedAccessToken(RestrictedAccessTokenType type) {
        return RestrictedAccessTokenStore.getToken(type);
    }

    @Override
    public boolean hasRestrictedAccessToken(RestrictedAccessTokenType type, String orgId) {
        return RestrictedAccessTokenStore.hasValidToken(type, orgId);
    }

    @Override
    public IPEOrganization getCurrentRestrictedAccessOrganization() {
        return RestrictedAccessSession.getInstance().getOrganization();
    }

    @Override
    public void loginWithRestrictedAccessToken(Context context, RestrictedAccessTokenType type,
                                               IPhonebookEntry phonebookEntry,
                                               IPETheme theme, IRestrictedAccessTokenLoginListener listener) {
        // Login needs a stored token that has values and whose organization matches the selected
        // phonebook entry; a missing token or an org mismatch fails at once with a null message.
        RestrictedAccessToken accessToken = RestrictedAccessTokenStore.getToken(type);
        if (accessToken == null || !accessToken.hasValues()
                || !StringUtils.equalsNullSafe(accessToken.getOrgId(), phonebookEntry.getOrgId())) {
            listener.onLoginFailed(null);
            return;
        }
        // The given theme is set immediately, and loadThemeAsync may replace it later when the
        // host finishes loading the server theme.
        RestrictedAccessSession.getInstance().setTheme(theme);
        loadThemeAsync(phonebookEntry);

        // An existing session is reused unless its user is missing or has timed out; only then is
        // a device-token login performed.
        RestrictedAccessPatientContext patientContext = RestrictedAccessSession.getInstance().getPatientContext();
        if (patientContext == null || patientContext.getUser() == null || patientContext.getUser().isTimeout()) {
            // Logs in with the stored username and token as a DEVICE_TOKEN request.
            LoginRequest request = new LoginRequest(phonebookEntry, accessToken.getUsername(), accessToken.getToken(),
                    LoginRequest.AuthType.DEVICE_TOKEN, false);
            LoginWebServiceAPI.getApi().performLogin(request, result -> {
                // The server status is mapped to a result code, and only SUCCESS fills the session
                // from the response and returns the new patient context.
                LoginResultCode resultCode = LoginResultCode.getCodeForStatus(result.getStatus());
                switch (resultCode) {
                    case SUCCESS:
                        listener.onLoginSucceeded(RestrictedAccessSession.getInstance().populate(result, phonebookEntry));
                        break;
                    // These account-state failures clear the stored token and share one message,
                    // so later attempts fail at the token check until a new token is created.
                    case USERNAME_PASSWORD_FAILED:
                    case LOGIN_INACTIVE:
                    case LOGIN_DELETED:
                    case LOGIN_EXPIRED:
                    case PROXY_ONLY:
                    case MAX_ATTEMPTS_EXCEEDED:
                    case MAX_PASSWORD_EXCEEDED_CAN_RESET:
                    case MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET:
                        RestrictedAccessTokenStore.clearToken(type);
                        listener.onLoginFailed(context.getString(R.string.wp_rat_covid_login_error_account_inactive));
                        break;
                    // An expired password keeps the token, unlike the cases around it, so a later
                    // attempt can still use it.
                    case PASSWORD_EXPIRED:
                        listener.onLoginFailed(context.getString(R.string.wp_rat_covid_login_error_secondary_login_password_expired));
                        break;
                    // A changed password and an invalid auth token both clear the token, each with
                    // its own message.
                    case SECONDARY_LOGIN_PASSWORD_CHANGED:
                        RestrictedAccessTokenStore.clearToken(type);
                        listener.onLoginFailed(context.getString(R.string.wp_rat_covid_login_error_secondary_login_password_changed));
                        break;
                    case SECONDARY_LOGIN_INVALID_AUTH_TOKEN:
                        RestrictedAccessTokenStore.clearToken(type);
                        listener.onLoginFailed(context.getString(R.string.wp_rat_covid_login_error_secondary_login));
                        break;
                    // Any other code gets the general error message and leaves the stored token in
                    // place.
                    default:
                        listener.onLoginFailed(context.getString(R.string.wp_rat_covid_login_error_general));
                        break;
                }
            }, error -> {
                // Transport errors keep the token and report the generic server error.
                listener.onLoginFailed(context.getString(R.string.wp_generic_failed_servererror));
            }).run();
        } else {
            // No network call on this path: the cached patient context is returned synchronously.
            listener.onLoginSucceeded(patientContext);
        }
    }

    /**
     * Asks the host to load the server theme for the entry in the app's preferred locale and
     * stores it in the session when it arrives. If any collaborator is missing it returns quietly,
     * leaving the theme the caller set.
     */
    private void loadThemeAsync(IPhonebookEntry phonebookEntry) {
        IMyChartRefComponentAPI refComponentAPI = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        IAuthenticationComponentHostingApplication hostingApp = IAuthenticationComponentHostingApplication.getInstance();
        // applicationComponentAPI is used below, so it is part of this null check.
        if (refComponentAPI == null || applicationComponentAPI == null || hostingApp == null) {
            return;
        }

        IAuthenticationComponentHostingApplication.IThemeListener listener
                = new IAuthenticationComponentHostingApplication.IThemeListener() {
            @Override
            public void onThemeLoaded(IPETheme theme) {
                RestrictedAccessSession.getInstance().setTheme(theme);
            }

            // A failed load changes nothing, so the session keeps the theme that was set before
            // loading began.
            @Override
            public void onThemeFailed() {

            }
        };

        // The theme is preloaded only when the phonebook entry has a website branding URL.
        boolean preload = phonebookEntry.getWebsiteBrandingUrl() != null;
        // The locale's command code goes to the host together with the preload choice.
        String localeCode = applicationComponentAPI.getPreferredLocale().getCommandCode();
        hostingApp.loadThemeForServer(phonebookEntry, preload, localeCode, listener);
    }

    /**
     * Replaces the stored token. The old token and the session are cleared locally, the server is
     * asked to remove the token, and a new one is created only after the server answers with
     * success. A missing app component, user context or stored token counts as nothing to do and
     * reports success.
     */
    @Override
    public void recreateRestrictedAccessTokenIfNeeded(Context context, UserContext userContext, RestrictedAccessTokenType type, String username,
                                                      ICreateRestrictedAccessTokenListener listener) {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI == null || userContext == null) {
            listener.onSuccess();
            return;
        }

        RestrictedAccessToken existingToken = RestrictedAccessTokenStore.getToken(type);
        if (existingToken == null || StringUtils.isBlank(existingToken.getToken())) {
            listener.onSuccess();
            return;
        }

        // The removal request takes a list; here it holds only the one stored token.
        List<String> tokens = new ArrayList<>();
        tokens.add(existingToken.getToken());
        // Local state is cleared before the request runs, so if the server returns an error the
        // device is left without a token and the listener gets onCreateError.
        RestrictedAccessTokenStore.clearToken(type);
        RestrictedAccessSession.getInstance().clear();

        IWebService request = TwoFactorWebServiceProvider.getInstance().createRemoveRestrictedAccessTokensRequest(userContext,
                applicationComponentAPI.getEnvironmentName(), tokens, type.getValue());
        // Chaining into createRestrictedAccessToken means that on success the listener hears back
        // once, from the creation step.
        request.setCompleteListener(result -> {
            createRestrictedAccessToken(context, userContext, type, username, listener);
        }).setErrorListener(error -> listener.onCreateError(error.getMessage()))
                .run();
    }

    @Override
    public void removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType type) {
        // Nothing is cleared unless the store reports a valid token of this type for a null org
        // id.
        if (!hasRestrictedAccessToken(type, null)) {
            return;
        }
        // Token and session are cleared together, in the same order as in
        // recreateRestrictedAccessTokenIfNeeded.
        RestrictedAccessTokenStore.clearToken(type);
        RestrictedAccessSession.getInstance().clear();
    }

    @Override
    public void removeRestrictedAccessTokenFromDeviceAndServer(RestrictedAccessTokenType type, UserContext userContext) {
        // Without the app component, a user context or a stored token, nothing is removed, not
        // even locally.
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI == null || userContext == null) {
            return;
        }

        RestrictedAccessToken existingToken = RestrictedAccessTokenStore.getToken(type);
        if (existingToken == null || StringUtils.isBlank(existingToken.getToken())) {
            return;
        }

        List<String> tokens = new ArrayList<>();
        tokens.add(existingToken.getToken());

        IWebService request = TwoFactorWebServiceProvider.getInstance().createRemoveRestrictedAccessTokensRequest(userContext,
                applicationComponentAPI.getEnvironmentName(), tokens, type.getValue());
        // No listeners are attached and the request is not awaited: the device copy is removed
        // right after the request starts, whatever the server answers.
        request.run();
        removeRestrictedAccessTokenFromDevice(type);
    }

    @Override
    public FeatureLoadStatus getFeatureLoadStatusForPatient(String patientId) {
        // Without a hosting application the status is UNKNOWN; otherwise the host reports the
        // status for the given patient id.
        IAuthenticationComponentHostingApplication hostingApp = IAuthenticationComponentHostingApplication.getInstance();
        if (hostingApp == null) {
            return FeatureLoadStatus.UNKNOWN;
        }

        return hostingApp.getFeatureLoadStatusForPatient(patientId);
    }
}
