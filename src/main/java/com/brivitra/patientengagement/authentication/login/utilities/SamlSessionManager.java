package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Single place that manages session data for SAML. This class will store cookies for various domains
 * and remembers which domains were already used to try logging in.
 */
public class SamlSessionManager {

    private static final String SAML_SHARED_PREFS = "SAMLSession";


    public static final String SAML_LOGIN_PERSISTED_COOKIES_KEY = "PERSISTEDCOOKIESKEY";
    private static String cachedIdpName;
    /**
     * The instance is replaced whenever cookies are cached or a skip-cache logout domain is set.
     * It is set to null once logout completes, so the static accessors must handle null.
     */
    private static SamlSessionManager _instance = new SamlSessionManager();
    /**
     * This set is static and survives instance replacement and logout. Entries leave it only
     * through removeDomainTriedLogin.
     */
    private static final Set<String> domainTriedLogin = new HashSet<>();
    private static String _externalJumpLogoutUrl = null;
    // The domain we use to logout of SAML.
    private String _logoutDomain;
    // The cookies stored for each domain.
    private final Map<String, String> _domainCookies = new HashMap<>();
    /**
     * Set when a logout starts and never reset on this instance. Repeat logout calls complete
     * immediately until the instance is replaced.
     */
    private boolean _isCurrentlyLoggingOut = false;
    private boolean canSkipCache = false;
    private WeakReference<ISamlLogoutListener> _listener;
    private WebView _webViewReference;
    private String _idpName;
    private String cachedSamlToken;
    private static final String HOME_LOGOUT_PATH = "/Home/Logout";
    private static final String SAML_LOGOUT_PATH = "/Authentication/SAML/Logout";
    private static final String DEFAULT_PAGE = "default.asp";
    private static final String ACTION_LOGOUT_VALUE = "logout";

    // This ensures callers use a managed instance.
    private SamlSessionManager() {
    }

    /**
     * Sets the singleton instance to be a specific instance.
     *
     * @param inst The value for the singleton instance.
     */
    static void setInstance(SamlSessionManager inst) {
        _instance = inst;
    }

    /**
     * Indicates that the domain was used to log the user into the API.
     *
     * @param domain The domain to mark as having been used.
     */
    public static void addDomainTriedLogin(String domain) {
        domainTriedLogin.add(domain);
    }

    /**
     * Requires the URL to contain "/authentication/saml/login", matched case-insensitively.
     * Otherwise indexOf returns -1 and substring throws. The kept host part is also lower-cased.
     */
    public static void cacheExternalLogoutUrl(String externalJumpLogoutUrl) {
        String lowerCaseUrl = externalJumpLogoutUrl.toLowerCase();
        int endOfHostIndex = lowerCaseUrl.indexOf("/authentication/saml/login");
        _externalJumpLogoutUrl = lowerCaseUrl.substring(0, endOfHostIndex) + "/Authentication/Saml/Logout";
    }

    /**
     * Static method used to cache the cookies from all the domains we need and set the domain we
     * will use to logout of SAML.
     *
     * @param domains The domains for which to cache the cookies.
     * @param loginUrl The SAML login URL.
     * @param logoutDomain The domain we will use to logout of SAML.
     */
    public static void cacheSamlCookies(Context context, List<String> domains, String loginUrl,
            String logoutDomain, IPEOrganization organization) {
        // A fresh instance is created first because storeCookiesForDomainsToPersistentStorage
        // writes into _instance._domainCookies. The previous instance, including its token and IdP
        // name, is dropped.
        _instance = new SamlSessionManager();
        CookieManager cookieManager = CookieManager.getInstance();
        _instance._domainCookies.clear();
        storeCookiesForDomainsToPersistentStorage(context, domains, organization);
        String ssoLoginCookie = cookieManager.getCookie(loginUrl);
        // The login URL's own cookies are stored under the full URL, next to the per-domain
        // entries.
        if (ssoLoginCookie != null) {
            _instance._domainCookies.put(loginUrl, ssoLoginCookie);
        }
        _instance._logoutDomain = logoutDomain;
    }

    public static void clearExternalLogoutUrl() {
        _externalJumpLogoutUrl = null;
    }

    /**
     * This method checks to see if the domain was used to log the user into the API.
     *
     * @param domain The domain to check.
     * @return True if domain was previous used to login with API, false otherwise.
     */
    public static boolean domainDidTryLogin(String domain) {
        return domainTriedLogin.contains(domain);
    }

