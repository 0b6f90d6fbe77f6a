/*
 * Implements many component interfaces in one object, so other modules reach the app's session,
 * device storage, locale, phonebook and preference helpers through it. The class has no fields:
 * all shared state lives in static holders such as Session, ThisDevice, AppPreferences and the
 * phonebook cache, so each result depends on what login and setup have already stored there.
 * Access checks read a patient or user context and return a ComponentAccessResult, and several
 * intent builders run the matching check first and return null unless it allows access. Web pages
 * are built in two steps: buildWebArgs resolves the user and patient contexts, then
 * buildWebViewBundle or the web view fragment's newInstance wraps those arguments. Many later
 * members only forward to another member of this class or make a single helper call.
 */
package epic.mychart.android.library.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IBillingComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IHealthSummaryBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.INativeMessagesComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.locales.LocaleSettings;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.permissions.IOnProminentDisclosuresCompleted;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import com.brivitra.patientengagement.core.utilities.tooltips.ToolTipManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AddDeviceResponse;
import epic.mychart.android.library.accountsettings.DeviceRegistrationUtil;
import epic.mychart.android.library.accountsettings.PasswordChangeActivity;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.api.classes.WPAPIActivity;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.listeners.IWPProminentDisclosureListener;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.billing.BillingWebLinkHandler;
import epic.mychart.android.library.community.CommunityStatusManager;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.customobjects.AvatarDrawable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.BrandingLoader;
import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.healthadvisories.HealthAdvisoryMarkCompleteActivity;
import epic.mychart.android.library.healthlinks.GoogleFitSyncJobManager;
import epic.mychart.android.library.healthsummary.HealthIssuesFragment;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.locales.LanguagePickerFragment;
import epic.mychart.android.library.medications.MedicationsFragment;
import epic.mychart.android.library.medications.MedicationsWebManager;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.passcode.PasscodeSettingActivity;
import epic.mychart.android.library.preferences.PreferencesFragmentActivity;
import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity;
import epic.mychart.android.library.prelogin.PreferredProvidersActivity;
import epic.mychart.android.library.prelogin.PreloginActions;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity;
import epic.mychart.android.library.prelogin.phonebook.PhonebookCache;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.springboard.ProviderDetailView;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.timer.SessionIdleTimer;
import epic.mychart.android.library.todo.PatientAssignedQuestionnaireWebViewActivity;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javax.crypto.Cipher;

/**
 * Holds no instance state, so any two instances behave the same; every answer comes from the
 * static session, device and preference holders the methods call.
 */
