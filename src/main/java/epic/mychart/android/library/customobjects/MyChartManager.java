/*
 * Holds the library's process-wide configuration and wires it up at startup: the one-time
 * initialize call registers the feature component APIs, loads preferences, locale and server data,
 * registers broadcast receivers and attaches activity lifecycle callbacks. Static fields carry app
 * identity, server URLs and login labels, and the static getters read them to choose web service
 * URLs, privacy policy and link domains. The lifecycle callbacks apply the screenshot and custom
 * server preferences, install the idle timeout listener, and listen for appointment arrival
 * broadcasts only while an activity is resumed. A community update receiver tallies
 * per-organization results, shows a banner and notification, and polls again while updates remain
 * pending.
 */
package epic.mychart.android.library.customobjects;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.brivitra.patientengagement.authentication.AuthenticationComponentAPI;
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.models.ValueDefaults;
import com.brivitra.patientengagement.careteam.CareTeamComponentAPI;
import com.brivitra.patientengagement.checklist.ChecklistComponentAPI;
import com.brivitra.patientengagement.continuingcare.ContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.mychartweb.cache.WebCachableResource;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.education.EducationComponentAPI;
import com.brivitra.patientengagement.friendsandfamilyupdates.FriendsAndFamilyUpdatesComponentAPI;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonComponentAPI;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.infectioncontrol.InfectionControlComponentAPI;
import com.brivitra.patientengagement.medications.MedicationsComponentAPI;
import com.brivitra.patientengagement.messaging.MessagingComponentAPI;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mydocuments.MyDocumentsComponentAPI;
import com.brivitra.patientengagement.onboarding.OnboardingComponentAPI;
import com.brivitra.patientengagement.preventivecare.PreventiveCareComponentAPI;
import com.brivitra.patientengagement.problemlist.ProblemListComponentAPI;
import com.brivitra.patientengagement.questionnaires.QuestionnairesComponentAPI;
import com.brivitra.patientengagement.requests.RequestsComponentAPI;
import com.brivitra.patientengagement.shareeverywhere.ShareEverywhereComponentAPI;
import com.brivitra.patientengagement.testresults.TestResultsComponentAPI;
import com.brivitra.patientengagement.todo.component.ToDoComponentAPI;
import com.brivitra.patientengagement.upcomingorders.UpcomingOrdersComponentAPI;
import com.brivitra.patientengagement.visits.VisitsComponentAPI;
import com.brivitra.patientengagement.workflowstep.WorkflowStepComponentAPI;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIApplication;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAppointmentSelfArrivalMechanism;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentArrivalListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.community.CommunityStatusManager;
import epic.mychart.android.library.community.CommunityUpdateStatus;
import epic.mychart.android.library.community.GetCommunityUpdateStatusResponse;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.deeplink.DeepLinkManager;
import epic.mychart.android.library.general.DeepLink;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.DeepLinkHomeActivity;
import epic.mychart.android.library.springboard.MainActivity;
import epic.mychart.android.library.springboard.SpringboardBroadcastReceiver;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.timer.SessionIdleTimer;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.MyChartRefComponentAPI;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.ServerDateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Acts as a singleton: static getters work without an instance, but anything that goes through the
 * singleton accessor throws until initialize has run. A subclass can override the protected and
 * public hooks, such as the arrival listener and the idle timeout activity.
 */
public class MyChartManager {
    /**
     * Starts empty and is set by setApplicationVariables; the branded check compares it against
     * the default app id constant, so it counts as branded before it is set.
     */
    private static String appId = "";
    /**
     * Set from outside through setOrganization; nothing here reads it except its getter.
     */
    private static WebServer organization;
    /**
     * Never null: setServerUrl turns a null argument into the empty string.
     */
    private static String serverUrl = "";
    /**
     * Cleared whenever the server URL changes; when non-empty it takes priority over serverUrl for
     * web service calls.
     */
    private static String redirectToHomeUrl = "";
    private static String loginIdLabelText = "";
    private static String loginPasswordLabelText = "";
    /**
     * Stays empty unless the branding resource holds a non-blank key.
     */
    private static String applicationKey = "";
    /**
     * Resolved from resources in init; isAppReviewModeEnabled reads the preference stored under
     * it.
     */
    private static String appReviewModeKey;

    public static final String EPIC_MYCHART_APPID = "YOUR_APP_ID";
    public static final String EPIC_PRIVACY_POLICY_URL = "https://www.privacy.example/about/privacypolicies#mobile-policy-patient";
    public static final String EPIC_APP_REVIEW_SERVER_URL = "https://mobilepreview.example/Interconnect-mobilecur/WCF/MyChartMobile/MyChartMobile.svc/rest";
    public static final String EPIC_APP_REVIEW_WEBSITE_NAME = "MOBILECUR";

