package epic.mychart.android.library.utilities;

import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A URL utility for server URLs, hosts, cookies and query parameters.
 */
public final class UrlUtil
{
    /**
     * Private constructor to prevent this class from being instantiated.
     */
    private UrlUtil()
    {
    }

    /**
     * Takes the url given and adds the host to the list provided.
     *
     * @param url   The FDI/Feature server url to convert to a host.
     * @param toAdd The list the host will be added to.
     */
    public static void addHostToList(String url, List toAdd)
    {
        // Make sure we start with "http://" or "https://".
        url = ensureHttpPrefix(url);

        // Create a URI using the string
        URI uri;
        try {
            // URI.create throws IllegalArgumentException on bad syntax, and the catch below only
            // logs it, so nothing is added to the list.
            uri = URI.create(TextUtils2.cleanString(url));

            // Add the host of our FDI to the list
            toAdd.add(uri.getHost());
        } catch (IllegalArgumentException e) {
            Log.w("MyChart", "Warning: The URL for this FDI is invalid.");
        }
    }

    /**
     * Ensure the url provided has a "/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest" on the end of it.
     *
     * @param url The server URL.
     * @return The server URL with a "/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest" on the end of it. If it already has it, then
     * don't add a second.
     */
    public static String normalizeServerUrl(String url)
    {
        if(StringUtils.isBlank(url))
        {
            return "";
        }

        // Only the suffix is compared without case, so "/wcf/.../REST" is accepted and returned
        // unchanged.
        String wcfPath = "/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest".toLowerCase();

        if(url.toLowerCase().endsWith(wcfPath))
        {
            return url;
        }
        else
        {
            String result = url;
            if(result.charAt(result.length() - 1) == '/')
            {
                result = result.substring(0, result.length() - 1);
            }
            result += "/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest";
            return result;
        }
    }

    /**
     * Delete all of the cookies for this serverUrl
     *
     * @param serverUrl              the URL to remove all cookies for.
     * @param skipRivertownAuthCookies true to keep the cookies returned by
     *                                 {@link LoginTokenHelper#getAllowedCookies()}
     */
    public static void clearCookies(String serverUrl, boolean skipRivertownAuthCookies)
    {
        if(TextUtils2.isEmpty(serverUrl))
        {
            return;
        }

        Set<String> allowedCookies = Collections.emptySet();
        if(skipRivertownAuthCookies)
        {
            allowedCookies = LoginTokenHelper.getAllowedCookies();
        }

        final CookieManager cookieManager = CookieManager.getInstance();
        final String cookieString = cookieManager.getCookie(serverUrl);
        if(TextUtils2.isEmpty(cookieString))
        {
            return;
        }

        // CookieManager returns the cookies as "a=1; b=2", so each piece after the first keeps a
        // leading space that trimOrEmpty removes.
        String[] cookies = cookieString.split(";");
        for(final String cookie : cookies)
        {
            String[] cookieParts = cookie.split("=");
            // A piece with no "=" is skipped, and the cookies after it are still handled.
            if(cookieParts.length > 1)
            {
                String cookieName = TextUtils2.trimOrEmpty(cookieParts[0]);
                if(!allowedCookies.contains(cookieName))
                {
                    // A cookie is deleted by setting it again with an empty value and an expiry
                    // date in the past.
                    final String deleteCmd = cookieName + "=; " + "expires=Wed, 30 Dec 2015 23:59:59 GMT;";
                    cookieManager.setCookie(serverUrl, deleteCmd);
                }
            }
            else
            {
                continue;
            }
        }
        // flush writes the deletions to persistent storage before the mobile-optimized cookie is
        // set again.
        cookieManager.flush();
        WebUtil.setMobileOptimizedCookie(serverUrl);
    }

    /**
     * Ensures that the given string hits our server over http or https
     *
     * @param url The string that hits our server
     * @return A prefixed string
     */
    public static String ensureHttpPrefix(String url)
    {
        if (url == null)
        {
            return "";
        }

        url = url.trim();
        // Only the prefix test uses the cleaned value; the trimmed input is what gets returned or
        // prefixed.
        String ret = TextUtils2.cleanString(url);
        if (!(ret.startsWith("http://") || ret.startsWith("https://")))
        {
            ret = "http://" + url;
        } else
        {
            ret = url;
        }

        return ret;
    }

    /**
     * Removes a query parameter with the given name and value from the uri.
     * @param uri the uri to remove the query parameter from
     * @param paramName The name of the query parameter to remove.
     * @param paramValue The value of the query parameter to remove
     * @return A uri which is the same as the uri passed in, but without the query parameter; the original uri if it
     * cannot be rebuilt; null if any argument is null.
     */
    public static Uri removeQueryParam(Uri uri, String paramName, String paramValue)
    {
        if(uri == null || paramName == null || paramValue == null)
        {
            return null;
        }

        Uri result;
        try
        {
        // The query is rebuilt from scratch, so the parameter order can change and repeated names
        // keep only their first value.
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.clearQuery();
        Set<String> queryParams = uri.getQueryParameterNames();
        for(String queryParam : queryParams)
        {
            // The value is read with paramName, not queryParam, and only the first value is
            // compared. When the named parameter's first value matches, that parameter is dropped.
            if(!queryParam.equals(paramName) || !paramValue.equals(uri.getQueryParameter(paramName)))
            {
                uriBuilder.appendQueryParameter(queryParam, uri.getQueryParameter(queryParam));
            }
        }
        result = uriBuilder.build();
        }
        catch(Exception ex)
        {
            // Any failure while rebuilding returns the input Uri unchanged.
            result = uri;
        }
        return result;
    }
}
