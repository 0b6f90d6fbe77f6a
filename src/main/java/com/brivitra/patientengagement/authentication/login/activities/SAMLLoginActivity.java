/*
 * Runs a SAML sign-in inside a WebView and reports the outcome. getSamlIntent packs the start URL,
 * status bar colour and organization into the intent. onCreate builds the WebView and loads that
 * URL. While the identity provider redirects, shouldOverrideUrlLoading records each visited page
 * in _domainsToClearForSaml. It watches for three outcomes: a logout page, a mobile login page
 * carrying a token (broadcast as ACTION_SAML_LOGIN), or an error page (shown in a dialog). Cookies
 * and the remembered IdP are shared with SamlSessionManager. The static helpers classify
 * login-menu URIs by their host and by embedded samlurl or oidcurl query parameters.
 */
package com.brivitra.patientengagement.authentication.login.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod;
import com.brivitra.patientengagement.authentication.login.utilities.SamlError;
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.permissions.WebkitPermissionRequestHandler;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Screen that hosts the SAML WebView; it finishes itself after a successful login broadcast or
 * after the user dismisses a message dialog.
 */
public class SAMLLoginActivity extends PreloginActivity {

    /**
     * Broadcast sent by performLogin; the three extras below carry the org identifier ("" when no
     * organization was passed), the username ("" when absent) and the token.
     */
    public static final String ACTION_SAML_LOGIN = "com.brivitra.patientengagement.authentication.broadcast.SAMLLoginActivity#ACTION_SAML_LOGIN";
    public static final String EXTRA_SAML_LOGIN_ORG_ID =  "SAMLLoginActivity#EXTRA_SAML_LOGIN_ORG_ID";
    public static final String EXTRA_SAML_LOGIN_USERNAME = "SAMLLoginActivity#EXTRA_SAML_LOGIN_USERNAME";
    public static final String EXTRA_SAML_LOGIN_TOKEN = "SAMLLoginActivity#EXTRA_SAML_LOGIN_TOKEN";

    /**
     * Query parameter name compared case-insensitively with the remembered IdP in
     * isSamlLoginUrlAlreadyLoggedIn.
     */
    private static final String IDP_KEY = "idp";
    /**
     * Intent extra keys written by getSamlIntent and read back in onCreate, getSamlServer and
     * launchUrl.
     */
    private static final String SAML_URL_KEY = "SAML_URL_KEY";
    private static final String STATUS_BAR_KEY = "STATUS_BAR_KEY";
    private static final String ORG_KEY = "ORG_KEY";