    /**
     * Both are assigned in init; the static branding getters that read applicationContext need
     * init to have run first.
     */
    public static Application application;
    public static Context applicationContext;
    /**
     * True only when the initialized instance is a WPAPIApplication subclass, set in init.
     */
    private static boolean selfSubmittedApp = false;

    /**
     * One-shot flag: the next resumed activity logs out and resets it to false.
     */
    private static boolean logoutOnResume = false;

    /**
     * Instance state mirrored into preferences; setCustomServerEnabled persists each change and
     * uses this value to skip repeated calls.
     */
    private boolean customServerEnabled;
    private boolean screenshotEnabled;
    /**
     * Makes the persisted screenshot preference apply once, on the first activity created after
     * init.
     */
    private boolean screenshotDefaultApplied;

    /**
     * These preference keys are null until init reads them from string resources.
     */
    public static String sPrefKeyCustomServerSwitch;
    public static String sPrefKeyCustomServerUrl;
    public static String sPrefKeyPhoneBook;

    public static String sPrefKeyEnableWebViewCacheKey;

    public static String sPrefKeyHealthDataSyncingLogs;
    public static String sPrefKeyHealthConnect;

    public static String sPrefKeyAllowAllLocales;

    /**
     * Assigned once by initialize; a second initialize call throws rather than replacing it.
     */
    protected static MyChartManager sMyChartManager;
    /**
     * Guards against attaching the lifecycle callbacks twice if init runs again on the same
     * instance.
     */
    private boolean activityCallbacksRegistered = false;

    /**
     * A null context makes this a silent no-op and no broadcast is sent.
     */
    public void broadcastCustomServerStatusChanged(@Nullable Context context, boolean enabled) {
        Optional.ofNullable(context).ifPresent(context1 -> sendCustomServerStatusIntent(enabled, context1));
    }

    public void broadcastInternalPhonebookChanged(@Nullable Context context) {
        Optional.ofNullable(context).ifPresent(context1 -> sendInternalPhonebookIntent(context1));
    }

    /**
     * Each overload fills in defaults (filtering on, default overlay, no person, no link) and ends
     * in the five-argument static method.
     */
    public static Intent getMainActivityIntentInternal(Context context) {
        return getMainActivityIntentInternal(context, true, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, null, null);
    }

    public static Intent getMainActivityIntentInternal(Context context, IHomePageComponentAPI.HomepageOverlayType overlayType, IPEPerson targetPerson) {
        return getMainActivityIntentInternal(context, true, overlayType, targetPerson, null);
    }

    public static Intent getMainActivityIntentInternal(Context context, IDeepLink deepLink) {
        return getMainActivityIntentInternal(context, true, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, null, deepLink);
    }

    public static Intent getMainActivityIntentInternal(Context context, IWPDeepLink deepLink) {
        // A WPAPI deep link is converted with DeepLink.fromWPDeepLink so the instance method only
        // handles IDeepLink.
        return getMainActivityIntentInternal(context, true, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, null, DeepLink.fromWPDeepLink(deepLink));
    }

