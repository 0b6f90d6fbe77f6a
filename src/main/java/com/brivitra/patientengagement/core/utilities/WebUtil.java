package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Static functions for reusable Web processes.
 */
public final class WebUtil {

    // Schemes other than http/https (aka not "web urls")
    private static final String[] nonHttpSchemes = {
            "sms:", "tel:", "mailto:", "otpauth:"
    };

    /**
     * Private so that this holder of static helpers is never instantiated.
     */
    private WebUtil() {}

    /**
     * Returns the same url but with a language identifier included as a query parameter.
     *
     * @param context Context for resolving resources.
     * @param url An absolute URL.
     * @return The same URL but with a language identifier included as a query parameter.
     */
    public static String appendLanguageParam(Context context, String url) {
        final String LANG_PARAM = "lang";
        // If available, the language of the user's preferred locale.
        IApplicationComponentAPI appApi = (IApplicationComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Without the application API, or when the locale tag is blank, the URL is returned
        // unchanged.
        if (appApi != null) {
            String languageParam = appApi.getPreferredLocale().getCode();
            if (!StringUtils.isBlank(languageParam)) {
                return WebUtil.appendQueryParam(url, LANG_PARAM, languageParam);
            }
        }
        return url;
    }

    /**
     * Returns a URL with the specified query parameter added to it.
     *
     * @param url The URL to which to add the query parameter. This can contain existing query parameters.
     * @param key The name of the query parameter, which will not be encoded. If null or empty, does nothing.
     * @param value The value of the query parameter, which will not be encoded. If null, uses an empty string.
     * @return The URL with the specified parameter added, or the full URL if <code>key</code> is null or empty.
     */
    public static String appendQueryParam(String url, String key, String value) {
        return WebUtil.appendQueryParamWithEncoding(url, key, value, false);
    }

    /**
     * Returns a URL with the specified query parameter added to it.
     *
     * @param url The URL to which to add the query parameter. This can contain existing query parameters.
     * @param key The name of the query parameter. If null or empty, does nothing.
     * @param value The value of the query parameter. If null, uses an empty string.
     * @param shouldEncodeValue Whether or not to encode the value.
     * @return The URL with the specified parameter added, or the full URL if <code>key</code> is null or empty.
     */
    public static String appendQueryParamWithEncoding(String url, String key, String value, boolean shouldEncodeValue) {
        final String QUERY_STRING_PREFIX = "?";
        final String QUERY_STRING_DIVIDER = "&";
        final String QUERY_PARAM_ASSOCIATOR = "=";

        // A blank url or key returns the url as is, without adding anything.
        if (StringUtils.isBlank(url) || StringUtils.isBlank(key)) {
            return url;
        }
        if (value == null) {
            value = "";
        }
        if (shouldEncodeValue) {
            value = Uri.encode(value);
        }
        // "?" or "&" is added only when the url does not already end with one of them. "&" is used
        // once any "?" is present. For example, "a?x=1" with key k gives "a?x=1&k=v", and "a?"
        // gives "a?k=v".
        String queryParamStart = !url.endsWith(QUERY_STRING_PREFIX) && !url.endsWith(QUERY_STRING_DIVIDER) ? (url.contains(QUERY_STRING_PREFIX) ? QUERY_STRING_DIVIDER : QUERY_STRING_PREFIX) : "";
        url += queryParamStart + key + QUERY_PARAM_ASSOCIATOR + value;
        return url;
    }

    /**
     * Whether a specified URL's host lies outside the given list of hosts.
     *
     * @param url The URL about which to check.
     * @param allowedUrls List of base URLs. Can contain null values, which are ignored.
     * @return False if the URL is null, an embedded YouTube or video player URL, or its host (or a parent domain
     *         of it) matches an entry of the list; true if the list is null or empty or nothing matches.
     */
    public static boolean isHostAllowed(String url, List<String> allowedUrls) {
        // Note that the return value is inverted: true means the host is outside the list, and
        // false means it is allowed or blocked for embedding.
        if (url == null) {
            return false;
        }
        // YouTube embeds and the video player host always give false, even when the list is empty.
        if (isYouTubeEmbed(url) || isPatientExperienceVideo(url)) {
            return false;
        }
        if (allowedUrls == null || allowedUrls.size() == 0) {
            return true;
        }
        String host = getHost(url);
        if (StringUtils.isBlank(host)) {
            return false;
        }
        for (String allowed : allowedUrls) {
            String allowedHost = getHost(allowed);
            if (StringUtils.isBlank(allowedHost)) {
                continue;
            }
            if (host.equalsIgnoreCase(allowedHost)) {
                return false;
            }
            // A host with more labels than the allowed entry is checked again with its first label
            // removed. The recursion walks up the domain, so "a.b.bar.com" matches "bar.com" after
            // two steps.
            String[] hostParts = host.split("\\.");
            String[] allowedParts = allowedHost.split("\\.");
            if (hostParts.length > allowedParts.length) {
                // Consider domain subfoo.bar.com when list contains bar.com
                String withoutSubDomain = joinHostParts(hostParts);
                List<String> bar = new ArrayList<>();
                bar.add(allowedHost);
                if (!isHostAllowed(withoutSubDomain, bar)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Determines whether a URL points to the given host.
     *
     * @param url The URL to compare.
     * @param allowedUrl The host to compare.
     * @return True if they are the same host, false otherwise.
     */
    public static boolean isHostEqual(String url, String allowedUrl) {
        return allowedUrl.equalsIgnoreCase(getHost(url));
    }

    /**
     * Joins the domain parts of a URL host into a properly formatted single string.
     * Ignores index 0, which is assumed to be the subdomain.
     * Examples: foo.bar.com -> bar.com
     *           subfoo.bar.com -> bar.com
     *
     * @param hostParts The dot-separated parts of the host.
     * @return The host without the subdomain, or null if there are fewer than two parts.
     */
    private static String joinHostParts(String[] hostParts) {
        if (hostParts == null || hostParts.length < 2) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Index 0 is skipped and the rest is joined with dots. For example, ["a","b","com"] gives
        // "b.com".
        for (int i = 1; i < hostParts.length; i++) {
            builder.append(hostParts[i]);
            if (i < hostParts.length - 1) {
                builder.append(".");
            }
        }
        return builder.toString();
    }

    /**
     * Returns cookies associated with a specified domain
     * @param url A URL with a domain attached to specified cookies
     * @return string of cookies
     */
    public static String getCookies(String url) {
        if (url == null) {
            return "";
        } else {
            // The cookie manager may return null when the url has no cookies.
            return CookieManager.getInstance().getCookie(url);
        }
    }

    /**
     * Used to retrieve the origin from a given URL
     * @param resourceUrl The URL
     * @return The origin
     */
    public static String getOrigin(String resourceUrl) {
        if (!StringUtils.isNullOrEmpty(resourceUrl)) {
            Uri uri = Uri.parse(resourceUrl);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // A URL without a scheme or host produces the text "null" in that part of the result.
            return scheme + "://" + host;
        }
        return null;
    }

    /**
     * Returns the host associated with a specified URL
     * @param url URL to retrieve host from
     * @return host of the specified URL
     */
    public static String getHost(String url) {
        if (StringUtils.isBlank(url)) {
            return null;
        }
        URI uri;
        try {
            // URI.create throws on malformed input such as spaces. Any such failure becomes a null
            // host.
            uri = URI.create(url);
        } catch (Exception ex) {
            return null;
        }
        if (uri == null) {
            return null;
        }
        String host;

        if (StringUtils.isBlank(uri.getScheme())) {
            uri = URI.create("http://" + url);
            if (uri != null) {
                host = uri.getHost();
            } else {
                host = null;
            }
        } else {
            host = uri.getHost();
        }
        if (StringUtils.isBlank(host)) {
            return null;
        }
        if (host.startsWith("www.")) {
            host = host.substring(4);
        }
        return host;
    }

    /**
     * Returns path associated with a specified URL
     * @param url The URL to examine
     * @return Path of the URI or null if URI can't be created
     */
    public static String getPath(String url) {
        if (StringUtils.isBlank(url)) {
            return null;
        }
        URI uri;
        try {
            uri = URI.create(url);
        } catch (Exception ex) {
            return null;
        }
        if (uri == null) {
            return null;
        }

        return uri.getPath();
    }

    /**
     * Whether network connectivity is available.
     *
     * @param context The app context.
     * @return True if network connectivity is available; false otherwise.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        // A connection counts as available only when it is both available and connected.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * Whether a specified URL points to an embedded YouTube video.
     *
     * @param url The url to check.
     * @return Whether the url points to a YouTube video.
     */
    public static boolean isYouTubeEmbed(String url) {
        if (url == null) {
            return false;
        }
        String host = getHost(url);
        if (host == null) {
            return false;
        }
        if (!(host.equalsIgnoreCase("youtube.com") ||
                host.equalsIgnoreCase("youtube-nocookie.com"))) {
            return false;
        }
        String path = getPath(url);
        if (path == null) {
            return false;
        }
        // Only paths under /embed count. Ordinary watch pages on the same hosts do not.
        return path.startsWith("/embed");
    }

    /**
     * Whether a specified URL points to the video player host.
     *
     * @param url The url to check.
     * @return Whether the url points to the video player host.
     */
    public static boolean isPatientExperienceVideo(String url) {
        if (url == null) {
            return false;
        }
        String host = getHost(url);
        if (host == null) {
            return false;
        }
        return host.equalsIgnoreCase("clips.example");
    }

    /**
     * Whether a specified string starts with a non-HTTP scheme.
     *
     * @param url The url to check
     * @return True if it starts with a non-HTTP scheme; false otherwise.
     */
    public static boolean startsWithNonHttpScheme(String url) {
        for (String scheme : nonHttpSchemes) {
            // Matching is case sensitive and expects the scheme to include its colon, so "TEL:"
            // does not match.
            if (url.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the specified URL in the external browser.
     *
     * @param activity The activity used to start the browser.
     * @param url The url to be opened.
     */
    public static void openExternalLink(Activity activity, String url) {
        if (StringUtils.isBlank(url)) {
            return;
        }

        Intent intent = IntentUtil.createViewIntentFromString(url);
        if (intent != null) {
            // NEW_TASK is set so that the browser opens in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(intent);
            } catch (Exception ex) {
                // Any failure to start the activity, such as no app available to handle the URL,
                // is shown to the user as a toast instead of being thrown.
                Toast.makeText(activity, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens this url inside of a Custom Tab
     * @param context Activity used to launch the custom tab. Does nothing unless it is an AppCompatActivity.
     * @param url Url to be opened.
     * @param theme Theme to be used for styling the custom tab
     */
    public static void openCustomTab(Context context, String url, IPETheme theme) {
        Lifecycle lifecycle = null;

        if (context instanceof AppCompatActivity) {
            lifecycle = ((AppCompatActivity) context).getLifecycle();
        }

        // Only lifecycle-aware activities can clear the always-finish flag afterwards, so other
        // contexts open nothing.
        if (lifecycle == null) {
            return;
        }
        // This listener clears the DeviceUtil always-finish flag once the activity resumes
        // after the custom tab.
        lifecycle.addObserver(new CustomTabsListener());

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        IPETheme theThemeAPI = ContextProvider.getCurrentTheme();
        // The current global theme, when present, takes precedence over the theme passed in.
        if (theThemeAPI != null) {
            theme = theThemeAPI;
        }
        if (theme != null) {
            int actionbarColor = theme.getBrandedColor(context,
                    IPETheme.BrandedColor.BAR_TINT_COLOR);
            builder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(actionbarColor).build());
        }

        builder.setInstantAppsEnabled(false);
        builder.setDefaultShareMenuItemEnabled(false);
        builder.setShowTitle(true);
        CustomTabsIntent customTabsIntent = builder.build();
        // The flag is set just before launch. CustomTabsListener clears it when the activity
        // resumes.
        DeviceUtil.setAlwaysFinish(true);
        Uri cUrl = Uri.parse(url);
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        customTabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_STAR_BUTTON", true);
        customTabsIntent.intent.putExtra("org.chromium.chrome.browser.customtabs.EXTRA_DISABLE_DOWNLOAD_BUTTON", true);
        customTabsIntent.launchUrl(context, cUrl);
    }

    /**
     * Clears the DeviceUtil always-finish flag when the observed activity resumes.
     */
    private static class CustomTabsListener implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume(){
            // The flag is cleared only when it is set; any other value is left unchanged.
            if (DeviceUtil.isAlwaysFinish()) {
                DeviceUtil.setAlwaysFinish(false);
            }
        }
    }


    /**
     * Returns all query parameters for a given URI.
     *
     * @param uri The URI to be parsed for query parameters.
     * @return A map containing key-value pairs of query parameters.
     */
    public static HashMap getQueryParams(Uri uri) {
        HashMap result = new HashMap<String, String>();
        Set<String> params = uri.getQueryParameterNames();
        for (String param : params) {
            // When a parameter name repeats, only its first value is kept.
            result.put(param, uri.getQueryParameter(param));
        }
        return result;
    }

    /**
     * Parse url and return all query parameters in a map.
     *
     * @param url The URL to be parsed for query parameters.
     * @return A map containing key-value pairs of query parameters.
     */
    public static HashMap parseQueryParams(String url) {
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return new HashMap<String, String>();
        }
        return WebUtil.getQueryParams(uri);
    }

    /**
     * Returns a URL with the specified query parameter removed from it.
     *
     * @param url The URL from which to remove the query parameter. This can contain existing query parameters.
     * @param parameter The name of the query parameter to remove.
     * @return The URL with the specified parameter removed.
     */
    public static String removeQueryParam(String url, String parameter) {
        Uri uri = Uri.parse(url);

        // Save query params other than parameter
        Uri.Builder builder = uri.buildUpon();
        // The query is cleared first and then rebuilt, so that every parameter except the removed
        // one keeps its order. Repeated names keep only their first value.
        builder.clearQuery();

        for (String paramName : uri.getQueryParameterNames()) {
            if (!StringUtils.equalsIgnoreCaseNullSafe(paramName, parameter)) {
                // Rebuild the query string without the targeted parameter
                builder.appendQueryParameter(paramName, uri.getQueryParameter(paramName));
            }
        }

        return builder.build().toString();
    }

    /**
     * Replaces '#' with '%23' in a URL.
     *
     * @param url The URL upon which to call this method.
     * @return The given URL with all '#' replaced with '%23', or an empty string if the url is null or empty or blank.
     */
    public static String escapeHash(String url) {
        if (StringUtils.isBlank(url)) {
            return "";
        }
        // Every "#" is escaped, so a fragment becomes part of the URL's path or query.
        return url.replaceAll("#", "%23");
    }

    /**
     * Sets cookie for the origin of the provided uri to opt in to MobileOptimization.
     *
     * @param uri Uri used to identify which cookie manager to save cookie for.
     */
    public static void setMobileOptimizedCookieForUri(Uri uri) {
        // The cookie is stored for the scheme and host only, so it applies to every path on that
        // origin.
        setMobileOptimizedCookie(uri.getScheme() + "://" + uri.getHost());
    }

    /**
     * Sets cookie for the provided url to opt in to MobileOptimization.
     *
     * @param url Url used to identify which cookie manager to save cookie for.
     */
    public static void setMobileOptimizedCookie(String url) {
        CookieManager.getInstance().setCookie(url, "MobileOptimizedMode=True;");
    }
}
