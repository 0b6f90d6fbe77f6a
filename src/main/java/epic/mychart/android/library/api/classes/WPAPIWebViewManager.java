package epic.mychart.android.library.api.classes;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPMyChartUrlResponse;
import epic.mychart.android.library.api.interfaces.listeners.IWPCreateMyChartUrlListener;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class that provides control for Web View specific features available on the Web Portal API.
 */
public final class WPAPIWebViewManager {
    private WPAPIWebViewManager() {}

    /**
     * Starts the jump token launch lock.
     */
    public static void startJumpTokenLaunchLock() {
        // Starting the lock resets every web session rather than only blocking new jump tokens.
        WebSessionManager.resetWebSessions();
    }

    /**
     * Ends the jump token launch lock.
     */
    public static void endJumpTokenLaunchLock() {
        // Only unlocks jump creation; sessions cleared by the start call are not restored.
        WebSessionManager.unlockJumpCreation();
    }

    /**
     * Allows the addition of a cookie name to the allowList
     */
    public static void addCookieToAllowList(String cookie) {
        // These cookie calls only forward to LoginTokenHelper, which owns the allow list.
        LoginTokenHelper.addCookieAllowListEntry(cookie);
    }

    /**
     * Removes a single cookie from the allowList
     */
    public static void removeCookieFromAllowList(String cookie) {
        LoginTokenHelper.removeAllowedCookie(cookie);
    }

    /**
     * Removes all custom cookies from the allowList
     */
    public static void clearAllCookiesFromAllowList() {
        LoginTokenHelper.clearCookieAllowList();
    }

    /**
     * Returns all custom cookies from the allowList
     */
    public static Set<String> getAllCookiesFromAllowList() {
        return LoginTokenHelper.getAllowedCookies();
    }

    //Headers

    /**
     * Sets a header field to be passed back to mychart in the webview calls
     */
    public static boolean setHttpHeaderField(String name, String value) {
        // The boolean result is LoginTokenHelper's and is returned to the caller unchanged.
        return LoginTokenHelper.setHttpHeaderField(name, value);
    }

    /**
     * Removes a single HttpHeaderField Header from the webview calls
     */
    public static void removeHttpHeaderField(String name) {
        LoginTokenHelper.removeHttpHeaderField(name);
    }

    /**
     * Removes all Header Fields from the webview calls
     */
    public static void removeAllHttpHeaderFields() {
        LoginTokenHelper.clearHttpHeaderFields();
    }

    /**
     * Checks a single HttpHeaderField is allowed
     */
    public static boolean isHttpHeaderFieldAllowed(String name) {
        // Reports whether a header with this name is currently set, not whether a name would be
        // accepted.
        return LoginTokenHelper.hasHttpHeaderField(name);
    }

    /**
     * Returns all set HttpHeaderFields
     */
    public static Map<String, String> getAllHttpHeaderFields() {
        return LoginTokenHelper.getHttpHeaderFields();
    }

    /**
     * Creates a MyChart URL with a customized launch context mode and webview set of allowed parameters
     * @param context The context used to create the url.
     * @param launchContextMode The launch context mode to use for the created url.
     * @param allowedParams Additional webview allowed parameters.
     * @param createMyChartUrlListener callback on getting the mychart webview url that has been generated, or on failure
     */
    public static void createCustomMyChartUrlForMode(final Context context, String launchContextMode, Map<String, String> allowedParams, final IWPCreateMyChartUrlListener createMyChartUrlListener) {
        // Checks run in this order and each failure returns early, so the listener is called
        // exactly once: missing mode, then login, then server support.
        if (StringUtils.isBlank(launchContextMode)) {
            createMyChartUrlListener.onUrlCreationFailed(new WPAPIError("Must include a mode.", WPAPIErrorType.GENERIC_FAILURE));
            return;
        }

        // Logged-in state is read through TextViewUtil, not through WPAPIUserManager's
        // authentication status.
        if (!TextViewUtil.isLoggedIn()) {
            createMyChartUrlListener.onUrlCreationFailed(new WPAPIError("User must be logged in.", WPAPIErrorType.NOT_AUTHENTICATED));
            return;
        }

        // Mapped to MISSING_SERVER_UPDATE so callers can tell lack of server support apart from a
        // generic failure.
        if (!LoginTokenHelper.isMobileOptimizedWebAvailable()) {
            createMyChartUrlListener.onUrlCreationFailed(new WPAPIError("Mobile optimized feature is not available.", WPAPIErrorType.MISSING_SERVER_UPDATE));
            return;
        }

        LoginTokenHelper.createCustomUrl(context, launchContextMode, allowedParams, new LoginTokenHelper.UrlCreationCallback() {
            @Override
            public void onUrlCreated(final LoginTokenHelper.LoginTokenInfo loginTokenInfo) {
                // Wraps the token info so callers see only the public response interface; each
                // getter reads the token info at the moment it is called.
                createMyChartUrlListener.onUrlCreated(new IWPMyChartUrlResponse() {
                    @Override
                    public String getMyChartUrl() {
                        return loginTokenInfo.getMyChartUrl();
                    }

                    @Override
                    public List<String> getAllowedHosts() {
                        return loginTokenInfo.getAllowedHosts();
                    }

                    @Override
                    public boolean isSsoPost() {
                        return loginTokenInfo.isSsoPost();
                    }

                    @Override
                    public String getUriEncodedSsoPostData() {
                        return loginTokenInfo.getUriEncodedSsoPostData();
                    }
                });
            }

            @Override
            public void onUrlCreationFailed(ServerResponse serverResponse) {
                // The server response is dropped; every request failure becomes one generic error.
                createMyChartUrlListener.onUrlCreationFailed(new WPAPIError("An error occurred when making the request", WPAPIErrorType.GENERIC_FAILURE));
            }
        });
    }
}
