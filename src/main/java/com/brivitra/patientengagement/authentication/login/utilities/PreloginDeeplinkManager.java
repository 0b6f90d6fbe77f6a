/*
 * Routes URLs opened from the login screens to the matching action. Custom-scheme links are
 * dispatched by their host to SAML or OIDC sign-in, in-app or external web views, a native app
 * launch, text dialogs, org selection, the token jump or the general deep-link component. Plain
 * http and https links open in an external viewer. The public handleDeeplink entry checks the
 * scheme and passes custom-scheme URIs to the dispatcher, which builds a lowercase-keyed query map
 * for a single launcher. The class keeps no state beyond its static strings; the optional selected
 * organization supplies org id, theme and phonebook data, and most launchers silently return
 * without it.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity;
import com.brivitra.patientengagement.authentication.login.activities.SAMLLoginActivity;
import com.brivitra.patientengagement.authentication.login.fragments.LongTextDialogFragment;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.MyChartOrgToOrgJumpManager;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Utility for retrieving DeepLink info from a url. This manager is used specifically for deeplinks which launch from the login screen.
 * This class also handles loading of the MyChart org select page from the login screens.
 */
public class PreloginDeeplinkManager {
    /**
     * Public, non-final static string; nothing in this class reads it, so any change is visible
     * only to code outside it.
     */
    public static String EpicHttpPrefix = "epichttp://";
    /**
     * One of the schemes handleDeeplink accepts for in-app dispatch, compared without regard to
     * case.
     */
    public static String EpicMyChartScheme = "epicmychart";
    /**
     * Host value that makes the dispatcher show the string parameter in a plain alert dialog.
     */
    public static String LongStringFeature = "longstring";
    /**
     * Host value that makes the dispatcher show the string parameter in the HTML-capable
     * LongTextDialogFragment instead of a plain alert.
     */
    public static String LongStringHtmlFeature = "longstringhtml";
    /**
     * Query key, matched case-insensitively, whose URL-decoded value becomes the dialog text in
     * launchLongString.
     */
    public static String LongStringFeatureParameter = "string";
    /**
     * Query key read for org selection, both from the query string and from a legacy last path
     * segment. createExternalSsoUrl also uses it as the name of the appended org id.
     */
    public static String OrgIdParameter = "orgid";
    /**
     * Key under which getOrgSelectParameters always stores the warn flag as "true" or "false",
     * overwriting any value from the query.
     */
    public static String WarnUponSwitchingParameter = "warn-upon-switching";

    /**
     * Handle a deep link from the provided context with an optional organization.
     *
     * @param context The context to be used to launch the deeplink
     * @param selectedOrganization The optional organization login information, used for internal deeplinks
     * @param deepLink The deep link to launch
     */
    public static void handleDeeplink(Context context, OrganizationLogin selectedOrganization, IDeepLink deepLink) {
        // A null link is ignored silently; no toast is shown, unlike the String overload's failure
        // paths.
        if (deepLink == null) {
            return;
        }
        // Delegates by URL string, so every link goes through the same scheme checks and exception
        // handling.
        handleDeeplink(context, selectedOrganization, deepLink.getUrl());
    }