public class MyChartRefComponentAPI implements IMyChartRefComponentAPI, IQuestionnairesBridgingComponentAPI, IAppointmentComponentAPI, IHealthSummaryBridgingComponentAPI,
    ITestResultDetailComponentAPI, IMedicationsBridgingComponentAPI, IH2GManageMyAccountComponentAPI, IApplicationComponentAPI, IH2GOrgPopupComponentAPI,
    INativeMessagesComponentAPI, IBillingComponentAPI, IAuthenticationComponentHostingApplication {

    /**
     * Packs the web arguments, a title and the manager to use into a bundle under the web view
     * fragment's string keys. A BILLING_ACCOUNTS_LIST feature type gets a BillingWebLinkHandler,
     * and every other type gets the base manager.
     */
    private Bundle buildWebViewBundle(String title, MyChartWebArgs args, BaseFeatureType featureType) {
        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", args);
        fragmentBundle.putString("MyChartWebViewFragment.KEY_TITLE", title);

        // Use custom web view manager for billing.
        MyChartWebViewFragmentManager webViewFragmentManager = (featureType == BaseFeatureType.BILLING_ACCOUNTS_LIST)
                ? new BillingWebLinkHandler()
                : new MyChartWebViewFragmentManager();

        // The bundle holds the manager's class and its saved-state bundle, not the manager object.
        // A Bundle can store a Class as a Serializable value and a nested Bundle as state.
        fragmentBundle.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", webViewFragmentManager.getClass());
        fragmentBundle.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", webViewFragmentManager.getSavedState());

        // Every bundle built here asks for the close button style and sets the alerts and home
        // page feed refresh flag to true. Callers cannot change either value.
        fragmentBundle.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", MyChartWebViewFragment.ButtonStyle.CLOSE.getValue());
        fragmentBundle.putBoolean("MyChartWebViewFragment.KEY_SHOULD_REFRESH_ALERTS_AND_HOMEPAGE_FEED", true);
        return fragmentBundle;
    }

    /**
     * Returns null when no user context can be built or no server is set in the session. Every
     * bundle builder and fragment getter below passes that null on to its own caller. The fragment
     * getters pass "accounts" or "patientestimates" as extraLinks.
     */
    private MyChartWebArgs buildWebArgs(String extraLinks, PatientContext patientContext, List flags) {
        ContextProvider contextProvider = ContextProvider.getInstance();
        UserContext uc = contextProvider.createUserContext(Session.getServer(), Session.getAuthenticateResponse());
        if (uc == null || Session.getServer() == null) {
            return null;
        }

        //Based on HOME_PAGE support in the current server, use the user Context or the patient context
        MyChartWebArgs args;
        // The patient context is dropped only when the server lacks HOME_PAGE and the session is
        // the user's own account. Example: no HOME_PAGE on a self account gives args with a null
        // patient. With HOME_PAGE, a null patientContext argument falls back to the session's
        // current patient context.
        if (!Session.getServer().isFeatureAvailable(SupportedFeature.HOME_PAGE) && Session.isSelfAccount()) {
            args = new MyChartWebArgs(uc, null, extraLinks, flags);
        } else {
            if (patientContext != null) {
                args = new MyChartWebArgs(uc, patientContext, extraLinks, flags);
            } else {
                args = new MyChartWebArgs(uc, Session.getPatientContext(), extraLinks, flags);
            }
        }

        return args;
    }

    /**
     * Maps the listener's single declined flag onto the callback's two methods: true calls
     * onDeclined and false calls onAccepted.
     */
    private static void notifyProminentDisclosureResult(IOnProminentDisclosuresCompleted callback, boolean declined) {
        if (declined) {
            callback.onDeclined();
        } else {
            callback.onAccepted();
        }
    }

    private static void notifyPhonebookEntriesLoaded(OnWebServiceCompleteListener listener, LoadPhonebookEntriesResponse response) {
        // A failed load hands on null, which the callers take as no entries.
        listener.onWebServiceComplete(response == null ? null : response.getPhonebookEntries());
    }

    private static void removeFavoritedOrg(Context context, IAuthenticationComponentAPI.IPhonebookEntry org) {
        SecondaryLoginUtil.clearOrgSecondaryLoginState(context, org.getOrgId());
    }

    /**
     * Clears the secondary login state of each favorited org the authentication API reports, one
     * org id at a time. showOnboarding uses this only when that API is registered.
     */
    private static void removeAllFavoritedOrgs(Context context, IAuthenticationComponentAPI authApi) {
        List<IAuthenticationComponentAPI.IPhonebookEntry> favoritedOrgs = authApi.getFavoritedOrgs();
        favoritedOrgs.forEach(org -> removeFavoritedOrg(context, org));
    }

    /**
     * Predicate for notifyOrgChange, which counts the favorited entries whose org id equals the id
     * being removed.
     */
    private static boolean matchesOrgId(String orgId, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        return StringUtils.areEqual(phonebookEntry.getOrgId(), orgId);
    }

    /**
     * Adapter with the shape of a dialog click listener. The dialog and the button index are
     * ignored, and the camera org-selection flow opens from the captured context.
     */
    private static void openOrgSelection(final Context context, DialogInterface dialogInterface, int i) {
        OrgSelectionActivity.openCamera(context);
    }

    /**
     * Adapter for the cancel button. It dismisses the fragment that owns the dialog and ignores
     * the click's arguments.
     */
    private static void dismissDialog(final AlertUtil.AlertDialogFragment dialog, DialogInterface dialogInterface,
            int i) {
        dialog.dismiss();
    }

    /**
     * The launch methods below check for a password recovery URL before calling this. The method
     * itself starts the account management page without any check.
     */
    private void startPasswordRecovery(Context context, WebServer org, IPETheme theme) {
        Intent passwordRecoveryActivity = AccountManagementWebViewActivity.createIntent(context, org, AccountManagementWebViewActivity.AcctManagementType.PasswordRecovery, theme);
        context.startActivity(passwordRecoveryActivity);
    }

    private void startUsernameRecovery(Context context, WebServer org, IPETheme theme) {
        Intent usernameRecoveryActivity = AccountManagementWebViewActivity.createIntent(context, org, AccountManagementWebViewActivity.AcctManagementType.UsernameRecovery, theme);
        context.startActivity(usernameRecoveryActivity);
    }

    /**
     * Matches by account id only; no encrypted identifier is compared.
     */
    public static boolean switchToAccount(Context context, String accountID) {
        return switchToAccountById(context, accountID, null);
    }

    /**
     * Returns false when nobody is logged in or when no account matches. Returns true once
     * Session.switchUser has been called.
     */
    public static boolean switchToAccountById(Context context, String accountId, String encryptedId) {
        AuthenticateResponse response = Session.getAuthenticateResponse();
        if (response == null) {
            return false;
        }

        // Index -1 selects the logged-in user's own context. It is chosen for the literal id "-1",
        // or when the id is the logged-in account's own and that account is not a patient.
        // Example: logged in as non-patient account "A", an accountId of "A" switches to -1
        // without scanning the list.
        if ("-1".equals(accountId) || (response.getAccountId().equals(accountId) && !response.isPatient())) {
            Session.switchUser(context, -1);
            return true;
        }

        // Otherwise the position in the patient access list becomes the switch index. The first
        // entry that matches either the account id or the encrypted identifier wins, and a null
        // argument is skipped in its own comparison. Example: with accesses [B, C] and accountId
        // "C", the session switches to index 1.
        ArrayList<PatientAccess> accesses = Session.getPatientAccesses();
        for (int i = 0; i < accesses.size(); i++) {
            PatientAccess a = accesses.get(i);
            if ((accountId != null && accountId.equals(a.getAccountId())) || (encryptedId != null && encryptedId.equals(a.getEncryptedIdentifier()))) {
                Session.switchUser(context, i);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a debug description of the server locale settings, or a fixed message when
     * LocaleUtil has none loaded.
     */
    @Override
    public String getErrorMessage(Context context, boolean includeLabel) {
        LocaleSettings localeSettings = LocaleUtil.getLocaleSettings();
        return localeSettings != null ? localeSettings.toDebugString(context, includeLabel) : "Server locale settings not available";
    }

    @Override
    public boolean isInitialized() {
        return false;
    }

    /**
     * Branded builds report their own app id; any other build reports the fixed id "2".
     */
    @Override
    public String getAppId() {
        return MyChartManager.isBrandedApp() ? MyChartManager.getAppId() : "2";
    }

    @Override
    public void openAccountSettings(Context context) {
        CommunityStatusManager.refreshIfIdle(context);
    }

    /**
     * A non-blank org id clears the stored login data of that org only. A blank id clears the
     * login data of all orgs.
     */
    @Override
    public void showAlertMessage(Context context, String orgId) {
        if (!StringUtils.isBlank(orgId)) {
            SecondaryLoginUtil.clearOrgLoginData(context, orgId);
        } else {
            SecondaryLoginUtil.clearAllLoginData(context);
        }
    }

    @Override
    public void resetBiometricFailures(String orgId) {
        ThisDevice.resetBiometricFailures(orgId);
    }

    @Override
    public void launchSetupFlow(Context context) {
        // Creates the key pair under the token key alias with the flag false.
        // requestBiometricEnable creates the same pair and also a biometric pair with the flag
        // true.
        KeyStoreCrypto.createKeyPair("MyChart_TokenKey", false);
    }

    /**
     * True only when a prelogin status restricted-access token exists and has values, belongs to
     * the org of the current server, and was issued for the session's username (compared ignoring
     * case). A missing authentication API, token or server gives false.
     */
    @Override
    public boolean isLoginRequired() {
        IAuthenticationComponentAPI authApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if(authApi == null) {
            return false;
        }

        IAuthenticationComponentAPI.IRestrictedAccessToken covidToken = authApi.getRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);

        // Return false if there is no token or if the token has no values
        if (covidToken == null || !covidToken.hasValues()) {
            return false;
        }

        // Return false if the user has not signed into an org
        if (Session.getServer() == null) {
            return false;
        }

        // Return false if the token org does not match current org
        if (!StringUtils.equalsNullSafe(covidToken.getOrgId(), Session.getServer().getOrgId())) {
            return false;
        }

        // Return false if the token username does not match the current username
        return StringUtils.equalsIgnoreCaseNullSafe(covidToken.getUsername(), Session.getPatientUsername());
    }

    /**
     * The title parameter goes into buildWebArgs as the extra-links value. The bundle's visible
     * title is the billing accounts feature name resolved with the context. Returns null under the
     * same conditions as buildWebArgs.
     */
    public Bundle buildBillingAccountsBundle(Context context, String title, PatientContext patientContext, List flags) {
        MyChartWebArgs args = buildWebArgs(title, patientContext, flags);
        if (args == null) {
            return null;
        }

        BaseFeatureType featureType = BaseFeatureType.BILLING_ACCOUNTS_LIST;
        return buildWebViewBundle(featureType.getName(context), args, featureType);
    }

    @Override
    public void resetState() {
        IdleTimeoutManager.startTimer();
    }

    @Override
    public String getAppLabel(Context context) {
        if (context == null) {
            return "";
        }
        return context.getString(R.string.app_name);
    }

    @Override
    public boolean isSessionActive() {
        return MyChartManager.isEpicSubmittedApp();
    }

    /**
     * Chooses whose security points to check, then accepts any one of three account inquiry
     * points. A missing user context, user, organization or server gives NOT_AUTHENTICATED;
     * finding none of the points gives MISSING_SECURITY.
     */
    @Override
    public ComponentAccessResult checkPaymentAccess(PatientContext patientContext) {
        ContextProvider contextProvider = ContextProvider.getInstance();
        UserContext uc = contextProvider.createUserContext(Session.getServer(), Session.getAuthenticateResponse());

        //Check for required information
        if (uc == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        IPEUser user = uc.getUser();
        IPEOrganization org = uc.getOrganization();
        if (user == null || org == null || Session.getServer() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        //Resolve the patient from the passed-in context
        boolean usePatient = true;
        IPEPatient patient = null;
        if (patientContext != null) {
            patient = patientContext.getPatient();
        }

        //If there is no patient, or the server lacks the home page and this is the user's own account, use the user object
        boolean homePage = Session.getServer().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        // The user's points are used instead of the patient's when no patient is given, or when
        // the server lacks HOME_PAGE and the account is the user's own. Example: a patient is
        // given, HOME_PAGE is missing and the account is the user's own, so the user's points are
        // checked.
        if (patient == null || (!homePage && Session.isSelfAccount())) {
            patient = null;
            usePatient = false;
        }

        //Validate security
        //Need one of the following security points
        if (usePatient) {
            if (patient.hasSecurityPoint("ACCOUNTINQUIRY")) {
                return ComponentAccessResult.ACCESS_ALLOWED;
            }
            if (patient.hasSecurityPoint("HBACCOUNTINQUIRY")) {
                return ComponentAccessResult.ACCESS_ALLOWED;
            }
            if (patient.hasSecurityPoint("SBOACCOUNTINQUIRY")) {
                return ComponentAccessResult.ACCESS_ALLOWED;
            }
        } else {
            if (user.hasSecurityPoint("ACCOUNTINQUIRY")) {
                return ComponentAccessResult.ACCESS_ALLOWED;
            }
            if (user.hasSecurityPoint("HBACCOUNTINQUIRY")) {
                return ComponentAccessResult.ACCESS_ALLOWED;
            }
            if (user.hasSecurityPoint("SBOACCOUNTINQUIRY")) {
                return ComponentAccessResult.ACCESS_ALLOWED;
            }
        }

        return ComponentAccessResult.MISSING_SECURITY;
    }

    /**
     * Checks run in this order: authentication, then server support, then security. A server
     * without patient estimates, or without the mobile optimized web app, reports
     * MISSING_SERVER_UPDATE even when PATIENTESTIMATES is also missing.
     */
    @Override
    public ComponentAccessResult checkPatientEstimatesAccess(PatientContext patientContext) {
        ContextProvider contextProvider = ContextProvider.getInstance();
        UserContext uc = contextProvider.createUserContext(Session.getServer(), Session.getAuthenticateResponse());

        //Check for required information
        if (uc == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        IPEUser user = uc.getUser();
        IPEOrganization org = uc.getOrganization();
        if (user == null || org == null || Session.getServer() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        //Validate feature support
        if (!Session.hasFeatures2017(AuthenticateResponse.Available2017Features.PATIENT_ESTIMATES)
                || !LoginTokenHelper.isMobileOptimizedWebAvailable()) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        IPEPatient patient = null;
        if (patientContext != null) {
            patient = patientContext.getPatient();
        }

        //Validate security on the patient, or on the user when the patient can't be used
        boolean homePage = Session.getServer().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        // Makes the same patient-or-user choice as checkPaymentAccess in one condition. The
        // patient is checked when present and either HOME_PAGE exists or the account is not the
        // user's own; otherwise the user is checked.
        if (patient != null && (homePage || !Session.isSelfAccount())) {
            if (!patient.hasSecurityPoint("PATIENTESTIMATES")) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        } else if (!user.hasSecurityPoint("PATIENTESTIMATES")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Needs only a patient context with both a patient and an organization. No security point or
     * server feature is checked.
     */
    public ComponentAccessResult checkQuestionnaireAccess(PatientContext patientContext) {
        //Check for required information
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    public ComponentAccessResult checkAppointmentAccess(PatientContext patientContext) {
        //Check for required information
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // Either APPTDETAILS or PREADMISSION on the patient is enough. The || skips the second
        // lookup once the first one passes.
        boolean hasSecurity = patientContext.getPatient().hasSecurityPoint("APPTDETAILS");
        hasSecurity = hasSecurity || patientContext.getPatient().hasSecurityPoint("PREADMISSION");
        return hasSecurity ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    /**
     * The result comes from the deep link access rules for on-demand video visits; patientContext
     * is not read. Without an authenticate response the result is UNKNOWN_ERROR. Any deep link
     * result other than ACCESS_ALLOWED becomes NOT_AUTHENTICATED.
     */
    public ComponentAccessResult checkVideoVisitAccess(PatientContext patientContext) {
        String deeplink = new WPAPIActivityIdentifier.OnDemandVideoVisit(null).deepLinkUrl();
        if (deeplink == null) {
            deeplink = "";
        }
        if (deeplink == null || Session.getAuthenticateResponse() == null) {
            return ComponentAccessResult.UNKNOWN_ERROR;
        }
        AccessResult accessResult = DeepLinkManager.checkAccess(deeplink, Session.getAuthenticateResponse());
        if (accessResult == AccessResult.ACCESS_ALLOWED) {
            return ComponentAccessResult.ACCESS_ALLOWED;
        }
        return ComponentAccessResult.NOT_AUTHENTICATED;
    }

    @Override
    public ComponentAccessResult getTestResultAccess(PatientContext patientContext, IOrganizationInfo orgInfo) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        // Results from an organization with the Dxr link type are allowed even when the patient
        // lacks LABDETAILS. A null orgInfo counts as not Dxr.
        boolean isHAIK = orgInfo != null && orgInfo.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue();
        boolean hasSecurity = patientContext.getPatient().hasSecurityPoint("LABDETAILS") || isHAIK;
        return hasSecurity ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SECURITY;
    }

    @Override
    public boolean hasPreferencesAccess(Context context) {
        // Read from a branding boolean resource, so the answer depends on the build and not on the
        // user.
        return context.getResources().getBoolean(R.bool.Branding_Enable_App_Preferences);
    }

    @Override
    public void fetchOrgTermsConditions(boolean forceServerCall, IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener listener) {
        PreloginActions.getTermsConditions(forceServerCall, listener);
    }

    @Override
    public AsyncTask startDownloadTask(String authCode, String path) {
        return DeviceRegistrationUtil.savePreferencesReview(authCode, path, null);
    }

    /**
     * Saving works only when the activity is of the cast activity type. For any other activity, no
     * permission is requested and the listener is never called.
     */
    @Override
    public void downloadFileToDevice(FragmentActivity activity, androidx.activity.result.ActivityResultLauncher permissionLauncher, String fileName, String extension, byte[] fileData, boolean skipWarning, final IOnDownloadFileListener listener) {
        if (activity instanceof MyChartActivity) {
            DeviceUtil.requestStoragePermissionAndSave((MyChartActivity)activity, permissionLauncher, fileName, extension, fileData, skipWarning, new DeviceUtil.DownloadCallback() {
                @Override
                public void onCancel() {
                    listener.onStart();
                }

                @Override
                public void onFailure() {
                    listener.onFailure();
                }

                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }
            });
        }
    }

    /**
     * Checks run in this order: the context is present, the patient has HEALTHREMINDERS, then the
     * organization has MARK_HMTOPIC_COMPLETE. Example: a patient without the point gets
     * MISSING_SECURITY even on an organization that also lacks the feature.
     */
    @Override
    public ComponentAccessResult getMyChartRefAccess(PatientContext patientContext) {
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }

        boolean hasSecurity = patientContext.getPatient().hasSecurityPoint("HEALTHREMINDERS");
        if (!hasSecurity) {
            return ComponentAccessResult.MISSING_SECURITY;
        }

        boolean hasFeature = patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MARK_HMTOPIC_COMPLETE);
        if (!hasFeature) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }

        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public boolean isAppLocked() {
        return MyChartManager.isSelfSubmittedApp();
    }

    @Override
    public boolean shouldSkipSplash() {
        return MyChartManager.isBrandedApp();
    }

    @Override
    public PELocale getSupportedLocale() {
        return LocaleUtil.getSupportedLocale();
    }

    @Override
    public UserContext getUserContext() {
        return Session.getUserContext();
    }

    @Override
    public IPETheme getTheme() {
        return DefaultTheme.getInstance();
    }

    @Override
    public void saveLoginCredentials(final String userName, final String password, final boolean alertWarranted) {
        ThisDevice.setValue(userName,password, alertWarranted);
    }

    /**
     * Returns null when the branding resource turns preferences off. Otherwise returns an explicit
     * intent for the preferences activity.
     */
    @Override
    public Intent getPreferencesIntent(Context context) {
        if (!hasPreferencesAccess(context)) {
            return null;
        }
        return new Intent(context, PreferencesFragmentActivity.class);
    }

    /**
     * Returns false when no application object or no host listener exists, and the callback is
     * then never called. Otherwise returns the host listener's own result, and the callback fires
     * once the listener reports its declined flag.
     */
    @Override
    public boolean requestPermissionsWithDisclosure(Context context, String[] permissions,
            IOnProminentDisclosuresCompleted callback) {
        // Null check
        WPAPIApplication application = WPAPIApplication.getApplication();
        if (application == null) {
            return false;
        }

        // Get the listener
        IWPProminentDisclosureListener listener = application.getProminentDisclosureListener();
        if (listener == null) {
            return false;
        }

        // Tell the listener to handle the disclosure
        return listener.handleProminentDisclosure(context, permissions, declined -> notifyProminentDisclosureResult(callback, declined));
    }

    @Override
    public void dismissDownloadWarning() {
        ThisDevice.setDownloadWarningDismissed(true);
    }

    @Override
    public boolean isMedicationsBridgeEnabled() {
        return Session.hasNativeMedications();
    }

    /**
     * True when the device has a stored username that differs from the session's username.
     * Example: stored "user1" with session "user1" gives false, and no stored name also gives
     * false.
     */
    @Override
    public boolean isOnboardingComplete() {
        String currentUsername = ThisDevice.getCurrentUsername();
        return (!TextUtils2.isEmpty(currentUsername) && !TextUtils2.areEqual(Session.getPatientUsername(), currentUsername));
    }

    @Override
    public void clearSession(Context context) {
        Session.clearValues();
        TextViewUtil.onSessionCleared(context);
    }

    @Override
    public void setBiometricsEnabled(boolean enabled) {
        ThisDevice.setBiometricEnabled(enabled);
    }

    @Override
    public boolean isBiometricLoginFeatureAvailable() {
        return SecondaryLoginUtil.isSecondaryLoginSupported();
    }

    @Override
    public boolean isPasscodeLoginFeatureAvailable() {
        return SecondaryLoginUtil.isPasscodeLoginEnabled();
    }

    @Override
    public boolean isWebSessionToolOn() {
        // Reads the first element of the array of enabled flags from ToolTipManager.
        return ToolTipManager.getEnabled()[0];
    }

    @Override
    public boolean isSecondaryLoginFeatureAvailable() {
        return SecondaryLoginUtil.isSecondaryLoginEnabled();
    }

    /**
     * True when a server is set and either secondary login is off, or the app is locked and the
     * server is patient-only. Otherwise the device's flag for showing the secondary login
     * onboarding decides. With no server, only that flag counts.
     */
    @Override
    public boolean isSessionExpired() {
        if (Session.getServer() != null && (!SecondaryLoginUtil.isSecondaryLoginEnabled() || (isAppLocked() && Session.getServer().isPatientOnly()))) {
            return true;
        }
        return ThisDevice.shouldShowSecondaryLoginOnboarding();
    }

    /**
     * True only when a deep link is pending and its current context is PushNotification. A link
     * from any other source, or one with no context, gives false.
     */
    @Override
    public boolean isTermsAccepted() {
        if (!DeepLinkManager.hasPendingLink()) {
            return false;
        }
        DeepLinkContext currentLinkContext = DeepLinkManager.instance.getCurrentContext();
        if (currentLinkContext == null) {
            return false;
        }
        return currentLinkContext == DeepLinkContext.PushNotification;
    }

    @Override
    public boolean isNotificationsPermitted(Context context) {
        return isEULAAccepted(context);
    }

    @Override
    public void logout() {
        IdleTimeoutManager.stopTimer();
    }

    public boolean isPushNotificationsEnabled() {
        return DeviceRegistrationUtil.isPushBrandingSupported();
    }

    @Override
    public String getEnvironmentName() {
        return ThisDevice.getStorageKeyPrefix();
    }

    @Override
    public void loadCustomStrings(Consumer callback) {
        PreloginActions.hasOrganization(callback);
    }

    @Override
    public Intent getCommunityUpdateIntent(PatientContext patientContext, Context context, CommunityUpdateContext updateContext) {
        //Check for required information
        if (patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null) {
            return null;
        }

        // A null updateContext defaults to MANAGEMYACCOUNT. The patient context only gates the
        // call and is not passed to the intent.
        if (updateContext == null) {
            updateContext = CommunityUpdateContext.MANAGEMYACCOUNT;
        }
        return CommunityUtil.createManageAccountsIntent(context, updateContext);
    }

    /**
     * Gated by the HEALTHREMINDERS point and the MARK_HMTOPIC_COMPLETE feature check above, so
     * failing either gives null.
     */
    @Override
    public Intent getSharedRecordIntent(PatientContext patientContext, Context context, String particularUserID, String linkAccountUserName, String errorMessage, String linkType) {
        if (getMyChartRefAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return HealthAdvisoryMarkCompleteActivity.createIntent(context, particularUserID, linkAccountUserName,errorMessage,linkType);
    }

    @Override
    public Intent createDeepLinkIntent(Context context, IDeepLink deepLink) {
        return MyChartManager.getMainActivityIntentInternal(context, deepLink);
    }

    /**
     * Needs a logged-in session; the print helper then decides from the authenticate response.
     */
    @Override
    public boolean isWebPrintEnabled() {
        // Check for a user session
        if (Session.getAuthenticateResponse() == null) {
            return false;
        }
        return PrintUtil.canUseMobilePrinting(Session.getAuthenticateResponse());
    }

    @Override
    public void refreshSession() {
        ThisDevice.incrementNumberOfLogins();
        // Called once the login is complete, its second factor included: from now on the session
        // counts as authenticated (deep links open, the ticket is kept fresh), and its inactivity
        // and ticket timers run again (handleLoginCompleted stopped them just before).
        if (Session.getCurrentUser() != null) {
            Session.getCurrentUser().setTwoFactorVerified(true);
        }
        IdleTimeoutManager.startTimer();
        SessionIdleTimer.startDefaultTimer();
    }

    /**
     * Any exception while reading the custom server setting is printed, and the method then
     * returns true.
     */
    @Override
    public boolean isDeveloperModeEnabled() {
        try {
            return MyChartManager.getMyChartManager().isCustomServerEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean isManageAccountEnabled() {
        return CommunityUtil.isManageExternalAccountsEnabled();
    }

    @Override
    public Application getApplication() {
        return Objects.requireNonNull(MyChartManager.application);
    }

    /**
     * Builds a fresh list on each call, starting with two fixed entries. A third fixed entry is
     * added only when the application API is registered and reports the app as neither locked nor
     * session-active. The device id is added last when it is not blank. Example: with no
     * application API, the list holds just the two fixed entries.
     */
    @Override
    public List getOrgList() {
        List<String> knownOrgs = new ArrayList<>();
        knownOrgs.add("MYCHART");
        knownOrgs.add("MYCHART ANDROID");

        IApplicationComponentAPI appApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appApi != null && !appApi.isAppLocked() && !appApi.isSessionActive()) {
            knownOrgs.add("MYCHART ANDROID MAIN APP ONLY");
        }

        String deviceId = appApi != null ? appApi.getDeviceId() : null;
        if (!StringUtils.isBlank(deviceId)) {
            knownOrgs.add(deviceId);
        }
        return knownOrgs;
    }

    @Override
    public void navigateToPath(Context context, String jsSafePath, boolean isSSOUrl, boolean isWebButton) {
        // Both navigation members pass false for the first two flags. The default variant also
        // passes a null path and false for the SSO and web button flags.
        TextViewUtil.navigateTo(context, false, false, jsSafePath, isSSOUrl, isWebButton);
    }

    @Override
    public void navigateToDefaultPath(Context context) {
        TextViewUtil.navigateTo(context, false, false, null, false, false);
    }

    /**
     * When isManagingMyOwn is true, this returns the user's account id if the session was launched
     * for the user context. Otherwise it returns the account id of the first patient access
     * launched for this context. If none matches, or isManagingMyOwn is false, it returns the
     * device's stored default person for orgName.
     */
    @Override
    public String formatOrgName(String orgName, Boolean isManagingMyOwn) {
        if (isManagingMyOwn) {
            if (Session.getAuthenticateResponse() != null && Session.getAuthenticateResponse().isLaunchedForUserContext()) {
                return Session.getUserAccountId();
            } else {
                ArrayList<PatientAccess> patientAccesses = Session.getPatientAccesses();
                for (PatientAccess patient: patientAccesses) {
                    if (patient.isLaunchedForThisContext()) {
                        return patient.getAccountId();
                    }
                }
            }
        }
        return ThisDevice.getDefaultPerson(orgName);
    }

    @Override
    public boolean hasPatient() {
        return WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.FULLY_AUTHENTICATED;
    }

    @Override
    public boolean isEULAAccepted(Context context) {
        // The EULA counts as accepted without a stored answer only when branding skips it and the
        // app is self-submitted. Otherwise the stored preference decides, and it reads false when
        // it was never set.
        if (context.getResources().getBoolean(R.bool.Branding_New_Login_Page_Skip_EULA) && MyChartManager.isSelfSubmittedApp()) {
            return true;
        } else {
            return AppPreferences.getBooleanOrDefault("Preference_EULAAccepted_01", false);
        }
    }

    @Override
    public boolean isMonthFirstDateFormat() {
        return LocaleUtil.isMonthFirstDateFormat();
    }

    /**
     * Returns true when the location prompt was already marked as shown. It also returns true when
     * the prompt was not marked but coarse or fine location is already granted, and it marks the
     * prompt as shown before returning. It returns false only when the prompt is unmarked and
     * neither permission is granted.
     */
    @Override
    public boolean hasUserViewedLocationOnboarding() {
        Context context = getContext();
        boolean shouldHide = AppPreferences.getBooleanOrDefault("Preference_Show_Location_Prompt", false);
        boolean hasLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!shouldHide && hasLocationPermission) {
            markLocationPromptShown();
            return true;
        } else {
            return AppPreferences.getBooleanOrDefault("Preference_Show_Location_Prompt", false);
        }
    }

    @Override
    public void markLocationPromptShown() {
        AppPreferences.putBoolean("Preference_Show_Location_Prompt", true);
    }

    /**
     * Works like the location check, with one extra early exit. If the permission group lists no
     * notification permissions, or push branding is unsupported, the prompt is marked and true is
     * returned. Otherwise, notifications that are already enabled for the app mark the prompt and
     * count as viewed.
     */
    @Override
    public boolean hasUserViewedNotificationsOnboarding() {
        String[] notificationPermissions = PermissionGroup.NOTIFICATION.getPermissions();
        if (notificationPermissions.length == 0 || !isPushNotificationsEnabled()) {
            markNotificationPromptShown();
            return true;
        }

        boolean shouldHide = AppPreferences.getBooleanOrDefault("Preference_Show_Notification_Prompt", false);
        boolean notificationsEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
        if (!shouldHide && notificationsEnabled) {
            markNotificationPromptShown();
            return true;
        } else {
            return AppPreferences.getBooleanOrDefault("Preference_Show_Notification_Prompt", false);
        }
    }

    /**
     * Passes fixed false and true flags to the data source fragment; only isError varies.
     * showOrgSelection calls this with isError set to true.
     */
    @Override
    public androidx.fragment.app.DialogFragment showOrgPopup(List phoneBookEntries, String prompt, boolean isError) {
        return H2GDataSourceFragment.newInstanceWithFlags(phoneBookEntries, prompt, false, true, isError);
    }

    /**
     * Returns null when test result access is denied, when the patient is missing, or when the
     * detail activity returns no intent. The patient must implement IPEPatientIndex, or the cast
     * throws ClassCastException.
     */
    @Override
    public Intent createTestResultDetailIntent(PatientContext patientContext, EncounterContext encounterContext, Context context, String concatCodeName, String testResultName, IOrganizationInfo orgInfo,
                                               String lastUpdateDate, String titleActivity, boolean logEncounterCsn) {
        // Check to ensure user has access
        if (getTestResultAccess(patientContext, orgInfo) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // Build the intent
        Intent intent;
        // The same Dxr test as in getTestResultAccess; its result is passed to the detail intent.
        boolean isHAIK = orgInfo != null && orgInfo.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue();
        if (patientContext.getPatient() == null)
            return null;

        intent = TestResultDetailActivity.createIntentWithOverride(context, ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex(), concatCodeName, lastUpdateDate, isHAIK);

        if (intent == null) {
            return null;
        }

        // Add some extras
        intent.putExtra("patientContext", patientContext);
        intent.putExtra("encounterContext", encounterContext);
        intent.putExtra("id", concatCodeName);
        // A missing orgInfo is replaced by an empty OrganizationInfo, so every returned intent
        // carries this extra.
        intent.putExtra("fromOrganization", (orgInfo != null ? new OrganizationInfo(orgInfo) : new OrganizationInfo()));
        intent.putExtra("testResultName", testResultName);
        intent.putExtra("activityTitle", titleActivity);
        intent.putExtra("logencountercsn", logEncounterCsn);

        return intent;
    }

    @Override
    public String getBrandingLaunchScheme(Context context) {
        return context.getResources().getString(R.string.Branding_Launch_Scheme);
    }

    @Override
    public PELocale getLocaleForRegion() {
        return LocaleUtil.getSelectedLocale();
    }

    @Override
    public PELocale getOverrideLocale() { return LocaleUtil.getStoredLocaleOverride(); }

    @Override
    public PELocale getDefaultLocale() {
        return LocaleUtil.getPhonebookLocale();
    }

    @Override
    public PELocale getDeviceLocale() {
        return LocaleUtil.getDeviceLocale();
    }

    @Override
    public void fetchWebServiceData(final Context context, final OnWebServiceCompleteListener listener) {
        // Reuses loadPhonebookEntries and unwraps its response. The listener receives only the
        // entry list, or null when the load fails.
        loadPhonebookEntries(context, response -> notifyPhonebookEntriesLoaded(listener, (LoadPhonebookEntriesResponse) response));
    }

    /**
     * Loads through the phonebook cache. On success it reports a LoadPhonebookEntriesResponse, and
     * on failure it reports null.
     */
    @Override
    public void loadPhonebookEntries(Context context, final OnWebServiceCompleteListener listener) {
        PhonebookCache.loadPhonebook(context, new PhonebookCache.PhonebookCallback() {
            @Override
            public void onPhonebookFailed(ServerResponse error) {
                listener.onWebServiceComplete(null);
            }

            @Override
            public void onPhonebookLoaded(ServerList orgList, boolean cacheRefreshed) {
                // The cached servers are copied into a new list before the response is built from
                // it.
                List<IAuthenticationComponentAPI.IPhonebookEntry> orgs = new ArrayList<>(orgList.getServers());
                LoadPhonebookEntriesResponse response = new LoadPhonebookEntriesResponse(orgs, cacheRefreshed);

                // Check to see if we have a custom server
                IAuthenticationComponentAPI.IPhonebookEntry customServerEntry = getCustomServerPhonebookEntry(context);
                if (customServerEntry != null) {
                    orgs.add(customServerEntry);
                }
                listener.onWebServiceComplete(response);
            }
        });
    }

    @Override
    public void loadThemeForServer(IAuthenticationComponentAPI.IPhonebookEntry org, boolean forceRefresh, String key,
            IAuthenticationComponentHostingApplication.IThemeListener listener) {
        BrandingLoader.loadTheme(org, forceRefresh, key, listener);
    }

    @Override
    public IAuthenticationComponentAPI.IPhonebookEntry getCustomServerPhonebookEntry(Context context) {
        // No custom entry exists in branded builds, or when the custom server type is not the web
        // server type. Otherwise each call creates a new entry with fixed labels.
        if(MyChartManager.isBrandedApp() || WebServer.getCustomServerType() != WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER) {
            return null;
        }
        return WebServer.createCustomServer(context, "Custom Server", "Username", "Password");
    }
    
    @Override
    public boolean handleLoginCompleted(Context context) {
        return PreloginActions.resetSessionState(context);
    }

    /**
     * Shows a dialog that offers to scan a code with the camera or to cancel. The context is cast
     * to FragmentActivity to reach its fragment manager, so it must be one.
     */
    @Override
    public void launchOrgSelection(Context context) {
        AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.create(context, getTheme(),
                context.getString(R.string.wp_org_selection_scan_qr_code_title),
                context.getString(R.string.wp_org_selection_scan_qr_code_message_android),
                true);
        alertDialogFragment.setNeutralButton(context.getString(R.string.wp_org_selection_scan_qr_open_camera), (dialog, which) -> openOrgSelection(context, dialog, which));
        alertDialogFragment.setNegativeButton(context.getString(R.string.wp_generic_cancel), (dialog, which) -> dismissDialog(alertDialogFragment, dialog, which));
        alertDialogFragment.show(((FragmentActivity)context).getSupportFragmentManager(), null);
    }

    @Override
    public void pendPostSignupDeepLink(Context context, String deepLinkUrl) {
        PreloginActions.openDeepLink(context, deepLinkUrl);
    }

    @Override
    public void performAsyncLoginTasks(Context context) {
        PreloginActions.loadMenus(context);
    }

    @Override
    public void performLoadingBrandingTasks(Context context) {
        PreloginActions.loadBranding(context);
    }

    @Override
    public String getOrgId(Context context) {
        // requireNonNull throws NullPointerException when WebServer.loadServer finds no saved
        // server.
        return Objects.requireNonNull(WebServer.loadServer(context)).getOrgId();
    }

    @Override
    public boolean isLogoutEnabled() {
        return MyChartManager.shouldEnableLogoutButton();
    }

    @Override
    public Drawable getBrandedBackground() {
        Resources resources = getContext().getResources();
        return ResourcesCompat.getDrawable(resources, R.drawable.branding_splash_background, null);
    }

    @Override
    public int getLoginAttempts() {
        return R.drawable.branding_login_banner;
    }

    @Override
    public Integer getBrandedLogo() {
        return R.drawable.branding_splash_logo;
    }

    @Override
    public void setPreferredOrgId(String orgId) {
        ThisDevice.removeKey(orgId);
    }

    @Override
    public IAuthenticationComponentAPI.FeatureLoadStatus getFeatureLoadStatusForPatient(String accountId) {
        return Session.getFeatureLoadStatus(accountId);
    }

    @Override
    public void onInitialLoginCompleted(Context context,
            com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse response,
            IAuthenticationComponentAPI.IPhonebookEntry org, IAuthenticationComponentAPI.LoginRequest.AuthType authType) {
        Session.onInitialLoginCompleted(context, response, org, authType);
    }

    @Override
    public void onPatientsUpdated(List patientAccesses, Context context) {
        Session.updatePatientAccesses(patientAccesses, context);
    }

    @Override
    public void onPatientsLoaded(List patientAccesses) {
        Session.setPatientAccesses(patientAccesses);
    }

    /**
     * Only phonebook entries that are WebServer instances can start this flow. Any other entry
     * type, or null, gives false, as does a blank recovery URL.
     */
    @Override
    public boolean canLaunchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry org) {
        WebServer server = (org instanceof WebServer ? (WebServer)org : null);
        if (server == null) {
            return false;
        }

        return !StringUtils.isBlank(server.getPasswordRecoveryUrl());
    }

    /**
     * Same rule as the password check, applied to the username recovery URL.
     */
    @Override
    public boolean canLaunchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry org) {
        WebServer server = (org instanceof WebServer ? (WebServer)org : null);
        if (server == null) {
            return false;
        }
        return !StringUtils.isBlank(server.getUsernameRecoveryUrl());
    }

    @Override
    public boolean incrementBiometricFailures(String orgId) {
        return ThisDevice.incrementBiometricFailures(orgId);
    }

    /**
     * Does nothing for a non-WebServer entry or a blank password recovery URL, which matches what
     * canLaunchForgotPasswordWorkflow reports.
     */
    @Override
    public void launchForgotPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry org, IPETheme theme) {
        WebServer server = (org instanceof WebServer ? (WebServer)org : null);
        if (server == null) {
            return;
        }

        if (!StringUtils.isBlank(server.getPasswordRecoveryUrl())) {
            startPasswordRecovery(context, server, theme);
        }
    }

    @Override
    public void launchForgotUsernameWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry org, IPETheme theme) {
        WebServer server = (org instanceof WebServer ? (WebServer) org : null);
        if (server == null) {
            return;
        }

        if (!StringUtils.isBlank(server.getUsernameRecoveryUrl())) {
            startUsernameRecovery(context, server, theme);
        }
    }

    @Override
    public void launchPlayStoreForAppUpdate(Activity activity) {
        TextViewUtil.launchPlayStore(activity);
    }

    @Override
    public boolean canLaunchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry org) {
        WebServer server = (org instanceof WebServer ? (WebServer)org : null);
        if (server == null) {
            return false;
        }
        return !StringUtils.isBlank(server.getPasswordRecoveryUrl());
    }

    /**
     * Only the entry type gates this launch; no recovery URL is checked before the reset page
     * opens.
     */
    @Override
    public void launchResetPasswordWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry org, IPETheme theme) {
        WebServer server = (org instanceof WebServer ? (WebServer)org : null);
        if (server == null) {
            return;
        }
        Intent intent = AccountManagementWebViewActivity.createIntent(context, server, epic.mychart.android.library.prelogin.AccountManagementWebViewActivity.AcctManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded, theme);
        context.startActivity(intent);
    }

    /**
     * The two getDeviceId overloads return different values: this one returns the application key,
     * and the Context overload returns the installation id.
     */
    @Override
    public String getDeviceId() {
        return MyChartManager.getApplicationKey();
    }

    /** This installation's id (see {@link ThisDevice#getDeviceId()}). */
    @Override
    public String getDeviceId(Context context) {
        return ThisDevice.getDeviceId();
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return MyChartManager.getPrivacyPolicyURL();
    }

    /**
     * Needs a WebServer entry with a non-blank signup URL.
     */
    @Override
    public boolean canLaunchSignUpWorkflow(IAuthenticationComponentAPI.IPhonebookEntry org) {
        WebServer server = (org instanceof WebServer ? (WebServer)org : null);
        if (server == null) {
            return false;
        }
        return !StringUtils.isBlank(server.getSignupUrl());
    }

    @Override
    public void setLastUpdateId(String secondaryLoginState) {
        CommunityStatusManager.getInstance().setLastUpdateId(secondaryLoginState);
    }

    @Override
    public void saveOrgPreference(String oldId, String newId) {
        // The person chosen for the user; formatOrgName reads it back with getDefaultPerson.
        ThisDevice.setDefaultPerson(oldId, newId);
    }


    @Override
    public void clearOrgCache() {
        ThisDevice.setNoAlert(Session.getUserAccountId());
    }

    /**
     * Resets the first cached server whose id equals orgId (ignoring case) and clears its login
     * data, unless another favorite shares the id. It also drops the org's prelogin status token
     * and removes the id from the stored server list. A blank id, an uncached phonebook, or no
     * matching server leaves everything unchanged.
     */
    @Override
    public void notifyOrgChange(final Context context, final String orgId) {
        if (StringUtils.isBlank(orgId)) {
            return;
        }

        final ServerList servers = PhonebookCache.getCachedServerInfo();
        if (servers == null) {
            return;
        }

        // The cached servers are read as WebServer instances, and the org id is compared ignoring
        // case.
        for (WebServer org : (ArrayList<WebServer>) servers.getServers()) {
            if (org.getOrgId().equalsIgnoreCase(orgId)) {
                // Clear "Remember my username" and "Remember my org" options
                org.clearSaveUsername();
                org.reset();

                IAuthenticationComponentAPI authApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
                if (authApi != null) {
                    // Clear Secondary login data
                    List<IAuthenticationComponentAPI.IPhonebookEntry> favoritedOrgs = authApi.getFavoritedOrgs();
                    // Counts the favorites with exactly this id. Example: two favorites with the
                    // same id give 2, so their shared login data survives.
                    long sameOrgCount = favoritedOrgs.stream().filter(entry -> matchesOrgId(orgId, entry)).count();

                    // If there was more than one org with the same orgId,
                    // then we don't want to remove the secondary login state
                    if (sameOrgCount <= 1) {
                        SecondaryLoginUtil.clearOrgLoginData(context, orgId);
                        // The background sync job is cancelled only when it is set up for this
                        // org.
                        GoogleFitSyncJobManager googleFitSyncJobManager = new GoogleFitSyncJobManager(context);
                        if (googleFitSyncJobManager.hasOrg(orgId)) {
                            googleFitSyncJobManager.cancelJob();
                        }
                    }

                    // Remove covid token from device
                    IAuthenticationComponentAPI.RestrictedAccessTokenType tokenType = IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus;
                    // The token is removed only when it belongs to the matched server's org. The
                    // removal call itself takes only the token type.
                    if (authApi.hasRestrictedAccessToken(tokenType, org.getOrgId())) {
                        authApi.removeRestrictedAccessTokenFromDevice(tokenType);
                    }
                }

                // Remove the orgId from the stored org list
                if (!StringUtils.isNullOrEmpty(orgId)) {
                    // The list is kept in the private "_sys" preferences file under
                    // Preference_Webservers. A missing value reads as an empty string, and the
                    // replacements leave it empty.
                    SharedPreferences sharedPref = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
                    // Worked example with a stored value "A^B^C^". Removing B: the first
                    // replacement turns "^B^" into "^", which leaves "A^C^". Removing A: the first
                    // replacement finds no leading "^", and the second deletes "A^", which leaves
                    // "B^C^".
                    String orgIDs = sharedPref.getString("Preference_Webservers", "");

                    //Remove location orgId and join with below references
                    orgIDs = orgIDs.replaceAll("\\^" + orgId + "\\^", "^");

                    //Removes last reference if present
                    orgIDs = orgIDs.replaceAll(orgId + "\\^", "");

                    //save
                    SharedPreferences.Editor systemEditor = sharedPref.edit();
                    systemEditor.putString("Preference_Webservers", orgIDs);
                    // apply writes to disk in the background, while the in-memory preferences
                    // return the new value at once.
                    systemEditor.apply();
                }
                // Only the first matching server is processed.
                break;
            }
        }
    }


    @Override
    public void setAllFeaturesAsDone() {
        Session.refreshFeatureLoadStatus(getContext());
    }

    @Override
    public boolean shouldHideOrgSelection(Context context) {
        return PreferredProvidersActivity.shouldSkipActivity();
    }

    @Override
    public boolean isOfflineMode() {
        // Only branded builds with a server date enabled can be offline. They count as offline
        // once the device clock is after the value DateUtil.endOfDay returns for the server date.
        if (!(MyChartManager.isBrandedApp() && ServerDateUtil.isDateEnabled())) {
            return false;
        }

        Date endOfDay = DateUtil.endOfDay(ServerDateUtil.getServerDate());
        return (new Date()).after(endOfDay);
    }

    @Override
    public Date parseServerDate(String date) {
        return DateUtil.parseDate(date, DateUtil.DateFormatType.SERVER_DATE);
    }

    @Override
    public PatientContext getPatientContext() {
        return Session.getPatientContext();
    }

    /**
     * Returns the secondary login methods to offer, and none unless the prelogin alert is enabled.
     * Then PASSCODE is added when passcode login is on, and BIOMETRIC when secondary login is
     * supported and the device reports biometrics available. Example: alerts on, passcode off and
     * biometrics available gives [BIOMETRIC].
     */
    @Override
    public List getRecentOrgs(Context context) {
        List<IMyChartRefComponentAPI.SecondaryLoginMethod> loginMethods = new ArrayList<>();
        if (DeviceRegistrationUtil.isPreloginAlertEnabled()) {
            if (SecondaryLoginUtil.isPasscodeLoginEnabled()) {
                loginMethods.add(IMyChartRefComponentAPI.SecondaryLoginMethod.PASSCODE);
            }
            if (SecondaryLoginUtil.isSecondaryLoginSupported() && BiometricUtils.isBiometricAvailable(context)) {
                loginMethods.add(IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC);
            }
        }
        return loginMethods;
    }

    @Override
    public Intent getOrgLinkIntent(Context context, UserContext userContext) {
        return ComponentActivity.createIntent(context, LanguagePickerFragment.newInstance(userContext));
    }

    @Override
    public Intent getPasscodeSettingIntent(Context context) {
        Intent intent = PasscodeSettingActivity.createIntent(context, PasscodeSettingActivity.PasscodeSettingType.NEW, null);
        // Opened from the onboarding flow (see PasscodeSettingActivity's isOnboarding extra).
        intent.putExtra("PostLoginMyChartActivity#isOnboarding", true);
        return intent;
    }

    @Override
    public boolean isUserAuthenticated() {
        return MyChartManager.isAppReviewModeEnabled();
    }

    @Override
    public void onAppResumed(Context context) {
        LocaleUtil.applySavedLocale(context);
    }

    @Override
    public void applyLocaleForOrg(Context context, IAuthenticationComponentAPI.IPhonebookEntry org) {
        LocaleUtil.applyLocaleForOrg(context, org);
    }

    @Override
    public void markNotificationPromptShown() {
        AppPreferences.putBoolean("Preference_Show_Notification_Prompt", true);
    }

    @Override
    public Fragment getHealthSummaryFragment(Context context) {
        return Fragment.instantiate(context, HealthIssuesFragment.class.getName());
    }

    @Override
    public void updateBiometricTokenAndSyncWithPasscodeToken(String newDate) {
        ThisDevice.migrateBiometricToken(newDate);
    }

    @Override
    public void dismissOnboarding() {
        ThisDevice.markSecondaryLoginOnboardingViewed();
    }

    /**
     * Copies every argument into a new Provider whose last flag is fixed to false. The view comes
     * from a ProviderDetailView built with two false flags, and nothing is cached between calls.
     */
    @Override
    public View createMyChartRefView(Context context, String orgId, String orgName, String imageUrl, String epicHomeUrl, String tooltipMsg, boolean isOrgPreFHIR, boolean isPinned, boolean shouldShowTooltip, boolean isSignUpEnabled, String imageUrlv2, boolean forceHttp, String username, String accountId) {
        Provider provider = new Provider(orgId, orgName, imageUrl, epicHomeUrl, tooltipMsg, isOrgPreFHIR, isPinned, shouldShowTooltip, isSignUpEnabled, imageUrlv2, forceHttp, username, accountId, false);
        return new ProviderDetailView(context, provider, false, false).getView();
    }

    /**
     * Same as buildBillingAccountsBundle, but with the patient estimates feature type. The title
     * is that feature's name, and the base web view manager is used because only billing accounts
     * gets the billing handler.
     */
    @Override
    public Bundle buildBillingArgs(Context context, String title, PatientContext patientContext, List flags) {
        MyChartWebArgs args = buildWebArgs(title, patientContext, flags);
        if (args == null) {
            return null;
        }

        // Bundle up the data
        BaseFeatureType featureType = BaseFeatureType.PATIENT_ESTIMATES;
        return buildWebViewBundle(featureType.getName(context), args, featureType);
    }

    /**
     * A null bitmap gives null. The avatar drawable is created at width by height, then drawn
     * stretched over a new ARGB_8888 bitmap of size by size2. Any exception while creating or
     * drawing gives null; for example, Bitmap.createBitmap rejects a zero or negative size.
     */
    @Override
    public Bitmap cropBitmap(Context context, Bitmap bitmap, int width, int height, int size, int size2) {
        if (bitmap == null) {
            return null;
        }
        AvatarDrawable avatarDrawable = new AvatarDrawable(context, width, height);
        avatarDrawable.setBitmap(bitmap);
        try {
            Bitmap roundBitmap = Bitmap.createBitmap(size, size2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundBitmap);
            avatarDrawable.setBounds(0, 0, size, size2);
            avatarDrawable.draw(canvas);
            return roundBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public Fragment getMedicationsBridgeFragment() {
        // The web medications list is used only when the session has the medications feature, can
        // use the web app, and can build a user context. In every other case the native fragment
        // is returned.
        if (Session.hasMedicationsFeature() && Session.canUseWebApp()) {
            ContextProvider contextProvider = ContextProvider.getInstance();
            UserContext userContext = contextProvider.createUserContext(Session.getServer(), Session.getAuthenticateResponse());
            // The patient context comes from the patient access at Session.getCurrentUserIndex(),
            // and it is not null-checked before it goes into the args.
            PatientContext patientContext = contextProvider.createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), Session.getPatientAccess(Session.getCurrentUserIndex()));
            if (userContext != null) {
                MyChartWebArgs args = new MyChartWebArgs(userContext, patientContext, "medslist", null);
                return MyChartWebViewFragment.newInstance(args, new MedicationsWebManager(), null, MyChartWebViewFragment.ButtonStyle.NONE);
            }
        }
        return MedicationsFragment.newInstance();
    }

    @Override
    public String getDeviceLoginToken(String username) {
        return ThisDevice.getTokenFor(username);
    }

    @Override
    public boolean isUserIdle() {
        // True once SessionIdleTimer reports the session outside its idle threshold.
        return !SessionIdleTimer.isWithinIdleThreshold();
    }

    @Override
    public boolean biometricTokenExists(String username) {
        return ThisDevice.hasBiometricTokenFor(username);
    }

    @Override
    public boolean shouldHideToolBar() {
        return MyChartManager.shouldHideToolBar();
    }

    @Override
    public Intent getOrgSelectionIntent(Context context) {
        return OrgSelectionActivity.createIntent(context);
    }

    @Override
    public int tryPasscodeLogin(Context context, String welcomeTitle, String welcomeMessage) {
        return ThisDevice.verifyPasscode(context, welcomeTitle, welcomeMessage);
    }

    @Override
    public String getDeviceBiometricLoginToken(String username, Cipher cipher) {
        return ThisDevice.decryptBiometric(username,cipher);
    }

    @Override
    public Boolean isPasscodeSet(Context context) {
        // No server gives false. Non-branded builds need only the PATIENT_ACCESS_UPDATES feature.
        // Branded builds also need the dynamic patient access list branding flag. Example: a
        // branded build with that flag off gives false whatever the feature says.
        WebServer currentWebServer = Session.getServer();
        if (currentWebServer != null) {
            boolean hasPassCode = false;
            if (!MyChartManager.isBrandedApp()) {
                hasPassCode = currentWebServer.isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES);
            } else {
                boolean useDynamicPatientAccessList = context.getResources().getBoolean(R.bool.Branding_Use_Dynamic_Patient_Access_List);
                if (useDynamicPatientAccessList && currentWebServer.isFeatureAvailable(SupportedFeature.PATIENT_ACCESS_UPDATES)) {
                    hasPassCode = true;
                }
            }
            return hasPassCode;
        }
        return false;
    }

    @Override
    public String getDeviceTokenLoginUsername(String username) {
        return ThisDevice.getUsernameAlias(username);
    }

    @Override
    public Intent getPasswordChangeExpireActivity(Context context) {
        return PasswordChangeActivity.createIntent(context, PasswordChangeActivity.PasswordChangeType.PasswordExpiryRef);
    }

    @Override
    public boolean isAppLockEnabled(Context context) {
        // All three must hold. Because && stops at the first false, the two onboarding checks run,
        // and may mark their prompts as shown, only when the earlier checks pass.
        return isEULAAccepted(context) && hasUserViewedNotificationsOnboarding() && hasUserViewedLocationOnboarding();
    }

    @Override
    public boolean isBiometricsSupported() {
        return ThisDevice.isBiometricSupported();
    }

    @Override
    public boolean shouldShowDownloadWarning() {
        return !ThisDevice.isDownloadWarningDismissed();
    }

    @Override
    public String getDisplayName() {
        return ThisDevice.getSettingsDeviceName();
    }

    @Override
    public void logAuditEvent(AuditUtil.LogType type, AuditUtil.CommandActionType commandActionType, String message, boolean toastOnEvent) {
        TextViewUtil.logAuditEntry(new AuditLogEntry(type, commandActionType, message, toastOnEvent));
    }

    @Override
    public Bundle buildBillingSummaryArgs(Context context, String title, List flags) {
        // Passes no patient context, so buildWebArgs uses the session's patient context unless the
        // self-account rule drops it.
        return buildBillingAccountsBundle(context, title, null, flags);
    }

    @Override
    public String getMonitoredAppointmentCsn(Context context) {
        MonitoredForArrivalAppointment monitoredForArrivalAppointment = AppointmentArrivalMonitoringManager.getCurrentAppointment(context);
        // Returns an empty string, not null, when no appointment is being monitored for arrival.
        String currentCsn = "";
        if (monitoredForArrivalAppointment != null) {
            currentCsn = monitoredForArrivalAppointment.getCsn();
        }
        return currentCsn;
    }

    @Override
    public Intent getAppointmentIntent(PatientContext patientContext, Context context, String appointmentCSN, String appointmentOrgOID) {
        if (checkAppointmentAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // The organization is marked internal, and only its id is taken from appointmentOrgOID.
        OrganizationInfo organizationInfo = new OrganizationInfo();
        organizationInfo.setOrganizationID(appointmentOrgOID);
        organizationInfo.setExternal(false);
        return FutureAppointmentFragment.createIntentWithDetails(context, appointmentCSN, false, organizationInfo, null, null);
    }

    @Override
    public Intent getScheduleIntent(PatientContext patientContext, Context context, String particularUserID) {
        // Gated by checkVideoVisitAccess, which ignores patientContext. particularUserID goes into
        // the on-demand video visit activity identifier.
        if (checkVideoVisitAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return WPAPIActivity.makeIntentForActivity(new WPAPIActivityIdentifier.OnDemandVideoVisit(particularUserID), context);
    }

    @Override
    public boolean isH2GAsyncLoadingEnabled() {
        return CommunityUtil.isH2GAsyncLoadingEnabled();
    }

    @Override
    public void clearCookies(String url, boolean skipAuthCookies) {
        UrlUtil.clearCookies(url, true);
    }

    @Override
    public Boolean hasMultipleAllowedLocales(Context context) {
        return LocaleUtil.hasMultipleAllowedLocales(context);
    }

    @Override
    public PELocale getFallbackLocale() {
        return LocaleUtil.getFormatterPELocale();
    }

    @Override
    public void acceptOrgTerms(IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener termsListener) {
        PreloginActions.acceptTermsConditions(termsListener);
    }

    @Override
    public PELocale getCurrentLocale() {
        return LocaleUtil.getCurrentLocale();
    }

    @Override
    public void refreshPatientAlerts(Context context) {
        AlertManager.getInstance().refreshPatient(context, Session.getPatientAccess());
    }

    @Override
    public void bindPerson(Context context, IPEPerson result) {
        // A person who is not a patient maps to "-1", which switchToAccountById treats as the
        // logged-in user's own context.
        String accountId = result instanceof IPEPatient ? ((IPEPatient)result).getWPRID() : "-1";
        // Computed before the switch, because after switching the current account would equal the
        // target.
        boolean isCurrent = Session.getCurrentAccount() != null && Session.getCurrentAccount().getAccountId().equals(accountId);
        switchToAccount(context, accountId);
        IMyChartNowComponentAPI myChartNowComponentAPI =ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        // The other component is turned off only when the target is a different account and that
        // component's API is registered. The result of the switch is not checked.
        if (myChartNowComponentAPI != null && !isCurrent) {
            myChartNowComponentAPI.setMyChartNowEnabled(false);
        }
    }

    @Override
    public void acceptEula() {
        ThisDevice.setEulaAccepted();
    }

    @Override
    public MyChartWebViewFragment getStatementFragment(Context context, PatientContext patientContext) {
        // Opens the patient estimates page with no web view manager. Returns null when
        // buildWebArgs cannot build arguments.
        MyChartWebArgs args = buildWebArgs("patientestimates", patientContext, null);
        if (args == null) {
            return null;
        }

        return MyChartWebViewFragment.newInstance(args, null,
                BaseFeatureType.PATIENT_ESTIMATES.getName(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE, true);
    }

    @Override
    public androidx.fragment.app.DialogFragment showOrgSelection(List phoneBookEntries, String prompt) {
        return showOrgPopup(phoneBookEntries, prompt, true);
    }

    @Override
    public Intent getQuestionnaireIntent(PatientContext patientContext, Context context, String taskInstanceID, String taskEPTCSN, String taskContactSerialNumber) {
        if (checkQuestionnaireAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return PatientAssignedQuestionnaireWebViewActivity.createIntent(context, taskInstanceID, taskEPTCSN, taskContactSerialNumber);
    }

    @Override
    public Intent getNativeMessagesIntent(PatientContext patientContext, Context context, IMessagingComponentAPI.IMessageProvider provider) {
        return ComposeActivity.createProviderMessageIntent(context, provider);
    }

    @Override
    public MyChartWebViewFragment getBillingSummaryFragment(Context context) {
        return getBillingWebFragment(context, null);
    }

    @Override
    public List getLinkedOrgs() {
        // The cached server list is copied into a new list, so callers can modify the result.
        // Before the phonebook is cached, the result is an empty list.
        final ServerList servers = PhonebookCache.getCachedServerInfo();
        if (servers == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(servers.getServers());
    }

    @Override
    public void onUserActivity() {
        IdleTimeoutManager.resetTimer();
    }

    @Override
    public void showOnboarding(Context context) {
        // Runs only when the authentication API is registered; then each favorited org's secondary
        // login state is cleared.
        Optional.ofNullable(ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class))
                .ifPresent(authApi -> removeAllFavoritedOrgs(context, authApi));
    }

    @Override
    public MyChartWebViewFragment getBillingFragment(Context context) {
        // A null patient context makes buildWebArgs fall back to the session's patient context.
        return getStatementFragment(context, null);
    }

    @Override
    public void clearNotifications() {
        NotificationUtil.refreshAllGroups(getContext());
    }

    @Override
    public void startMyChartRef() {
        // Records a decline of the terms and conditions in the audit log with an empty message,
        // then passes the decline to TextViewUtil.
        TextViewUtil.logAuditEntry(new AuditLogEntry(AuditUtil.LogType.DeclineTermsAndConditions, AuditUtil.CommandActionType.Put, "", true));
        TextViewUtil.onTermsDeclined();
    }
    
    @Override
    public MyChartWebViewFragment getBillingWebFragment(Context context, PatientContext patientContext) {
        // Opens the billing accounts page with the billing link handler. getBillingSummaryFragment
        // calls this with a null patient context.
        MyChartWebArgs args = buildWebArgs("accounts", patientContext, null);
        if (args == null) {
            return null;
        }

        return MyChartWebViewFragment.newInstance(args, new BillingWebLinkHandler(),
                BaseFeatureType.BILLING_ACCOUNTS_LIST.getName(context),
                MyChartWebViewFragment.ButtonStyle.CLOSE, true);
    }

    @Override
    public Context getContext() {
        return MyChartManager.applicationContext;
    }

    @Override
    public void showOrgLinkDialog(Context context, String oldOrgId) {
        SecondaryLoginUtil.clearOrgSecondaryLoginState(context, oldOrgId);
    }

    @Override
    public void launchSignUpWorkflow(Context context, IAuthenticationComponentAPI.IPhonebookEntry org, final IPETheme theme) {
        // A null context or a non-WebServer entry returns without starting anything. The signup
        // URL is not checked here, unlike in canLaunchSignUpWorkflow.
        if (context == null) {
            return;
        }

        WebServer server = (org instanceof WebServer ? (WebServer)org : null);
        if (server == null) {
            return;
        }

        Intent signupIntent = AccountManagementWebViewActivity.createIntent(context, server, AccountManagementWebViewActivity.AcctManagementType.SignUp, theme);
        context.startActivity(signupIntent);
    }

    @Override
    public Cipher getBiometricLoginCipher() throws Exception {
        return KeyStoreCrypto.getBiometricCipher();
    }

    @Override
    public String getEncryptedValue(String userName, boolean alertWarranted) {
        return ThisDevice.getValue(userName, alertWarranted);
    }

    /**
     * Registers this device for the session's username. On success it creates two key pairs,
     * stores the username, fingerprint flag and token, and saves the device. Every failure path
     * (server error, empty or non-success reply, key creation error, failed save) calls
     * listener.onFailed, and only a completed save calls onSucceeded.
     */
    @Override
    public void requestBiometricEnable(final IOnboardingComponentAPI.IOnEnableBiometricsListener listener) {
        final String username = Session.getPatientUsername();
        final Context context = getContext();
        // The username and context are read before the asynchronous call, and the callbacks use
        // these captured values.
        DeviceRegistrationUtil.addDevice(username, "", ThisDevice.getDevice(), new DeviceRegistrationUtil.AddDeviceListener() {
            @Override
            public void onAdded(String response) {
                // An empty reply counts as a failure before any parsing.
                if (!TextUtils2.isEmpty(response)) {
                    final AddDeviceResponse addDeviceResponse = XmlUtil.parseSingle(response, "AddDeviceResponse", AddDeviceResponse.class);
                    if (addDeviceResponse.getStatus() == AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED) {
                        // Keys are created before anything is written to the device. A key failure
                        // therefore calls onFailed while the stored username and token stay
                        // unchanged.
                        try {
                            KeyStoreCrypto.createKeyPair("MyChart_BiometricTokenKey", true);
                            KeyStoreCrypto.createKeyPair("MyChart_TokenKey", false);
                        } catch(Throwable t) {
                            listener.onFailed();
                            return;
                        }
                        // The server's token is stored only after both keys exist.
                        ThisDevice.setUsername(username);
                        ThisDevice.enableFingerprint(context);
                        ThisDevice.setToken(addDeviceResponse.getAuthenticationToken());
                        DeviceRegistrationUtil.saveDevice(ThisDevice.getDevice(), false, new DeviceRegistrationUtil.SaveDeviceListener() {
                            @Override
                            public void onSave() {
                                listener.onSucceeded();
                            }


                            @Override
                            public void OnServerError(ServerResponse s) {
                                listener.onFailed();
                            }

                            @Override
                            public void onFailSave() {
                                listener.onFailed();
                            }
                        });
                    } else {
                        listener.onFailed();
                    }
                } else {
                    listener.onFailed();
                }
            }

            @Override
            public void onAddError(ServerResponse s) {
                listener.onFailed();
            }
        });
    }

    //region Members of the component interfaces

    @Override
    public Context getApplicationContext() {
        return MyChartManager.applicationContext;
    }

    @Override
    public boolean isCustomServerEnabled() {
        return isDeveloperModeEnabled();
    }

    @Override
    public boolean isTabletLayout() {
        return isWebPrintEnabled();
    }

    @Override
    public void refreshData() {
        onUserActivity();
    }

    /** "Switch organizations": the user is logged out without a prompt and picks an organization again. */
    @Override
    public void clearCache(Context context) {
        if (context == null) {
            return;
        }
        StreamUtils.logout(context, true, false);
        Intent intent = getOrgSelectionIntent(context);
        // NEW_TASK lets a non-activity context start the screen. CLEAR_TOP removes any activities
        // above an existing org selection instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public String getBrandName(Context context) {
        return context == null ? "" : MyChartManager.getApplicationName(context);
    }

    @Override
    public boolean isBrandedApp() {
        return MyChartManager.isBrandedApp();
    }

    @Override
    public Drawable getSplashBackground() {
        return getBrandedBackground();
    }

    @Override
    public int getPasscodeLength() {
        return getBrandedLogo();
    }

    /** The warning shown before a file leaves the app. */
    @Override
    public String getFileShareWarningText(Context context) {
        if (context == null) {
            return "";
        }
        // Puts the app's name into the warning string's placeholder; a null context gives an empty
        // string.
        return context.getString(R.string.wp_file_download_warning_message, MyChartManager.getApplicationName(context));
    }

    @Override
    public IPEUser getCurrentUser() {
        return Session.getAuthenticateResponse();
    }

    /** The username the user logged in with. */
    @Override
    public String getUserName() {
        return Session.getPatientUsername();
    }

    /** An organization was chosen on the login screen: its language settings apply from now on. */
    @Override
    public void onPhonebookEntrySelected(Context context, IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry) {
        if (context != null && phonebookEntry != null) {
            LocaleUtil.applyLocaleForOrg(context, phonebookEntry);
        }
    }

    @Override
    public void handlePause(Context context) {
        // Pausing clears the whole session through clearSession.
        clearSession(context);
    }

    @Override
    public PELocale getPreferredLocale() {
        return LocaleUtil.getCurrentLocale();
    }

    /** Billing needs account inquiry, as payments do. */
    @Override
    public ComponentAccessResult checkBillingAccess(PatientContext patientContext) {
        return checkPaymentAccess(patientContext);
    }

    @Override
    public void refreshAlerts(FragmentActivity activity) {
        refreshPatientAlerts(activity);
    }

    /** The saved organizations changed; alerts that depend on them are brought up to date. */
    @Override
    public void refreshWebServers() {
        Context context = getContext();
        if (context != null) {
            AlertManager.getInstance().refreshAll(context);
        }
    }

    @Override
    public void showToastMessage(Context context, String message) {
        if (context != null && !StringUtils.isBlank(message)) {
            // Ignores a blank message or a null context; any other message shows as a long toast.
            android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG).show();
        }
    }

    /** Whether biometric login is on for the current organization. */
    @Override
    public Boolean getBiometricsStatus(Context context) {
        return ThisDevice.isBiometricLoginEnabled();
    }

    @Override
    public void onLogout() {
        logout();
    }

    /** The location step of the onboarding was answered: it is not shown again. */
    @Override
    public void clearAllSessions() {
        markLocationPromptShown();
    }

    @Override
    public void clearSwitchNotification() {
        clearNotifications();
    }

    @Override
    public void resetAppState() {
        resetState();
    }

    /** The logo of the organization the user is logged in to, if it has one. */
    @Override
    public Drawable getOrgLogo() {
        Context context = getContext();
        // Returns null when there is no context, no server or no logo. Otherwise each call wraps
        // the server's logo bitmap in a new drawable.
        if (context == null || Session.getServer() == null || Session.getServer().getLogo() == null) {
            return null;
        }
        return new android.graphics.drawable.BitmapDrawable(context.getResources(), Session.getServer().getLogo());
    }

    /** Login can happen without a password when a passcode or biometric login is set up. */
    @Override
    public boolean isAutoLoginEnabled() {
        return ThisDevice.hasPasscode() || ThisDevice.isFingerprintEnabled();
    }

    @Override
    public void saveUserPreference(String key, String value) {
        AppPreferences.putString(key, value);
    }

    @Override
    public boolean isSessionLocked() {
        return isAppLocked();
    }

    @Override
    public List getAvailableOrgs() {
        return getOrgList();
    }

    /** Setting up a secondary login starts with choosing a passcode. */
    @Override
    public Intent getSettingsIntent(Context context) {
        return getPasscodeSettingIntent(context);
    }

    @Override
    public Intent getDeepLinkIntent(Context context, IDeepLink deepLink) {
        return createDeepLinkIntent(context, deepLink);
    }

    /** Asks for the notification permission (Android 13 and later) from the activity. */
    @Override
    public void launchNotificationsOnboarding(Context context) {
        if (context instanceof MyChartActivity) {
            // The prompt is marked as shown whether the permission is granted or denied, so the
            // notification check treats it as viewed either way. A context of any other type gets
            // no request and no mark.
            PermissionUtil.requestPermission((MyChartActivity) context, PermissionGroup.NOTIFICATION, new PermissionUtil.PermissionCallback2() {
                @Override
                public void onGranted() {
                    markNotificationPromptShown();
                }

                @Override
                public void onDenied() {
                    markNotificationPromptShown();
                }
            });
        }
    }

    /** Whether the app preferences may be opened (the login screen's preferences button and menu). */
    @Override
    public boolean isLocationPermitted(Context context) {
        return hasPreferencesAccess(context);
    }

    @Override
    public boolean hasLinkedAccount() {
        return isManageAccountEnabled();
    }

    /** Opens the page in the app's web view, limited to the page's host. */
    @Override
    public void navigateToUrl(String url) {
        Context context = getContext();
        if (context == null || StringUtils.isBlank(url)) {
            return;
        }
        // The allowed host list holds only the URL's own host. A URL without a host adds null,
        // because Uri.getHost returns null then.
        java.util.ArrayList<String> hosts = new java.util.ArrayList<>();
        hosts.add(android.net.Uri.parse(url).getHost());
        Intent intent = TitledWebViewActivity.createIntent(context, url, hosts);
        if (intent != null) {
            // NEW_TASK lets the activity start from a non-activity context, such as the one
            // getContext returns.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    //endregion
}