    /**
     * Catches failures, including the one thrown when the library is not initialized, and falls
     * back to a plain MainActivity intent so callers always get an intent.
     */
    public static Intent getMainActivityIntentInternal(Context context, boolean bAttemptToFilterSpringboardElements, IHomePageComponentAPI.HomepageOverlayType overlayType,
                                                       IPEPerson targetPerson, IDeepLink deepLink) {
        try {
            return getMyChartManager().getMainActivityIntent(context, bAttemptToFilterSpringboardElements, overlayType, targetPerson, deepLink);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Intent(context, MainActivity.class);
    }

    protected Intent getMainActivityIntent(Context context, boolean bAttemptToFilterSpringboardElements, IPEPerson targetPerson) {
        return this.getMainActivityIntent(context, bAttemptToFilterSpringboardElements, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC, targetPerson, null);
    }

    /**
     * A deep link wins outright and opens DeepLinkHomeActivity with the link as an extra.
     * Otherwise the home page fragment is used only when filtering is requested, the HomePage API
     * is registered, a user context exists and access is ACCESS_ALLOWED; any other case gives a
     * MainActivity intent.
     */
    protected Intent getMainActivityIntent(Context context, boolean bAttemptToFilterSpringboardElements, IHomePageComponentAPI.HomepageOverlayType overlayType, IPEPerson targetPerson, IDeepLink deepLink) {
        if (deepLink != null) {
            Intent intent = new Intent(context, DeepLinkHomeActivity.class);
            intent.putExtra(DeepLinkHomeActivity.launchDeepLinkKey, deepLink);
            return intent;
        }

        IHomePageComponentAPI homepageComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        // Builds the user context from the current session's server and authentication response.
        UserContext userContext = ContextProvider.getInstance().createUserContext(Session.getServer(), Session.getAuthenticateResponse());

        if (bAttemptToFilterSpringboardElements && homepageComponentAPI != null && userContext != null) {
            ComponentAccessResult access = homepageComponentAPI.getHomePageAccess(userContext);
            if (access == ComponentAccessResult.ACCESS_ALLOWED) {
                return ComponentActivity.createIntent(context, homepageComponentAPI.getHomePageOverlayFragment(userContext, overlayType, targetPerson));
            }
        }

        return new Intent(context, MainActivity.class);
    }

    /**
     * True for any app id other than the default constant; setApplicationVariables assigns that
     * constant only for one specific package name.
     */
    public static boolean isBrandedApp(){
        return !EPIC_MYCHART_APPID.equals(MyChartManager.appId);
    }

    @Keep
    public static boolean isEpicSubmittedApp(){
        // Branded but not self-submitted, meaning the app id differs from the default and the
        // instance is not a WPAPIApplication subclass.
        return !isSelfSubmittedApp() && isBrandedApp();
    }

    /**
     * Only a self-submitted app can hide the toolbar, and it does so when the branding flag for
     * showing the logo is false; needs applicationContext from init.
     */
    public static boolean shouldHideToolBar(){
        if(!isSelfSubmittedApp()){
            return false;
        }

        Boolean hideToolbarSetting = !applicationContext.getResources().getBoolean(R.bool.Branding_ShowEpicLogo);
        return hideToolbarSetting;
    }

    /**
     * Reads the manifest label through its resource id, so the label must be a string resource for
     * this lookup to work.
     */
    public static String getApplicationName(Context context){
        return context.getString(context.getApplicationInfo().labelRes);
    }

    public static Intent getLaunchIntent(Context context) {
        // The package manager returns null when the package has no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static boolean isAppInForeground() {
        // The process lifecycle counts as foreground only in STARTED or RESUMED; CREATED and lower
        // states give false.
        Lifecycle.State applicationState = ProcessLifecycleOwner.get().getLifecycle().getCurrentState();
        return (applicationState == Lifecycle.State.STARTED || applicationState == Lifecycle.State.RESUMED);
    }

    /**
     * Self-submitted apps get null, branded non-self-submitted apps get the URL from branding
     * resources, and the unbranded app gets the constant URL.
     */
    public static String getPrivacyPolicyURL(){
        if(isSelfSubmittedApp()) return null;
        if(isEpicSubmittedApp()) return applicationContext.getResources().getString(R.string.Branding_Privacy_Policy_URL);

        // This is MyChart App
        return EPIC_PRIVACY_POLICY_URL;
    }

    public static String getExternalUniversalLinkDomain(){
        // Unbranded apps and calls made before init return the empty string instead of touching
        // resources.
        if(!isBrandedApp()) return "";
        if(applicationContext == null) return "";

        return applicationContext.getResources().getString(R.string.Branding_External_Universal_Link_Domain);
    }

    /**
     * Branded apps read the domain from resources. The unbranded app picks one of two fixed
     * domains depending on whether the Application component API is registered and initialized.
     */
    public static String getUniversalLinkDomain(){
        if(isBrandedApp()){
            if(applicationContext == null) return "";
            return applicationContext.getResources().getString(R.string.Branding_Universal_Link_Domain);
        }else{
            // MyChart App
            IApplicationComponentAPI iApplicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if(iApplicationComponentAPI != null && iApplicationComponentAPI.isInitialized()){
                return "universal-alt.example";
            }
            return "universal.example";
        }
    }

    /**
     * Only self-submitted apps can turn the logout button off, through a branding boolean.
     */
    public static boolean shouldEnableLogoutButton(){
        if(!isSelfSubmittedApp()) return true;
        return applicationContext.getResources().getBoolean(R.bool.Branding_Enable_Logout_Button);
    }

    public static boolean isSelfSubmittedApp(){
        return selfSubmittedApp;
    }

    /**
     * Package-private pair used by the lifecycle callback to read and reset the one-shot logout
     * flag.
     */
    static boolean isLogoutOnResume() {
        return logoutOnResume;
    }

    static void setLogoutOnResume(boolean logoutOnResume) {
        MyChartManager.logoutOnResume = logoutOnResume;
    }

    /**
     * Requests a logout the next time any activity resumes, not immediately.
     */
    public static void logoutOnResume() {
        setLogoutOnResume(true);
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static WebServer getOrganization() {
        return organization;
    }

    /**
     * Priority is app review mode, then the redirect URL, then the server URL. With review mode
     * off, redirect "" and server "s", the result is "s"; once a redirect "r" is set the result is
     * "r" until the server URL changes.
     */
    public static String getUrlForWebServices() {
        if (isAppReviewModeEnabled()) {
            return EPIC_APP_REVIEW_SERVER_URL;
        }
        if (!TextUtils2.isEmpty(redirectToHomeUrl)) {
            return redirectToHomeUrl;
        }
        return serverUrl;
    }

    // The patient's home URL wins over the redirect URL, which wins over the server URL
    public static String getUrlForWebServices(PatientAccess patientAccess){
        // App review mode still takes precedence over the patient's home URL. A null patientAccess
        // or a blank home URL falls through to the same order as the no-argument version.
        if (isAppReviewModeEnabled()) {
            return EPIC_APP_REVIEW_SERVER_URL;
        }
        if(patientAccess != null && !StringUtils.isBlank(patientAccess.getHomeUrl())){
            return patientAccess.getHomeUrl();
        }
        if(!TextUtils2.isEmpty(redirectToHomeUrl)) return redirectToHomeUrl;
        return serverUrl;
    }

    /**
     * Date mode or app review mode force the default app id constant; otherwise the id set by
     * setApplicationVariables is returned.
     */
    public static String getAppId() {
        if (ServerDateUtil.isDateEnabled() || isAppReviewModeEnabled()) {
            return EPIC_MYCHART_APPID;
        }
        return appId;
    }

    /**
     * @return the uppercased menu application key from the branding resources, otherwise the empty string.
     */
    public static String getApplicationKey() {
        return applicationKey;
    }

    public static String getLoginIdLabel(){ return loginIdLabelText; }

    public static String getLoginPasswordLabel(){ return loginPasswordLabelText; }

    /**
     * Changing the server drops any redirect URL, so a stale redirect for the old server is never
     * used.
     */
    public static void setServerUrl(String sUrl) {
        serverUrl = ValueDefaults.firstNonNull(sUrl, "");
        clearRedirectToHomeUrl();
    }

    /**
     * Null becomes the empty string, which getUrlForWebServices treats as no redirect.
     */
    public static void setRedirectToHomeUrl(String sUrl) {
        redirectToHomeUrl = ValueDefaults.firstNonNull(sUrl, "");
    }

    private static void clearRedirectToHomeUrl() {
        redirectToHomeUrl = "";
    }

    public static void setOrganization(WebServer organization) {
        MyChartManager.organization = organization;
    }

    /**
     * Empty labels are ignored, so the previous label stays in place.
     */
    public static void setLoginIdLabel(String label){
        if(!TextUtils2.isEmpty(label)) loginIdLabelText = label;
    }

    public static void setLoginPasswordLabel(String label){
        if(!TextUtils2.isEmpty(label)) loginPasswordLabelText = label;
    }

    // App id and application key come from the package name and the branding resources
    public static void setApplicationVariables(Context ctx) {

        String packageName = ctx.getPackageName();
        if(packageName.equals("epic.mychart.android")) {
            appId = EPIC_MYCHART_APPID;
        } else {
            appId = packageName + "-Android";
        }

        final String appKey = ctx.getResources().getString(R.string.Branding_MenuApplicationKey);
        if (!StringUtils.isBlank(appKey)) {
            applicationKey = appKey.toUpperCase();
        }
    }

    /**
     * Creates the singleton and then runs init on it; a second call throws, so library setup
     * happens once per process.
     */
    public static void initialize(Application application) throws Exception {
        if (sMyChartManager != null) {
            throw new Exception("The MyChart Library is already initialized");
        }

        sMyChartManager = new MyChartManager();
        sMyChartManager.init(application);
    }

    /**
     * Order matters: the application and context are set first so later steps and static getters
     * can use them, and the preference keys are resolved before getAppId and the lifecycle
     * callbacks read preferences.
     */
    public void init(Application application) {
        MyChartManager.application = application;
        applicationContext = application.getApplicationContext();

        // One MyChartRef instance serves many keys. A failure in any registration stops the rest
        // of the list, is printed, and init continues with the later steps.
        try {
            MyChartRefComponentAPI myChartRefComponentAPI = new MyChartRefComponentAPI();
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.MyChartRef, myChartRefComponentAPI);
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.ShareEverywhere, new ShareEverywhereComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.TestResults, new TestResultsComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.ToDo, new ToDoComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.MyChartNow, new MyChartNowComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.HomePage, new HomePageComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.CareTeam, new CareTeamComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.ContinuingCare, new ContinuingCareComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.Medications, new MedicationsComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.MedicationsBridging, myChartRefComponentAPI);
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.QuestionnairesBridging, myChartRefComponentAPI);
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.Appointment, myChartRefComponentAPI);
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.TrackMyHealth, myChartRefComponentAPI);
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.TestResultDetail, myChartRefComponentAPI);
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.ProblemList, new ProblemListComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.Education, new EducationComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.Authentication, new AuthenticationComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.HappeningSoon, new HappeningSoonComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.HappyTogether, myChartRefComponentAPI);
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.HealthSummaryBridging, myChartRefComponentAPI);
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.PreventiveCare, new PreventiveCareComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.MyDocuments, new MyDocumentsComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.Questionnaires, new QuestionnairesComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.Requests, new RequestsComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.Application, myChartRefComponentAPI);
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.DeepLinkManager, new DeepLinkManager());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.HappyTogetherOrgPopup, myChartRefComponentAPI);
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.UpcomingOrders, new UpcomingOrdersComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.Messages, new MessagingComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.InfectionControl, new InfectionControlComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.NativeMessages, myChartRefComponentAPI);
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.Billing, myChartRefComponentAPI);
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.Onboarding, new OnboardingComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.Visits, new VisitsComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.WorkflowStep, new WorkflowStepComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.Checklist, new ChecklistComponentAPI());
            ComponentAPIProvider.getDefaultInstance().registerApi(ComponentAPIKey.FriendsAndFamilyUpdates, new FriendsAndFamilyUpdatesComponentAPI());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sets a JVM-wide system property for the whole process.
        System.setProperty("http.keepAlive", "false");

        // Subclassing decides the self-submitted state, so it is fixed for the life of the
        // singleton.
        selfSubmittedApp = this instanceof WPAPIApplication;

        // Preferences are initialized here, before the key lookups below and before any preference
        // reads in the lifecycle callbacks and the cache setup.
        setApplicationVariables(application);
        AppPreferences.init(application);
        IdleTimeoutManager.initialize(application);
        WebServer.loadServer(application);
        LocaleUtil.applySystemAppLocale(application);
        LocaleUtil.applySavedLocale(application);

        sPrefKeyCustomServerSwitch = application.getString(R.string.wp_key_preferences_custom_server_switch);
        sPrefKeyCustomServerUrl = application.getString(R.string.wp_key_preferences_custom_server);
        sPrefKeyPhoneBook = application.getString(R.string.wp_key_preferences_custom_phone_book);
        sPrefKeyHealthDataSyncingLogs = application.getString(R.string.wp_key_preferences_health_data_debug_switch);
        sPrefKeyHealthConnect = application.getString(R.string.wp_key_preferences_health_connect_switch);
        sPrefKeyAllowAllLocales = application.getString(R.string.wp_key_preferences_allow_all_locales);
        // Must be set before getAppId runs a few lines below, because getAppId checks app review
        // mode through this key.
        appReviewModeKey = application.getString(R.string.wp_key_preferences_app_review_mode_switch);

        // Passes null when no arrival listener is provided, so no arrival handler is installed.
        AppointmentLocationManager.setArrivalHandler(createAppointmentArrivalListener());

        // These receivers are registered against the application and are never unregistered here,
        // so they live for the whole process.
        BroadcastManager.registerReceiver(application, springboardReceiver, SpringboardBroadcastReceiver.getIntentFilter());
        BroadcastManager.registerReceiverForAction(application, communityUpdateReceiver, "epic.mychart.android.library.broadcast.CommunityUtil#ACTION_COMMUNITY_DATA_UPDATING");
        // Uses the app id computed above, after date and review mode have been taken into account.
        UserAgentProvider.getInstance().setProductName(getAppId());

        if (!activityCallbacksRegistered) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
                    // The persisted screenshot setting, default false, is applied once to the
                    // first created activity; later activities get it from the resumed callback.
                    if (!isScreenshotDefaultApplied(MyChartManager.this)) {
                        setScreenshotEnabledInternal(activity, AppPreferences.getBooleanOrDefault(getScreenshotPreferenceKey(MyChartManager.this, activity), false));
                        setScreenshotDefaultApplied(MyChartManager.this, true);
                    }

                    // Runs on every created activity; setCustomServerEnabled returns early when
                    // the value has not changed, so broadcasts go out only on a real change.
                    setCustomServerEnabled(activity.getBaseContext(), AppPreferences.getBooleanOrDefault(sPrefKeyCustomServerSwitch, false));
                }

                // Installs a listener tied to this activity that logs out when the idle timeout
                // fires, then checks at once whether the timeout has already passed.
                private void registerIdleTimeout(Activity activity) {
                    IWPOnIdleTimeoutListener timeoutListener = new IWPOnIdleTimeoutListener() {
                        @Override
                        public void onIdleTimeout() {
                            // Idle timeout occurred, kill the session.
                            TextViewUtil.logout(activity, true, false);
                        }

                        @Override
                        public void onIdleTimeoutComplete() {
                            // nothing to do here
                        }
                    };

                    IdleTimeoutManager.setTimeoutListener(timeoutListener);

                    // If the idle timer has fired, let the app find out immediately.
                    if (!IdleTimeoutManager.fireTimeout()) {
                        // Only consulted when fireTimeout reports it did not fire.
                        SessionIdleTimer.notifyIfIdle(timeoutListener);
                    }
                }

                // Started and resumed both install the listener so the current foreground activity
                // owns it.
                public void onActivityStarted(@NonNull Activity activity) {
                    registerIdleTimeout(activity);
                }

                public void onActivityResumed(@NonNull Activity activity) {
                    // Reapplies the current screenshot flag to every resumed activity.
                    TextViewUtil.setScreenshotEnabled(activity, isScreenshotEnabledInternal());
                    registerIdleTimeout(activity);
                    // Registered on resume and unregistered on pause, so arrival broadcasts are
                    // handled only while an activity is in the foreground.
                    BroadcastManager.registerReceiverForAction(activity, getAppointmentArrivalReceiver(), "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_LOCAL_ARRIVAL");

                    // The flag is cleared before logging out so the logout happens once, even if
                    // another activity resumes right after.
                    if (isLogoutOnResume()) {
                        MyChartManager.setLogoutOnResume(false);
                        TextViewUtil.logout(activity, false, false);
                    }
                }

                public void onActivityPaused(@NonNull Activity activity) {
                    // Pairs with the resume step: pausing leaves no stale listener or receiver
                    // attached to this activity.
                    IdleTimeoutManager.clearTimeoutListener();
                    BroadcastManager.unregisterReceiver(activity, getAppointmentArrivalReceiver());
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {

                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {

                }
            });

            activityCallbacksRegistered = true;
        }

        sPrefKeyEnableWebViewCacheKey = application.getString(R.string.wp_key_preferences_enable_webview_cache);

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // The cache is forced on when the Application API is missing or not initialized; otherwise
        // the stored preference decides, with true as the default.
        boolean enableWebViewCacheKey = applicationComponentAPI == null || !applicationComponentAPI.isInitialized() || AppPreferences.getBooleanOrDefault(sPrefKeyEnableWebViewCacheKey, true);
        // Caches scripts, CSS and bundles with a size limit of 100,000,000.
        WebViewDeepCache.configure(Arrays.asList(WebCachableResource.Javascript, WebCachableResource.CSS, WebCachableResource.Bundle), 100 * 1000 * 1000, enableWebViewCacheKey);
    }

    /**
     * Hook for subclasses; the default null leaves appointment arrival handling off.
     */
    protected IWPMonitoredAppointmentArrivalListener getAppointmentArrivalListener() {
        return null;
    }

    /**
     * The hook is checked once here in init. A non-null result installs a lambda that calls the
     * hook again on each arrival.
     */
    private AppointmentLocationManager.ArrivalHandler createAppointmentArrivalListener() {
        if (getAppointmentArrivalListener() == null) {
            return null;
        }
        return (context, monitoredAppointment) -> notifyAppointmentArrived(context, monitoredAppointment);
    }

    private void notifyAppointmentArrived(Context context, MonitoredForArrivalAppointment monitoredAppointment) {
        // A null appointment is ignored.
        if (monitoredAppointment != null) {
            getAppointmentArrivalListener().didArriveForMonitoredAppointment(context, monitoredAppointment);
        }
    }

    /**
     * Subclasses can override to pick another activity; the static wrapper falls back to
     * LoginActivity when the library is not initialized.
     */
    public Class getIdleTimeoutActivityClass() {
        return LoginActivity.class;
    }

    public static Class<? extends Activity> getIdleTimeoutActivityClassInternal() {
        try {
            return getMyChartManager().getIdleTimeoutActivityClass();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return LoginActivity.class;
    }

    /**
     * Throws until initialize has created the instance; static callers wrap this in try/catch.
     */
    public static MyChartManager getMyChartManager() throws Exception {
        if (sMyChartManager == null) {
            throw new Exception("You must initialize the MyChart Library.");
        }

        return sMyChartManager;
    }

    static BroadcastReceiver getAppointmentArrivalReceiver() {
        return appointmentArrivalReceiver;
    }

    /**
     * Static, so one receiver object is shared by every activity registration. It drops the
     * broadcast when the user is not authenticated, the action is empty or the encrypted
     * appointment extra is missing, then builds the appointment and starts the self-arrival
     * activity if an intent is returned.
     */
    private static final BroadcastReceiver appointmentArrivalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // no-op if user not logged in
            if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
                return;
            }

            String strIntentAction = intent.getAction();
            if (TextUtils2.isEmpty(strIntentAction)) {
                return;
            }

            String strEncryptedAppointment = intent.getStringExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT");
            if (TextUtils2.isEmpty(strEncryptedAppointment)) {
                return;
            }

            MonitoredForArrivalAppointment monitoredAppointment = new MonitoredForArrivalAppointment(strEncryptedAppointment);
            WPAPIAppointmentSelfArrivalMechanism selfArrivalMechanism = monitoredAppointment.getSelfArrivalMechanism();

            // Bluetooth beacons mark the arrival automatic and user-initiated marks it manual; any
            // other mechanism leaves both false.
            boolean isAutomatic = (selfArrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.BLUETOOTH_BEACONS);
            boolean isManual = (selfArrivalMechanism == WPAPIAppointmentSelfArrivalMechanism.USER_INITIATED);

            Intent arrivalIntent = AppointmentLocationManager.createMonitoredSelfArrivalIntent(context,
                    monitoredAppointment.getCsn(), monitoredAppointment.getDisplayTime(), monitoredAppointment.getPatient(), isAutomatic, isManual, true, monitoredAppointment);

            // createMonitoredSelfArrivalIntent may return null, in which case nothing is launched.
            if (arrivalIntent != null) {
                context.startActivity(arrivalIntent);
            }
        }
    };

    private final BroadcastReceiver springboardReceiver = new SpringboardBroadcastReceiver();
    /**
     * Handles the result of a community data update; it does nothing unless a session server and
     * authentication response are both present.
     */
    private final BroadcastReceiver communityUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Session.getServer() == null || Session.getAuthenticateResponse() == null) {
                return;
            }
            Bundle result = intent.getBundleExtra("CommunityUtil#EXTRA_COMMUNITY_DATA_UPDATE_RESULT");

            // A result bundle whose status flag is false means the update did not start: every
            // pending org flag is cleared and the status and last update id are reset to -1.
            if (result != null && !result.getBoolean("CommunityUtil#BUNDLE_EXTRA_COMMUNITY_UPDATE_STATUS")) {
                // update failed to start
                for (String key : CommunityUtil.getUpdatingPrefKeys(context)) {
                    CommunityUtil.updateUpdatingPref(context, false, key, "");
                }
                CommunityStatusManager.getInstance().setStatus(context, -1);
                CommunityStatusManager.getInstance().setLastUpdateId("-1");
            } else {
                boolean dontSendNotification = false;
                // A missing bundle reaches this branch with no response, so all counts stay zero
                // but the banner is still sent.
                GetCommunityUpdateStatusResponse communityResult = result != null ? (GetCommunityUpdateStatusResponse) result.getSerializable("CommunityUtil#BUNDLE_EXTRA_COMMUNITY_UPDATE_RESPONSE") : null;
                String prefsName = CommunityUtil.getUpdatingPrefsName();
                // Without a preferences name there is nowhere to read org secrets from, so the
                // update is dropped before any banner or notification.
                if (prefsName == null) {
                    return;
                }
                SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                StringBuilder successOrgs = new StringBuilder(), errorOrgs = new StringBuilder();

                // in case there is no data
                String errorOrgName = "", skippedOrgName = "", finalOrgName = "", finalOrgSecret = "", finalOrgFocusWPR = "";
                int successNum = 0, errorNum = 0, skippedNum = 0;

                List<String> updatingDxoIds = CommunityUtil.getUpdatingPrefKeys(context);
                if (communityResult != null) {
                    // Status 1 counts a success and clears the org's pending flag, status -1
                    // counts an error and clears it, and status 0 counts a skip and marks the org
                    // pending if it was not already. The name, secret and focus values kept are
                    // those of the last successful org; other status values are ignored.
                    for (CommunityUpdateStatus status : (List<CommunityUpdateStatus>) communityResult.getCommunityUpdateStatuses()) {
                        if (status.getSuccess() == 1) {
                            successNum++;
                            finalOrgName = status.getOrgName();
                            finalOrgSecret = prefs.getString(status.getDxoId(), "");
                            finalOrgFocusWPR = status.getFocusWPR();
                            CommunityUtil.updateUpdatingPref(context, false, status.getDxoId(), "");
                            successOrgs.append(finalOrgName).append(",");
                        } else if (status.getSuccess() == -1) {
                            errorNum++;
                            errorOrgName = status.getOrgName();
                            if (!updatingDxoIds.contains(status.getDxoId())) {
                                // An error for an org that was not pending suppresses the
                                // completion notification for the whole batch.
                                dontSendNotification = true;
                            }
                            CommunityUtil.updateUpdatingPref(context, false, status.getDxoId(), "");
                            errorOrgs.append(errorOrgName).append(",");
                        } else if (status.getSuccess() == 0) {
                            skippedNum++;
                            skippedOrgName = status.getOrgName();
                            if (!updatingDxoIds.contains(status.getDxoId())) {
                                CommunityUtil.updateUpdatingPref(context, true, status.getDxoId(), "");
                            }
                        }
                    }
                }

                // Removes the trailing comma, so "A,B," becomes "A,B"; an empty builder is left as
                // is.
                if (successOrgs.length() > 0) {
                    successOrgs.deleteCharAt(successOrgs.length() - 1);
                }
                if (errorOrgs.length() > 0) {
                    errorOrgs.deleteCharAt(errorOrgs.length() - 1);
                }

                CommunityDataSourceRefreshView.CommunityDataRefreshInfo dataRefreshInfo =
                        new CommunityDataSourceRefreshView.CommunityDataRefreshInfo(successNum, finalOrgName, errorNum, errorOrgName, skippedNum, skippedOrgName, CommunityUtil.isH2GWorkflowUpdateEnabled());
                CommunityUtil.sendRefreshBannerBroadcast(context, dataRefreshInfo);

                if (!dontSendNotification) {
                    // In the foreground the in-app completion notification is shown; in the
                    // background a system notification carries the brand name, the user's nickname
                    // and the last successful org's focus and secret values.
                    if (isAppInForeground()) {
                        CommunityUtil.showUpdateCompleteNotification(context, successOrgs.toString(), errorOrgs.toString());
                    } else {
                        NotificationUtil.showCommunityUpdateNotification(context, Session.getBrandName(), successOrgs.toString(), errorOrgs.toString(), Session.getAuthenticateResponse().getNickname(), finalOrgFocusWPR, finalOrgSecret);
                    }
                }
                // While orgs are still pending, the status check runs again after 5000 ms on the
                // Looper of the thread running this receiver; once none remain the status and last
                // update id are reset to -1.
                if (CommunityUtil.getUpdatingPrefKeys(context).size() > 0) {
                    new Handler().postDelayed(() -> MyChartManager.refreshStatusDelayed(context), 5000L);
                } else {
                    CommunityStatusManager.getInstance().setStatus(context, -1);
                    CommunityStatusManager.getInstance().setLastUpdateId("-1");
                }
            }
        }
    };

    /**
     * Sets the status to 0 before asking the manager to refresh, so the next check sees the update
     * as in progress.
     */
    private static void refreshStatusDelayed(Context context) {
        CommunityStatusManager.getInstance().setStatus(context, 0);
        CommunityStatusManager.refreshIfIdle(context);
    }

    public boolean isScreenshotEnabledInternal() {
        return this.screenshotEnabled;
    }

    /**
     * Static accessors used from the anonymous lifecycle callbacks to read and write this
     * instance's screenshot state.
     */
    static boolean isScreenshotDefaultApplied(MyChartManager instance) {
        return instance.screenshotDefaultApplied;
    }

    static void setScreenshotDefaultApplied(MyChartManager instance, boolean screenshotDefaultApplied) {
        instance.screenshotDefaultApplied = screenshotDefaultApplied;
    }

    static String getScreenshotPreferenceKey(MyChartManager instance, Context context) {
        return instance.buildScreenshotPreferenceKey(context);
    }

    public boolean isCustomServerEnabled() {
        return this.customServerEnabled;
    }

    /**
     * Returns early when nothing changes. Otherwise it persists the switch and broadcasts either a
     * phonebook change or a status change, depending on the type of the stored custom server URL.
     */
    public void setCustomServerEnabled(Context context, boolean enabled) {
        if (enabled == this.customServerEnabled) {
            return;
        }

        this.customServerEnabled = enabled;
        AppPreferences.putBoolean(sPrefKeyCustomServerSwitch, enabled);

        String customServerUrl = AppPreferences.getDefaultString(MyChartManager.sPrefKeyCustomServerUrl);
        WebServer.CustomServerType customServerType = WebServer.getCustomServerTypeFromUrl(customServerUrl);

        if (customServerType == WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
            broadcastInternalPhonebookChanged(context);
        } else {
            broadcastCustomServerStatusChanged(context, enabled);
        }
    }

    /**
     * Updates memory, the persisted preference and the activity's window together, so they stay in
     * step.
     */
    public void setScreenshotEnabledInternal(Activity activity, boolean enabled) {
        this.screenshotEnabled = enabled;
        AppPreferences.putBoolean(this.buildScreenshotPreferenceKey(activity), enabled);
        TextViewUtil.setScreenshotEnabled(activity, enabled);
    }

    /**
     * For package "com.example.app" the key is "com.example.app#screenshot".
     */
    private String buildScreenshotPreferenceKey(Context context) {
        return context.getPackageName() + "#screenshot";
    }

    /**
     * The enabled value is sent as a boolean extra on the status change action.
     */
    private static void sendCustomServerStatusIntent(boolean enabled, @NonNull Context context) {
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_CUSTOM_SERVER_STATUS_CHANGED");
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_CUSTOM_SERVER_STATUS", enabled);
        BroadcastManager.sendBroadcast(context, intent);
    }

    private static void sendInternalPhonebookIntent(@NonNull Context context) {
        BroadcastManager.sendBroadcastForAction(context, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED");
    }

    /**
     * Reads the default preference under the key resolved in init.
     */
    public static boolean isAppReviewModeEnabled() {
        return AppPreferences.getDefaultBoolean(appReviewModeKey);
    }
}