    private void fireListener() {
        if (_listener == null) {
            return;
        }

        ISamlLogoutListener listener = _listener.get();
        if (listener == null) {
            return;
        }

        listener.onComplete();
    }

    /**
     * Picks the cookies out of the given cookie string that the organization wants persisted,
     * if the URL's host matches the organization's SAML login domain.
     * @return The cookies that should be stored in a persistent place, or null if there are none to persist.
     */
    public static ArrayList<String> getCookiesToPersist(IPEOrganization organization, String url, String cookieString) {
        String matchingDomain =
                organization.getSamlLoginDomainToUseForCookiesToPersist();
        if (StringUtils.isBlank(matchingDomain)) {
            return null;
        }

        // URI.create throws on a malformed URL. A URL without a host gives null, which is then
        // compared null-safely.
        URI completeUrl = URI.create(url);
        if (!StringUtils.equalsIgnoreCaseNullSafe(completeUrl.getHost(), matchingDomain)){
              return null;
        }

        ArrayList<String> cookiesThatShouldBePersisted =
                organization.getSamlLoginCookiesToPersist();

        if (cookiesThatShouldBePersisted == null || cookiesThatShouldBePersisted.isEmpty()) {
            return null;
        }

        ArrayList<String> persistedCookies = new ArrayList<>();
        // Splits the header-style string. For example, "a=1; b=2" with persisted name "b" yields
        // ["b=2"]. Names are matched exactly after trimming.
        String[] individualCookies = cookieString.split(";");
        for (String cookie : individualCookies) {
            String[] cookieNameValue = cookie.split("=");
            if (cookiesThatShouldBePersisted.contains(cookieNameValue[0].trim())) {
                persistedCookies.add(cookie.trim());
            }
        }
        return persistedCookies;
    }

    /**
     * The url to jump to in order to log out of SAML externally
     *
     * @return String of external logout endpoint url
     */
    public static String getExternalLogoutUrl() {
        return _externalJumpLogoutUrl;
    }

    private String getIdpName() {
        return _idpName;
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static String getIdpNameForSAMLSession() {
        // Falls back to the static cached name once the instance has been cleared after logout.
        return _instance == null ? cachedIdpName : _instance.getIdpName();
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static String getSamlToken() {
        return _instance == null ? null : _instance.cachedSamlToken;
    }

    public static Set<String> getStoredCookiesForSAML(Context context, String identifier) {
        SharedPreferences prefs = context.getSharedPreferences(SAML_SHARED_PREFS, Context.MODE_PRIVATE);
        Set<String> ret = prefs.getStringSet(identifier + SAML_LOGIN_PERSISTED_COOKIES_KEY, new HashSet<String>());
        // Returns a copy because the set returned by SharedPreferences must not be modified in
        // place. Any other set type yields an empty set.
        if (ret instanceof HashSet) {
            return new HashSet<>(ret);
        } else {
            return new HashSet<>();
        }
    }

    /**
     * True only if a logout domain is known and either cookies were captured or caching was
     * skipped.
     */
    public static boolean hasSessionToClear() {
        return _instance != null &&
                !StringUtils.isBlank(_instance._logoutDomain) &&
                (_instance.canSkipCache || _instance._domainCookies.size() > 0);
    }

    private void logoutOfSaml(Context context, final ISamlLogoutListener listener, boolean fromHomePage) {
        if (listener != null) {
            _listener = new WeakReference<>(listener);
        }
        // Without a logout domain there is nothing to load, so the listener is fired at once.
        if (StringUtils.isBlank(_logoutDomain)) {
            // no shared SAML logout domain.
            fireListener();
            return;
        }

        // setup cookies
        if (!canSkipCache) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (String endPoint : _domainCookies.keySet()) {
                String cookies = _domainCookies.get(endPoint);
                String[] individualCookies = cookies.split(";");
                for (String cookie : individualCookies) {
                    cookieManager.setCookie(endPoint, cookie);
                }
            }
        }

        // The WebView is kept in a field so it is not collected while the logout page loads.
        _webViewReference = new WebView(context);

        WebSettings webSettings = _webViewReference.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        _webViewReference.setWebChromeClient(new WebChromeClient());
        _webViewReference.setWebViewClient(new CoreWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                if (isFullyLoggedOut(url) ) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                    // Clearing the singleton makes later logout calls succeed immediately and
                    // hasSessionToClear return false.
                    setInstance(null);
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            // Logout counts as complete when navigation reaches default.asp with action=logout,
            // with both checks case-insensitive.
            private boolean isFullyLoggedOut(Uri uri) {
                String lastPathSegment = uri.getLastPathSegment();
                if (StringUtils.isBlank(lastPathSegment)) {
                    return false;
                }

                String action = uri.getQueryParameter("action");
                return lastPathSegment.equalsIgnoreCase(DEFAULT_PAGE) && ACTION_LOGOUT_VALUE.equalsIgnoreCase(action);
            }
        });

        String url = fromHomePage ? _logoutDomain + HOME_LOGOUT_PATH : _logoutDomain + SAML_LOGOUT_PATH;
        _webViewReference.loadUrl(url);
    }