    /**
     * Handle a deep link from the provided context with an optional organization.
     *
     * @param context The context to be used to launch the deeplink
     * @param selectedOrganization The optional organization login information, used for internal deeplinks
     * @param url The URL of the deeplink to launch.
     */
    @SuppressWarnings("WeakerAccess")
    public static void handleDeeplink(Context context, OrganizationLogin selectedOrganization, String url) {
        try {
            // Any exception from here to the end is caught below and reported as the generic
            // feature-failed toast, so callers never see a throw.
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return;
            }
            String scheme = uri.getScheme();
            // A scheme-less string such as "foo/bar" cannot be routed and is reported to the user
            // rather than ignored.
            if (StringUtils.isBlank(scheme)) {
                ToastUtil.toast(context, R.string.wp_login_feature_failed, 0).show();
                return;
            }

            // Get the hosting application
            IAuthenticationComponentHostingApplication componentInstance = IAuthenticationComponentHostingApplication.getInstance();
            // Without a hosting application, the branding scheme comparison below cannot be made,
            // so nothing is launched and no toast is shown.
            if(componentInstance == null) {
                return;
            }
            // Two fixed schemes plus the hosting app's own branding scheme are all handled in-app;
            // the comparisons ignore case, so "EPICHTTP" matches too.
            if (scheme.equalsIgnoreCase("epichttp") || scheme.equalsIgnoreCase(EpicMyChartScheme) || (scheme.equalsIgnoreCase(componentInstance.getBrandingLaunchScheme(context)))) {
                launchEpicHttpDeeplink(context, selectedOrganization, uri);
            }
            else if (scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("http")) {
                Intent intent = IntentUtil.createViewIntentFromString(url);
                // FLAG_ACTIVITY_NEW_TASK lets the view intent start even when context is not an
                // Activity, as Android requires for non-Activity contexts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else {
                ToastUtil.toast(context, R.string.wp_login_feature_failed, 0).show();
            }
        }
        catch (Exception e) {
            // Both parse failures and failures to start an activity end here and give the same
            // toast as an unsupported scheme.
            e.printStackTrace();
            ToastUtil.toast(context, R.string.wp_login_feature_failed, 0).show();
        }
    }

    // Add the org id and the launch scheme as query params
    // Note: Uri.encode() is used instead of the url encoder to prevent spaces from becoming +'s.
    private static String createExternalSsoUrl(Context context, String url, OrganizationLogin selectedOrganization) {
        // Returns null when there is no hosting application, and callers pass that result straight
        // on to the intent builder.
        IAuthenticationComponentHostingApplication componentInstance = IAuthenticationComponentHostingApplication.getInstance();
        if(componentInstance == null) {
            return null;
        }
        String queryOrgId = Uri.encode(selectedOrganization.getOrgId());
        String scheme = Uri.encode(componentInstance.getBrandingLaunchScheme(context));
        String updatedUrl = WebUtil.appendQueryParam(url, OrgIdParameter, queryOrgId);
        // The appended "scheme" value is the hosting app's branding scheme. For example, an org id
        // "A B" becomes orgid=A%20B, not A+B.
        updatedUrl = WebUtil.appendQueryParam(updatedUrl, "scheme", scheme);
        return updatedUrl;
    }

    // URL-encodes the string, then swaps certain encoded characters back to their decoded form
    private static String encodeForDeepLinkUri(String inputUriString) throws UnsupportedEncodingException {
        // Works on an already-decoded query value and rebuilds a URL-like string. For example, "x
        // y/z?a=b" encodes to "x+y%2Fz%3Fa%3Db" and ends up as "x%20y/z?a=b".
        String encodedUrl = URLEncoder.encode(inputUriString, String.valueOf(StandardCharsets.UTF_8));

        // Order matters. The "+" from an encoded space becomes %20 before "%2B" is turned back
        // into "+". A literal "a+b" therefore comes out as "a+b", while "a b" comes out as
        // "a%20b". Any other reserved character, such as "%", stays percent-encoded.
        encodedUrl = encodedUrl
                .replace("%3A", ":")
                .replace("%40", "@")
                .replace("%3F", "?")
                .replace("+", "%20")
                .replace("%3D", "=")
                .replace("%26", "&")
                .replace("%2F", "/")
                .replace("%23", "#")
                .replace("%2B", "+");
        return encodedUrl;
    }

    // Handle Org Select feature from the Login screens
    private static void executeOrgSelect(Context context, Map<String, String> orgSelectParameters) {
        String orgId = getOrgSelectId(orgSelectParameters);
        // A missing flag parses as false, but getOrgSelectParameters always stores one, so on that
        // path the flag comes from the caller.
        boolean isWarnUponSwitching = Boolean.parseBoolean(orgSelectParameters.get(WarnUponSwitchingParameter));
        IApplicationComponentAPI hostingApplicationApi = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        // With a patient loaded, selection is handled by the hosting app and no broadcast is sent,
        // because every branch returns. Without a patient, control falls through to the login
        // screen and the broadcast.
        if (hostingApplicationApi != null && hostingApplicationApi.hasPatient()) {
            IPEOrganization od = Objects.requireNonNull(hostingApplicationApi.getPatientContext()).getOrganization();
            // When orgId is null, equals fails and the blank check below catches it, so the
            // same-org check must come first only for non-blank ids.
            if (od != null && od.getIdentifier().equals(orgId)) {
                // Org Select is from the currently active organization, so just navigate back normally
                ((Activity)context).finish();
                return;
            } else if (StringUtils.isBlank(orgId)) {
                showEmptyOrgIdPopup(context);
                return;
            } else {
                // Another organization is selected
                hostingApplicationApi.navigateToPath(context, orgId, false, isWarnUponSwitching);
                return;
            }
        } else if (LoginActivity.class != context.getClass()) {
            // Start the login screen with the selected org as extras
            Intent loginIntent = new Intent(context, LoginActivity.class);
            loginIntent.putExtra("IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID", orgId);
            loginIntent.putExtra("IAuthenticationComponentAPI#EXTRA_WARN_UPON_SWITCHING", isWarnUponSwitching);
            context.startActivity(loginIntent);
        }

        // Notify the login screen of the selected org
        Intent orgSelectedIntend= new Intent("com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_ORG_SELECTED");
        orgSelectedIntend.putExtra("IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID", orgId);
        orgSelectedIntend.putExtra("IAuthenticationComponentAPI#EXTRA_WARN_UPON_SWITCHING", isWarnUponSwitching);
        BroadcastManager.sendBroadcast(context, orgSelectedIntend);
    }

    // Reads out orgid value from the legacy query string
    private static Optional<String> getOrgIdFromLegacyOrgSelectUri(Uri uri) {

        // For a URI whose path ends in "/orgid=123", the last segment "orgid=123" splits into
        // ["orgid","123"] and yields "123". A segment such as "orgid=a=b" splits into three parts
        // and yields empty.
        return Optional.ofNullable(uri.getLastPathSegment())
                .map(lastSegment -> lastSegment.split("="))
                .filter(queryParam -> queryParam.length == 2 && queryParam[0].equalsIgnoreCase(OrgIdParameter))
                .map(queryParam -> queryParam[1]);
    }

    // returns orgid from org select parameters
    private static String getOrgSelectId(Map<String, String> parameters) {
        // Returns null when neither the query nor the legacy path supplied an org id.
        return parameters.get(OrgIdParameter);
    }

    // Retrieves all the query string parameters from the URI, with the orgid parameter added in from the legacy parsing method if necessary
    private static Map<String, String> getOrgSelectParameters(Uri uri, boolean warnUponSwitching) {
        Map<String, String> queryParams = parseQueryStringParameters(uri);

        // A query-string orgid takes priority; the legacy path form is consulted only when the
        // query has none.
        if (!queryParams.containsKey(OrgIdParameter)) {
            getOrgIdFromLegacyOrgSelectUri(uri).ifPresent(orgId -> queryParams.put(OrgIdParameter, orgId));
        }

        queryParams.put(WarnUponSwitchingParameter, String.valueOf(warnUponSwitching));

        return queryParams;
    }

    /**
     * Handle org select deep link.
     * @param context context.
     * @param uriString uri string.
     * @param warnUponSwitching warn upon switching.
     */
    @SuppressWarnings("WeakerAccess")
    public static void handleOrgSelectDeeplink(Context context, String uriString, boolean warnUponSwitching) {
        // Called from the dispatcher with warnUponSwitching true; other callers choose the flag
        // themselves.
        Uri uri = Uri.parse(uriString);
        if (uri == null) {
            return;
        }

        Map<String, String> orgSelectParameters = getOrgSelectParameters(uri, warnUponSwitching);
        executeOrgSelect(context, orgSelectParameters);
    }

    /**
     * Handle MyChart deeplink.
     * @param context context.
     * @param orgId orgId.
     * @param uri uri.
     */
    @SuppressWarnings("WeakerAccess")
    public static void handlePreloginMyChartDeepLink(Context context, String orgId, Uri uri) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI == null) {
            return;
        }
        // The link is opened even when orgId is blank; the options and parameters below are only
        // attached for a known organization.
        IDeepLink deepLink = deepLinkComponentAPI.parseDeepLink(uri);

        // Add deep link options
        if (!StringUtils.isBlank(orgId)) {
            // Prevent switching orgs on the login page
            deepLink.getOptions2().add(DeepLinkOption.PreventSwitchOrgsOnLoginPage);
            // Add context, org ID to deep link parameters
            Map<DeepLinkParam, Object> deepLinkParams = deepLink.getParameters();
            // Parameters go into the map returned by getParameters, so they reach openDeepLink
            // only because that map belongs to the deep link itself.
            deepLinkParams.put(DeepLinkParam.OrgId, orgId);
            deepLinkParams.put(DeepLinkParam.Context, DeepLinkContext.PreloginInternalDeeplink);
        }

        deepLinkComponentAPI.openDeepLink(context, deepLink);
        // Broadcast after openDeepLink returns, whatever its outcome, so listeners learn that a
        // prelogin link was handled.
        Intent registerIntent = new Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#PRELOGIN_DEEPLINK_REGISTERED");
        BroadcastManager.sendBroadcast(context, registerIntent);
    }

    /**
     * Opens another app from its "androidappuri" or "appuri" parameter. If that app cannot be
     * started, it opens the store URL from "androidappstoreurl" when one is given. Keys are
     * already lowercase, so equalsIgnoreCase always matches exactly. If both app keys are present,
     * HashMap iteration order decides which value is kept.
     */
    private static void launchApplication(Context context, Map<String, String> parameters) {
        String androidAppUri = null;
        for (String key: parameters.keySet()) {
            if (key.equalsIgnoreCase("androidappuri") || key.equalsIgnoreCase("appuri")) {
                androidAppUri = parameters.get(key);
            }
        }

        if (StringUtils.isBlank(androidAppUri)) {
            return;
        }

        String androidAppStoreUri = null;
        for (String key: parameters.keySet()) {
            if (key.equalsIgnoreCase("androidappstoreurl")) {
                androidAppStoreUri = parameters.get(key);
            }
        }

        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidAppUri));
        try {
            // Starting an activity with no handler throws, and that exception is the signal to
            // fall back to the store link below.
            context.startActivity(appIntent);
        }
        catch (Exception e) {
            if (StringUtils.isBlank(androidAppStoreUri)) {
                // With no store link the failure is dropped silently; handleDeeplink's toast is
                // not reached because the exception was caught here.
                return;
            }
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(androidAppStoreUri));
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(viewIntent);
        }
    }

    private static void launchEpicHttpDeeplink(Context context, OrganizationLogin selectedOrganization, Uri uri) {
        String featurePath = uri.getHost();
        if (StringUtils.isBlank(featurePath)) {
            return;
        }

        featurePath = featurePath.toLowerCase();
        if (StringUtils.isBlank(featurePath)) {
            return;
        }

        // Org select is routed before the query is parsed because it reads the raw URI, including
        // the legacy path form that getOrgSelectParameters handles.
        if (featurePath.equalsIgnoreCase(DeepLinkFeatureIdentifier.ORG_SELECT.getFeatureString())) {
            handleOrgSelectDeeplink(context, uri.toString(), true);
            return;
        }

        Map<String, String> parameters = parseQueryStringParameters(uri);
        if (featurePath.equalsIgnoreCase("saml")) {
            launchSamlWorkflow(context, selectedOrganization, parameters, false);
        }
        else if (featurePath.equalsIgnoreCase("samlexternal")) {
            launchSamlWorkflow(context, selectedOrganization, parameters, true);
        }
        else if (featurePath.equalsIgnoreCase("oidcexternal")) {
            launchOidcWorkflow(context, selectedOrganization, parameters);
        }
        else if (featurePath.equalsIgnoreCase("internalwebview")) {
            launchInternalWebview(context, selectedOrganization, parameters, false);
        }
        else if (featurePath.equalsIgnoreCase("preloginpage")) {
            IApplicationComponentAPI application = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            // A missing application API counts as no active session, so the page opens without the
            // passcode and biometric flags.
            boolean isSessionActive = application != null && application.isSessionActive();
            launchInternalWebview(context, selectedOrganization, parameters, isSessionActive);
        }
        else if (featurePath.equalsIgnoreCase("externalwebview")) {
            launchExternalWebview(context, parameters);
        }
        else if (featurePath.equalsIgnoreCase("nativeapp")) {
            launchApplication(context, parameters);
        }
        else if (featurePath.equalsIgnoreCase(LongStringFeature)) {
            launchLongString(context, selectedOrganization, parameters, false);
        }
        else if (featurePath.equalsIgnoreCase(LongStringHtmlFeature)) {
            launchLongString(context, selectedOrganization, parameters, true);
        }
        else if (featurePath.equalsIgnoreCase(DeepLinkFeatureIdentifier.TOKEN_LOGIN.getFeatureString())){
            // Hand the jump URL to MyChartOrgToOrgJumpManager
            MyChartOrgToOrgJumpManager.setJumpUrl(uri.toString());
        }
        else {
            // With no organization the id is empty, so handlePreloginMyChartDeepLink opens the
            // link without the org-lock option or org parameters.
            String orgId = selectedOrganization != null ? selectedOrganization.getOrgId() : "";
            handlePreloginMyChartDeepLink(context, orgId, uri);
        }
    }

    /**
     * Needs no organization and opens the "url" parameter outside the app. A missing or blank url
     * does nothing.
     */
    private static void launchExternalWebview(Context context, Map<String, String> parameters) {
        String url = null;
        for (String key : parameters.keySet()) {
            if (key.equalsIgnoreCase("url")) {
                url = parameters.get(key);
            }
        }

        if (StringUtils.isBlank(url)) {
            return;
        }

        Intent intent = IntentUtil.createViewIntentFromString(url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns silently without an organization or a "url" parameter. isLoggedIn controls both the
     * extra query flags and the flag passed to the web view activity.
     */
    private static void launchInternalWebview(Context context, OrganizationLogin selectedOrganization, Map<String, String> parameters, boolean isLoggedIn) {
        if (selectedOrganization == null) {
            return;
        }

        String url = null;
        for (String key : parameters.keySet()) {
            if (key.equalsIgnoreCase("url")) {
                url = parameters.get(key);
            }
        }

        if (StringUtils.isBlank(url)) {
            return;
        }

        // The passcode and biologin flags are added only for a logged-in session and only when the
        // phonebook entry has that feature enabled. Each is sent as "1".
        if (isLoggedIn) {
            if (selectedOrganization.getPhonebookEntry().isPasscodeEnabled()) {
                url = WebUtil.appendQueryParam(url, "passcode", "1");
            }

            if (selectedOrganization.getPhonebookEntry().isBiometricLoginEnabled(context)) {
                url = WebUtil.appendQueryParam(url, "biologin", "1");
            }
        }

        // A fixed app version is appended before the language parameter, and both are added after
        // the session flags. The final URL is then passed with the org's patient ids, org id and
        // login theme.
        url = WebUtil.appendQueryParam(url, "appversion", "11.1.3");
        url = WebUtil.appendLanguageParam(context, url);
        Intent intent = PreloginInternalWebViewActivity.getWebViewIntent(context, url, (String[]) selectedOrganization.getPhonebookEntry().getPatientIds().toArray(new String[0]), isLoggedIn, selectedOrganization.getOrgId(), selectedOrganization.getLoginTheme());
        context.startActivity(intent);
    }

    /**
     * The text was re-encoded by parseQueryStringParameters, so URLDecoder reverses that. For
     * example, "hello%20world" is shown as "hello world".
     */
    private static void launchLongString(Context context, OrganizationLogin selectedOrganization, Map<String, String> parameters, boolean isHtml) {
        if (selectedOrganization == null) {
            return;
        }

        String stringValue = null;
        for (String key : parameters.keySet()) {
            if (key.equalsIgnoreCase(LongStringFeatureParameter)) {
                try {
                    stringValue = URLDecoder.decode(parameters.get(key), "UTF-8");
                }
                catch (UnsupportedEncodingException ignored) {
                    // If the UTF-8 decode fails, the still-encoded value is shown as-is.
                    stringValue = parameters.get(key);
                }
            }
        }

        if (StringUtils.isBlank(stringValue)) {
            return;
        }

        FragmentManager fragmentManager = null;
        // Dialogs need a FragmentManager, so a context that is not a FragmentActivity shows
        // nothing.
        if (context instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity)context;
            fragmentManager = fragmentActivity.getSupportFragmentManager();
        }

        if (fragmentManager == null) {
            return;
        }

        Collection<String> patientIds = selectedOrganization.getPhonebookEntry().getPatientIds();
        // Copies the patient ids into an array in the collection's iteration order for the HTML
        // dialog; the plain alert ignores them.
        String[] patids = new String[patientIds.size()];
        int i = 0;
        for (String patientId : patientIds) {
            patids[i] = patientId;
            i++;
        }
        DialogFragment dialog;
        if (isHtml) {
            dialog = LongTextDialogFragment.getInstance(stringValue, patids, selectedOrganization.getOrgId(), selectedOrganization.getLoginTheme());
        }
        else {
            // The plain alert has only the text and an OK button that just dismisses it.
            AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.create(context, null, null, stringValue, Boolean.TRUE);
            alertDialogFragment.setOkButton(context, null);
            dialog = alertDialogFragment;
        }
        dialog.show(fragmentManager, null);
    }

    /**
     * Opens an external OIDC sign-in in the browser. The first "oidcurl" key found is used, and
     * the URL gets the mobile version, org id and branding scheme appended in that order.
     */
    private static void launchOidcWorkflow(Context context, OrganizationLogin selectedOrganization, Map<String, String> parameters) {
        if (selectedOrganization == null) {
            return;
        }

        String url = null;
        for (String key : parameters.keySet()) {
            if (key.equalsIgnoreCase("oidcurl")) {
                url = parameters.get(key);
                break;
            }
        }

        if (StringUtils.isBlank(url)) {
            return;
        }

        url = WebUtil.appendQueryParam(url, "mobileVersion", UserAgentProvider.getInstance().getVersion());
        url = createExternalSsoUrl(context, url, selectedOrganization);
        Intent intent = IntentUtil.createViewIntentFromString(url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * isExternalSso chooses between the browser and the in-app SAMLLoginActivity. The cached
     * external logout URL is set or cleared accordingly, so a later logout matches the path taken.
     */
    private static void launchSamlWorkflow(Context context, OrganizationLogin selectedOrganization, Map<String, String> parameters, boolean isExternalSso) {
        if (selectedOrganization == null) {
            return;
        }

        String url = null;
        for (String key : parameters.keySet()) {
            if (key.equalsIgnoreCase("samlurl")) {
                url = parameters.get(key);
                break;
            }
        }

        if (StringUtils.isBlank(url)) {
            return;
        }

        IPEOrganization org = null;
        // Stays null when the phonebook entry is not an IPEOrganization; SAMLLoginActivity then
        // receives no organization.
        if (selectedOrganization.getPhonebookEntry() instanceof IPEOrganization) {
            org = (IPEOrganization)selectedOrganization.getPhonebookEntry();
        }
        url = WebUtil.appendQueryParam(url, "mobileVersion", UserAgentProvider.getInstance().getVersion());
        if (isExternalSso) {
            // The cached URL includes mobileVersion but is stored before the org id and scheme are
            // added.
            SamlSessionManager.cacheExternalLogoutUrl(url);
            url = createExternalSsoUrl(context, url, selectedOrganization);
            Intent intent = IntentUtil.createViewIntentFromString(url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else {
            SamlSessionManager.clearExternalLogoutUrl();
            // The in-app SAML screen takes its status bar tint from the organization's login
            // theme.
            int statusBarColor = selectedOrganization.getLoginTheme().getBrandedColor(context, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR);
            Intent intent = SAMLLoginActivity.getSamlIntent(context, url, org, statusBarColor);
            context.startActivity(intent);
        }
    }

    /**
     * Keys are lowercased so launchers can match them case-insensitively. If two names differ only
     * in case, the later put overwrites the earlier one. Android's getQueryParameter decodes and
     * returns the first value of a repeated name, and encodeForDeepLinkUri then re-encodes it.
     */
    private static Map<String, String> parseQueryStringParameters(Uri uri) {
        Map<String, String> parameters = new HashMap<>();
        Set<String> keys = uri.getQueryParameterNames();
        for (String key : keys) {
            try {
                String parameterUri = encodeForDeepLinkUri(uri.getQueryParameter(key));

                parameters.put(key.toLowerCase(), parameterUri);
            }
            catch (UnsupportedEncodingException e) {
                // On an encoding failure the decoded value is stored unchanged under the
                // lowercased key.
                parameters.put(key.toLowerCase(), uri.getQueryParameter(key));
            }
        }

        return parameters;
    }

    private static void showEmptyOrgIdPopup(Context context) {
        // Requires context to be a FragmentActivity. Pressing OK finishes that activity, so the
        // user leaves the screen that asked for an org with no id.
        FragmentActivity loginActivity = (FragmentActivity)context;
        AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.create(context, null, context.getString(R.string.wp_login_organization_not_found_title), context.getString(R.string.wp_login_organization_not_found_null_message), Boolean.TRUE);
        alertDialogFragment.setOkButton(context, (dialog, which) -> loginActivity.finish());
        alertDialogFragment.show(loginActivity.getSupportFragmentManager(), null);
    }
}