    private WebView _webView;
    private View _loadingView;
    private final List<String> _domainsToClearForSaml = new ArrayList<>(1);
    /**
     * Handler for the most recent WebView permission request; the permission result callback
     * finishes it.
     */
    private WebkitPermissionRequestHandler webkitPermissionInstance;
    private ActivityResultLauncher<String[]> resultLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the activity starts, as the result API requires; the callback ignores
        // the granted map and lets the stored handler, if any, grant or deny the pending web
        // request.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> isGranted) -> Optional.ofNullable(webkitPermissionInstance).ifPresent(WebkitPermissionRequestHandler::grantOrDeny));
        setContentView(R.layout.wp_saml_login_activity);
        _webView = findViewById(R.id.wp_webview);
        _loadingView = findViewById(R.id.wp_loading_view);
        // Colour passed by getSamlIntent wins; otherwise the default login tint is used.
        if (getIntent() != null && getIntent().hasExtra(STATUS_BAR_KEY)) {
            setStatusBarColor(getIntent().getIntExtra(STATUS_BAR_KEY, getResources().getColor(R.color.wp_DefaultLoginStatusBarTint)));
        } else {
            setStatusBarColor(getResources().getColor(R.color.wp_DefaultLoginStatusBarTint));
        }
        // Setup ends with launchUrl, so loading begins inside onCreate.
        setUpWebView();
    }

    /**
     * Lazily filled by getSamlServer from the ORG_KEY extra.
     */
    private IPEOrganization _samlServer;

    /**
     * The organization is stored only if it is Parcelable; otherwise getSamlServer returns null
     * and the first intercepted http(s) navigation with a host ends in the default error dialog.
     */
    public static Intent getSamlIntent(Context context, String samlUrl, IPEOrganization org, int statusBarColor) {
        Intent intent = new Intent(context, SAMLLoginActivity.class);
        intent.putExtra(SAML_URL_KEY, samlUrl);
        intent.putExtra(STATUS_BAR_KEY, statusBarColor);

        if (org instanceof Parcelable) {
            intent.putExtra(ORG_KEY, (Parcelable)org);
        }
        return intent;
    }


    /**
     * Empty string when no organization is available, which is also the key used for stored
     * cookies in that case.
     */
    private String getOrgId() {
        return getSamlServer() != null ? getSamlServer().getIdentifier() : "";
    }

    /**
     * This is used for webview caching the Saml cookies.
     * @return The IPEOrganization under which the login will be performed.
     */
    private IPEOrganization getSamlServer() {
        // if the cache isn't null, just return that copy
        if(_samlServer != null) {
            return _samlServer;
        }
        // otherwise, get the org from the stored key in the intent passed
        if(!getIntent().hasExtra(ORG_KEY)) {
            return null;
        }
        // A parcelable that is not an IPEOrganization is not cached, so later calls re-read the
        // intent and return null again.
        Parcelable p = getIntent().getParcelableExtra(ORG_KEY);
        if (p instanceof IPEOrganization) {
            _samlServer = (IPEOrganization)p;
            return _samlServer;
        }
        return null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        WebSettings ws = _webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // No cache, so every load fetches the IdP pages fresh; JavaScript and DOM storage stay on
        // for those pages.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        ws.setDomStorageEnabled(true);

        _webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // The returned handler is kept so the resultLauncher callback can answer the
                // request after the system permission prompt.
                setPermissionInstance(PermissionUtil.handleWebkitPermissionRequest(SAMLLoginActivity.this, request,resultLauncher));
            }
        });

        // Set before launchUrl so redirects of the first load are already intercepted.
        _webView.setWebViewClient(_webViewClient);
        launchUrl();
    }

    /**
     * Wipes every WebView cookie, then restores the cookies stored for this org id under the
     * organization's cookie domain; with no stored cookies or no organization, the login starts
     * with an empty jar.
     */
    private void clearAndInjectSamlLoginCookies() {
        CookieManager cm = CookieManager.getInstance();
        //clear existing cookies
        cm.removeAllCookies(null);
        // flush writes the cleared state to persistent storage before new cookies are added.
        cm.flush();
        Set<String> existingCookies = SamlSessionManager.getStoredCookiesForSAML(this, getOrgId());
        IPEOrganization org = getSamlServer();
        if (existingCookies.size() > 0 && org != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookiesUrl = org.getSamlLoginDomainToUseForCookiesToPersist();
            for (String cookie : existingCookies) {
                cookieManager.setCookie(cookiesUrl, cookie);
            }
            cookieManager.flush();
        }
    }

    /**
     * Chooses the query parameter holding the error text from the page path: msg for default.asp,
     * message for the mobile error page, null otherwise, meaning there is no message. The caller
     * passes the lowercased URL, so matching ignores case.
     */
    private String getKeyForSamlError(String url) {
        String key = null;
        if (url.contains("/default.asp")) {
            key = "msg";
        } else if (url.contains("/authentication/saml/showmobileerrorpage?")) {
            key = "message";
        }
        return key;
    }

    /**
     * Parses the original-case URL so the message keeps its case. If a status parameter exists, it
     * is mapped to SamlError by exact enum name, and any unmatched name becomes UNKNOWN_ERROR.
     * That error's text is then built together with the samlLoggedIn value. Without a status, the
     * raw msg or message value is returned, and "" is returned when no key applies.
     */
    private String getMessageForSamlError(String responseUrl, String url) {
        String message = "";
        String key = getKeyForSamlError(url);
        if (!StringUtils.isBlank(key)) {
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
            sanitizer.setAllowUnregisteredParamaters(true); //Allow any amount of other parameters.
            sanitizer.registerParameter(key, UrlQuerySanitizer.getSpaceLegal());
            sanitizer.parseUrl(responseUrl);
            String status = sanitizer.getValue("status");
            if (StringUtils.isBlank(status)) {
                message = sanitizer.getValue(key);
            } else {
                SamlError error;
                try {
                    error = SamlError.valueOf(status);
                } catch (Exception ex) {
                    error = SamlError.UNKNOWN_ERROR;//status not known to this app
                }
                message = error.getErrorMessageWithCode(this, Uri.parse(responseUrl).getQueryParameter("samlLoggedIn"));
            }
        }
        return message;
    }

    /**
     * Decides for each navigation whether to let the WebView load it (false) or handle it here
     * (true).
     */
    private final WebViewClient _webViewClient = new CoreWebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner shown by launchUrl once any page completes.
            _loadingView.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Path checks use the lowercased URL, while token, username and message values are
            // read from the original url so their case is kept.
            String lowercaseUrl = url.toLowerCase(Locale.US);
            Uri uri = Uri.parse(lowercaseUrl);
            if (uri == null) {
                return false;
            }
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // URLs lacking a scheme or host are left to the WebView.
            if (scheme == null || host == null) {
                return false;
            }
            IPEOrganization org = getSamlServer();
            if(org == null) {
                showMessageAndExit(getResources().getString(R.string.wp_login_saml_error_default));
                return true;
            }
            // Origin only (scheme and host, no port or path); it is the same form that launchUrl
            // registers with addDomainTriedLogin.
            String urlWithoutParams = scheme + "://" + host;
            // A bye.asp page on an origin that launchUrl started a login on is treated as logout:
            // the origin is forgotten, the remembered IdP is cleared and the activity exits after
            // the dialog.
            if (SamlSessionManager.domainDidTryLogin(urlWithoutParams) && lowercaseUrl.contains("/bye.asp")) {
                SamlSessionManager.removeDomainTriedLogin(urlWithoutParams);
                showMessageAndExit(getResources().getString(R.string.wp_saml_logout_popup_message));
                SamlSessionManager.setIdpNameForSAMLSession(null);
                return true;
            }

            // Mobile login page: a non-blank token means success, and the cookies of the visited
            // pages are saved before the login is broadcast.
            if (lowercaseUrl.contains("/authentication/saml/showmobileloginpage")) {
                boolean loggedIn = false;
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
                sanitizer.setAllowUnregisteredParamaters(true); //Allow any amount of other parameters.
                sanitizer.parseUrl(url);
                String token = sanitizer.getValue("token");
                String username = sanitizer.getValue("username");
                if (!StringUtils.isBlank(token)) {
                    String skipCache = sanitizer.getValue("skipCache");
                    if (!StringUtils.isBlank(skipCache) && "1".equals(skipCache)) {
                        // idp is everything before the login-page path in the lowercased URL;
                        // skipCache=1 marks that origin for logout and moves cookies to persistent
                        // storage instead of caching them by IdP.
                        String idp = lowercaseUrl.substring(0, lowercaseUrl.indexOf("/authentication/saml/showmobileloginpage"));
                        SamlSessionManager.setLogoutDomainAndSkipCache(idp);
                        SamlSessionManager.storeCookiesForDomainsToPersistentStorage(SAMLLoginActivity.this, _domainsToClearForSaml, org);
                    } else {
                        String idp = lowercaseUrl.substring(0, lowercaseUrl.indexOf("/authentication/saml/showmobileloginpage"));
                        SamlSessionManager.cacheSamlCookies(SAMLLoginActivity.this, _domainsToClearForSaml, urlWithoutParams, idp, org);
                    }
                    // performLogin finishes the activity; returning true keeps the WebView from
                    // loading this page.
                    performLogin(username, token);
                    loggedIn = true;
                }
                // Runs with or without a token; without one, false is returned and the login page
                // loads normally.
                for (String s : _domainsToClearForSaml) {
                    IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                    if (api != null) {
                        api.clearCookies(s, true);
                    }
                }
                _domainsToClearForSaml.clear();
                return loggedIn;
            } else if ( !lowercaseUrl.startsWith("http://") && !lowercaseUrl.startsWith("https://") ){//if its NOT a valid web url (ex. intent or mailto)
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    //No application could open the uri
                    Toast.makeText(getBaseContext(), com.brivitra.patientengagement.core.R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
                }
                return true;
            }
            // Only default.asp or mobile error page URLs can yield a message here; any other URL
            // falls through to the else branch.
            String message = getMessageForSamlError(url, lowercaseUrl);
            if (!StringUtils.isBlank(message)) {
                String idp = urlWithoutParams;
                Uri responseUri = Uri.parse(url);
                String samlLoggedIn = responseUri.getQueryParameter("samlLoggedIn");
                // A samlLoggedIn value means the IdP session is live despite the error. Its
                // cookies or samlToken are then saved so a later attempt can reuse the session.
                if (!StringUtils.isBlank(samlLoggedIn)) {// this would indicate user was already logged in, even if it return error.
                    String samlToken = responseUri.getQueryParameter("samlToken");
                    if (lowercaseUrl.contains("/authentication/saml/showmobileerrorpage")) {
                        idp = lowercaseUrl.substring(0, lowercaseUrl.indexOf("/authentication/saml/showmobileerrorpage"));
                    }
                    if (!StringUtils.isBlank(samlToken)) {
                        SamlSessionManager.setLogoutDomainAndSkipCache(idp);
                        SamlSessionManager.setSamlToken(samlToken);
                        SamlSessionManager.storeCookiesForDomainsToPersistentStorage(SAMLLoginActivity.this, _domainsToClearForSaml, org);
                    } else {
                        SamlSessionManager.cacheSamlCookies(SAMLLoginActivity.this, _domainsToClearForSaml, urlWithoutParams, idp, org);
                    }
                }
                // The samlLoggedIn value is remembered as the IdP name, and
                // isSamlLoginUrlAlreadyLoggedIn later compares it with the idp query parameter.
                exitSamlWorkflow(view, samlLoggedIn);

                showMessageAndExit(message);
                return true;
            } else {
                // Every ordinary page is recorded so its cookies can be saved or cleared once the
                // flow reaches a login or error page.
                _domainsToClearForSaml.add(urlWithoutParams + uri.getPath());
            }
            return false;
        }
    };

    /**
     * Clears cookies for each recorded page, empties the list, rewinds the WebView to its first
     * history entry, and remembers a non-blank IdP name.
     */
    private void exitSamlWorkflow(WebView webView, String idpName) {
        for (String domain : _domainsToClearForSaml) {
            IMyChartRefComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (api != null) {
                api.clearCookies(domain, true);
            }
        }
        _domainsToClearForSaml.clear();

        // Moving by minus the current index lands on entry 0; for example, from index 3 the step
        // is -3.
        webView.goBackOrForward(-webView.copyBackForwardList().getCurrentIndex());
        //Remember the IdP of the logged in session.
        if (!StringUtils.isBlank(idpName)) {
            SamlSessionManager.setIdpNameForSAMLSession(idpName);
        }
    }

    /**
     * Hides the WebView so only the dialog remains; its OK button finishes the activity.
     */
    private void showMessageAndExit(String message) {
        _webView.setVisibility(View.GONE);
        AlertUtil.AlertDialogFragment fragment = AlertUtil.create(getBaseContext(), null, null, message, false);
        fragment.setOkButton(this, (dialogInterface, i) -> finish());
        fragment.show(getSupportFragmentManager(), null);
    }

    private void launchUrl() {
        String url = getIntent().getStringExtra(SAML_URL_KEY);
        String samlToken = SamlSessionManager.getSamlToken();
        // For a new IdP, stale cookies are replaced with the stored ones, and the origin is
        // recorded so a later bye.asp on it is recognised as logout.
        if (!isSamlLoginUrlAlreadyLoggedIn(url)) {
            Uri uri = Uri.parse(url);
            clearAndInjectSamlLoginCookies();
            SamlSessionManager.addDomainTriedLogin(uri.getScheme() + "://" + uri.getHost());
        } else {
            //If we're already logged in, and have a stored saml token, add it in as a query param.
            if (!StringUtils.isBlank(samlToken)) {
                // For a known IdP, the stored token is sent with the request instead of resetting
                // cookies.
                url = WebUtil.appendQueryParam(url, "samlToken", samlToken);
            }
        }
        _loadingView.setVisibility(View.VISIBLE);
        _webView.loadUrl(url);
    }

    /**
     * @param samlUrl The SAML login url
     * @return True if this saml login url has been used by the user, previously.
     */
    private static boolean isSamlLoginUrlAlreadyLoggedIn(String samlUrl) {
        String idp = SamlSessionManager.getIdpNameForSAMLSession();
        if (StringUtils.isBlank(idp)) {
            return false;
        }
        Uri uri = Uri.parse(samlUrl);
        Set<String> params = uri.getQueryParameterNames();
        for (String s : params) {
            if (IDP_KEY.equalsIgnoreCase(s)) {
                String otherIDP = uri.getQueryParameter(s);
                if (idp.equalsIgnoreCase(otherIDP)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * If several oidcurl name variants appear, the last one iterated wins; null when none exists.
     */
    private static String getOidcUrlFromUri(Uri uri) {
        String oidcUrl = null;
        Set<String> params = uri.getQueryParameterNames();
        for (String s : params) {
            if ("oidcurl".equalsIgnoreCase(s)) {
                oidcUrl = uri.getQueryParameter(s);
            }
        }
        return oidcUrl;
    }

    private static boolean isUriForOidc(Uri url) {
        if(url == null) {
            return false;
        }
        // Matches URIs whose host is oidcexternal, ignoring case.
        return StringUtils.equalsIgnoreCaseNullSafe(url.getHost(), "oidcexternal");
    }

    /**
     * Same lookup as getOidcUrlFromUri but for the samlurl parameter.
     */
    private static String getSamlUrlFromUri(Uri uri) {
        String samlUrl = null;
        Set<String> params = uri.getQueryParameterNames();
        for (String s : params) {
            if ("samlurl".equalsIgnoreCase(s)) {
                samlUrl = uri.getQueryParameter(s);
            }
        }
        return samlUrl;
    }

    public static boolean isUriForInternalSaml(Uri url) {
        if(url == null) {
            return false;
        }
        // Internal SAML URIs use the host saml; the real target sits in their samlurl parameter.
        return StringUtils.equalsIgnoreCaseNullSafe(url.getHost(), "saml");
    }

    /**
     * External SAML URIs have the host samlexternal; blank input gives false.
     */
    public static boolean isUriForExternalSaml(String samlUrl) {
        if(StringUtils.isBlank(samlUrl)) {
            return false;
        }
        return StringUtils.equalsIgnoreCaseNullSafe(Uri.parse(samlUrl).getHost(), "samlexternal");
    }

    /**
     * True when the host is saml and the embedded samlurl contains the SAML login path.
     */
    private static boolean isUriForInternalSamlLogin(String url) {
        Uri uri = Uri.parse(url);
        if(!isUriForInternalSaml(uri)) {
            return false;
        }
        String actualSamlUrl = getSamlUrlFromUri(uri);

        if (StringUtils.isBlank(actualSamlUrl)) {
            return false;
        }
        return actualSamlUrl.toLowerCase().contains("/authentication/saml/login");
    }

    /**
     * True when the host is oidcexternal and the embedded oidcurl contains /openid.
     */
    public static boolean isUriForOidcLogin(String url) {
        Uri uri = Uri.parse(url);
        if(!isUriForOidc(uri)) {
            return false;
        }
        String actualSamlUrl = getOidcUrlFromUri(uri);

        if (StringUtils.isBlank(actualSamlUrl)) {
            return false;
        }

        return actualSamlUrl.toLowerCase().contains("/openid");
    }

    /**
     * True for saml-host URIs whose samlurl contains one of three logout paths.
     */
    public static boolean isUriForSamlLogout(String url) {
        Uri uri = Uri.parse(url);
        if(!isUriForInternalSaml(uri)) {
            return false;
        }

        String actualSamlUrl = getSamlUrlFromUri(uri);

        if (StringUtils.isBlank(actualSamlUrl)) {
            return false;
        }
        String lower = actualSamlUrl.toLowerCase();
        return lower.contains("/authentication/saml/logout") || lower.contains("/home/logout") || lower.contains("/logout.ashx");
    }

    /**
     * Logout URIs are not counted as login methods, only internal SAML login or external SAML
     * URIs.
     */
    public static boolean isSamlLoginMethod(LoginMethod loginMethod) {
        return isUriForInternalSamlLogin(loginMethod.getUri()) || isUriForExternalSaml(loginMethod.getUri());
    }

    /**
     * Indicates whether a {@link LoginMethod} should be hidden as it refers to a saml url with which a user has already logged into.
     */
    public static boolean shouldHideSamlLoginMethod(LoginMethod samlLoginMethod) {
        // A login item is hidden once its IdP is remembered, and a logout item is hidden until
        // then, so only one of the pair is offered at a time.
        if (isUriForInternalSamlLogin(samlLoginMethod.getUri())) {
            String samlLoginUrl = getSamlUrlFromUri(Uri.parse(samlLoginMethod.getUri()));
            if (isSamlLoginUrlAlreadyLoggedIn(samlLoginUrl)) {
                return true;
            }
        }
        if (isUriForSamlLogout(samlLoginMethod.getUri())) {
            String samlLogoutUrl = getSamlUrlFromUri(Uri.parse(samlLoginMethod.getUri()));
            if (!isSamlLoginUrlAlreadyLoggedIn(samlLogoutUrl)) {
                return true;
            }
        }
        return false;
    }

    private void performLogin(String username, String token) {
        // A missing username is sent as an empty string; the token is always non-blank here
        // because the caller checks it.
        if (username == null) {
            username = "";
        }
        Intent intent = new Intent(ACTION_SAML_LOGIN);
        intent.putExtra(EXTRA_SAML_LOGIN_ORG_ID, getOrgId());
        intent.putExtra(EXTRA_SAML_LOGIN_USERNAME, username);
        intent.putExtra(EXTRA_SAML_LOGIN_TOKEN, token);
        // The broadcast is sent before finish so receivers get the credentials while the login
        // screen closes.
        BroadcastManager.sendBroadcast(this, intent);
        finish();
    }

    /**
     * Replaces any earlier handler; only the latest request is answered by the permission
     * callback.
     */
    private void setPermissionInstance(WebkitPermissionRequestHandler perm) {
        webkitPermissionInstance = perm;
    }

}