    public static void logoutOfSamlSession(Context context, ISamlLogoutListener listener, boolean fromHomePage) {
        // if we don't have a session, then just succeed.
        if (_instance == null || _instance._isCurrentlyLoggingOut) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        _instance._isCurrentlyLoggingOut = true;
        _instance.logoutOfSaml(context, listener, fromHomePage);
    }

    /**
     * Marks the domain as not yet having been used to log in the user.
     * @param domain The domain to unmark.
     */
    public static void removeDomainTriedLogin(String domain) {
        domainTriedLogin.remove(domain);
    }

    private void setIdpName(String idpName) {
        this._idpName = idpName;
    }

    @SuppressWarnings("WeakerAccess")
    public static void setIdpNameForSAMLSession(String idpName) {
        cachedIdpName = idpName;
        if (_instance == null) {
            return;
        }
        _instance.setIdpName(idpName);
    }

    /**
     * Static method to set the endpoint and skip any storing of cookies.
     * Warning: If you do this, make sure you store your cookies elsewhere!
     * @param logoutDomain The domain for which to log out.
     */
    public static void setLogoutDomainAndSkipCache(String logoutDomain) {
        // Replaces any existing instance. No cookies are kept, so logout relies on cookies already
        // present in the CookieManager.
        _instance = new SamlSessionManager();
        _instance._logoutDomain = logoutDomain;
        _instance.canSkipCache = true;
    }

    /**
     * Overrides external logout url
     *
     * @param logoutOverrideUrl String of url to override with
     */
    public static void setOverrideExternalLogoutUrl(String logoutOverrideUrl) {
        _externalJumpLogoutUrl = logoutOverrideUrl;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static void setSamlToken(String samlToken) {
        if (_instance == null) {
            return;
        } _instance.cachedSamlToken = samlToken;
    }

    private static void storeCookiesForDomainToPersistentStorage(Context context, IPEOrganization organization, String domain, String cookies) {
        ArrayList<String> cookiesToPersist =
                getCookiesToPersist(organization, domain, cookies);

        if (cookiesToPersist != null && cookiesToPersist.size() > 0) {
            SharedPreferences prefs =
                    context.getSharedPreferences(SAML_SHARED_PREFS, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            // Each call overwrites the organization's key, so when several domains match, the last
            // one written wins.
            editor.putStringSet(organization.getIdentifier() + SAML_LOGIN_PERSISTED_COOKIES_KEY, new HashSet<>(cookiesToPersist));
            editor.commit();
        }
    }

    public static void storeCookiesForDomainsToPersistentStorage(Context context, List<String> domains, IPEOrganization organization) {
        CookieManager cookieManager = CookieManager.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(SAML_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Old persisted cookies are removed before the domains are scanned, so an empty scan
        // leaves nothing stored.
        editor.remove(organization.getIdentifier() + SAML_LOGIN_PERSISTED_COOKIES_KEY);
        editor.commit();

        for (String domain : domains) {
            String ssoSession = cookieManager.getCookie(domain);
            if (ssoSession == null) {
                continue;
            }
            // Dereferences _instance, so this needs a non-null instance. cacheSamlCookies creates
            // one first.
            if (!_instance.canSkipCache) {
                _instance._domainCookies.put(domain, ssoSession);
            }
            IAuthenticationComponentHostingApplication.getInstance();
            storeCookiesForDomainToPersistentStorage(context, organization, domain, ssoSession);
        }
    }

    public interface ISamlLogoutListener {
        void onComplete();
    }
}
