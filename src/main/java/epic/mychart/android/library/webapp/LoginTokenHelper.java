package epic.mychart.android.library.webapp;

import android.content.Context;
import android.os.AsyncTask;

import com.brivitra.patientengagement.core.mychartweb.CookieAllowListManager;
import com.brivitra.patientengagement.core.mychartweb.HttpHeaderFieldsManager;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.SoapRequestBuilder;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers for requesting MyChart login tokens and for managing the cookies and HTTP header fields
 * that are forwarded to MyChart.
 *
 */
@SuppressWarnings("WeakerAccess")
public final class LoginTokenHelper {

    /**
     * Held in a static field so the listener stays reachable while waiting; a later createUrl call
     * replaces it.
     */
    private static WebSessionManager.IWebSessionEventListener sessionEventListener;

    private LoginTokenHelper() {}


    /**
     * Adds a cookie to the cookies allowed to be passed through via SSO
     */
    public static void addCookieAllowListEntry(String cookieName)
    {
        CookieAllowListManager.getInstance().addCookie(cookieName);
    }

    /**
     * Clears all of the allowed cookies
     */
    public static void clearCookieAllowList()
    {
        CookieAllowListManager.getInstance().clearCookies();
    }

    /**
     * Creates a URL that will take the user to a particular MyChart page, using a custom mode.
     *
     * @param context The context
     * @param customMode The custom mode.
     * @param parameters A dictionary of parameters
     * @param callback The callback to run when done or when an error occurs.
     */
    public static void createCustomUrl(final Context context, final String customMode, final Map<String, String> parameters, final UrlCreationCallback callback)
    {
        createUrl(context, "custommode", customMode, parameters, Session.getCurrentUserIndex(), callback);
    }

    /**
     * Creates a URL that will take the user to a particular MyChart page.
     *
     * @param context The context
     * @param mode The Mode value of the GetMyChartLoginTokenRequest
     * @param customMode The value for the custom mode (should be null if not a custom mode).
     * @param parameters The parameters to pass to the page
     * @param patientIndex The index of the patient
     * @param callback The callback to run when done or when an error occurs.
     */
    public static void createUrl(final Context context, final String mode, final String customMode, final Map<String, String> parameters, final int patientIndex, final UrlCreationCallback callback)
    {
        final List<Parameter> params = new ArrayList<>();
        // Custom mode is sent as an ordinary "mode" parameter, in addition to the request's Mode
        // element.
        if(!StringUtils.isBlank(customMode)) {
            params.add(new Parameter("mode", customMode));
        }

        // parameters must not be null.
        for(String key : parameters.keySet())
        {
            params.add(new Parameter(key, parameters.get(key)));
        }

        // Without the jump-creation lock no session is launched and the callback fails at once.
        if (WebSessionManager.isJumpCreationLocked()) {
            WebSessionUtil.launchWebSession(context, patientIndex);
            // The token request is deferred until the web session is idle, so the token is issued
            // against the session just launched.
            sessionEventListener = new WebSessionManager.IWebSessionEventListener() {
                @Override
                public void onComplete(boolean authenticationSuccessful) {
                    try {
                        // Passing true includes the display language as a "lang" parameter.
                        requestLoginToken(mode, params, true, patientIndex, new LoginTokenCallback() {
                            @Override
                            public void onError(ServerResponse error) {
                                callback.onUrlCreationFailed(error);
                            }

                            @Override
                            public void onSuccess(String value, boolean hasMyChartUrlCompletion) {
                                // The raw SOAP response is parsed here, on the callback's thread,
                                // before being handed to the caller.
                                GetLoginTokenResponse response = XmlUtil.parseSingle(value, "GetMyChartLoginTokenResponse", GetLoginTokenResponse.class);
                                callback.onUrlCreated(response);
                            }
                        });
                    } catch (IOException e) {
                        ServerResponse serverResponse = new ServerResponse();
                        serverResponse.setException(e);
                        callback.onUrlCreationFailed(serverResponse);
                    }
                }
            };
            WebSessionManager.waitForSessionIdle(sessionEventListener);
        } else {
            callback.onUrlCreationFailed(new ServerResponse(new Exception("Failed to have jump token lock")));
        }
    }

    /**
     * Returns all the http header fields that will be forwarded from the SDK client to the MyChart server.
     *
     * @return The map containing HTTP header fields and their values.
     */
    public static Map<String, String> getHttpHeaderFields()
    {
        return HttpHeaderFieldsManager.getInstance().getHeaders();
    }

    /**
     * Get the currently allowed cookies.
     *
     * @return A Set of allowed cookies.
     */
    public static Set<String> getAllowedCookies()
    {
        return CookieAllowListManager.getInstance().getCookies();
    }

    /**
     * Starts a GetMyChartLoginToken request.
     */
    private static AsyncTask startLoginTokenTask(MyChartActivity activity, String mode, List<Parameter> parameterList, boolean includeLanguage, int index, LoginTokenCallback callback) throws IOException {
        return startLoginTokenTaskWithOptions(activity, mode, parameterList, includeLanguage, index, callback, false, "");
    }

    /**
     * Starts a GetMyChartLoginToken request.
     * @return The started task, or null if no request was made
     */
    public static AsyncTask startLoginTokenTaskWithOptions(MyChartActivity activity, String mode, List<Parameter> parameterList, boolean includeLanguage, int index, LoginTokenCallback callback, boolean isExternal, String orgId) throws IOException {
        // A null mode or a blocked request state returns null without invoking the callback, so
        // callers waiting on it get no reply.
        if(mode != null && TextViewUtil.canSendRequest()){
            final boolean external = isExternal;
            final LoginTokenCallback listener = callback;
            CustomAsyncTask loginTokenTask = new CustomAsyncTask(activity, new XmlObjectHandler(){
                @Override
                public void writeObject(Object obj)
                {
                    this.handleResponse((String)obj);
                }

                @Override
                public void onError(ServerResponse sr)
                {
                    if(listener != null)
                    {
                        listener.onError(sr);
                    }
                }

                public void handleResponse(String response)
                {
                    if(listener != null)
                    {
                        listener.onSuccess(response, external);
                    }
                }
            });


            //Build the request
            String request;
            // An invalid patient index falls back to the current user; the fallback may itself be
            // -1.
            if(!Session.isValidIndex(index))
            {
                index = Session.getCurrentUserIndex();
            }

            // Only "localeawaremainpage" uses access value "7"; every other mode sends "2".
            String access = mode.equals("localeawaremainpage") ? "7" : "2";

            // Index -1 with mobile-optimized web available uses the 2018 service and its separate
            // method name.
            if (index == -1 && isMobileOptimizedWebAvailable()) {
                loginTokenTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2018_Service);
                request = buildLoginTokenRequest(mode, parameterList, includeLanguage, access, isExternal, orgId);
                loginTokenTask.post("GetMyChartLoginTokenForNpp", request, index);
            } else {
                loginTokenTask.setNamespace(CustomAsyncTask.Namespace.MyChart_2015_Service);
                request = buildLoginTokenRequest(mode, parameterList, includeLanguage, access, isExternal, orgId);
                loginTokenTask.post("GetMyChartLoginToken", request, index);
            }

            return loginTokenTask;

        } else {
            return null;
        }
    }

    /**
     * Runs without an activity, so the task is not tied to any screen.
     */
    public static AsyncTask requestLoginToken(final String mode, final List<Parameter> parameterList, final boolean includeLanguage, final int index, final LoginTokenCallback callback) throws IOException {
        return startLoginTokenTask(null, mode, parameterList, includeLanguage, index, callback);
    }

    /**
     * Returns a value indicating whether the specified HTTP header field will be forwarded from the SDK client to
     * the MyChart server.
     *
     * @param headerField Name of the HTTP header field to check.
     * @return TRUE if the specified HTTP header field will be forwarded, FALSE otherwise.
     */
    public static boolean hasHttpHeaderField(String headerField)
    {
        return headerField != null && HttpHeaderFieldsManager.getInstance().getHeaders().containsKey(headerField);
    }

    /**
     * Returns a value indicating whether the jump is supported for the MOW Jump/Mobile Optimized Web
     * @return true if the jump is available
     */
    public static boolean isMobileOptimizedWebAvailable() {
        // Requires the server's MobileOptimizedWeb (2015) feature
        return Session.hasFeatures2015(AuthenticateResponse.Available2015Features.MobileOptimizedWeb);
    }

    /** Whether a login-token jump into the mobile website can be made (see {@link #isMobileOptimizedWebAvailable()}). */
    public static boolean isAvailable() {
        return isMobileOptimizedWebAvailable();
    }

    /** eCheck-In runs on the mobile website, so it needs the login-token jump there. */
    public static boolean isECheckInSupported() {
        return isMobileOptimizedWebAvailable();
    }

    public static boolean isNppMobileOptimizedJumpAvailable(boolean shouldCheckNppFlag) {
        if (shouldCheckNppFlag) {
            // Both the 2018 feature and the 2015 mobile-optimized web feature are required.
            return Session.hasFeatures2018(AuthenticateResponse.Available2018Features.NPP_MOBILE_OPTIMIZED_JUMP) && isMobileOptimizedWebAvailable();
        } else {
            return isMobileOptimizedWebAvailable();
        }
    }

    /**
     * Clears all the HTTP header fields allowed to be forwarded from the SDK client to the MyChart server.
     */
    public static void clearHttpHeaderFields()
    {
        HttpHeaderFieldsManager.getInstance().clear();
    }

    /**
     * Removes a cookie from the cookies allowed to be passed through.
     * @param cookieName The name of the cookie
     */
    public static void removeAllowedCookie(String cookieName)
    {
        CookieAllowListManager.getInstance().removeCookie(cookieName);
    }

    /**
     * Sets an HTTP header field to be forwarded from the SDK client to the MyChart server on web
     * view calls. Fields the server reserves (X-Epic-*, Epic*, User-Agent) and blank names or
     * values are refused.
     *
     * @param headerField Name of the HTTP header field.
     * @param headerValue Value of the HTTP header field.
     * @return TRUE if the header field was set, FALSE otherwise.
     */
    public static boolean setHttpHeaderField(String headerField, String headerValue)
    {
        return HttpHeaderFieldsManager.getInstance().addHeader(headerField, headerValue);
    }

    /**
     * Stops forwarding the HTTP header field with the given name.
     */
    public static void removeHttpHeaderField(String headerField)
    {
        HttpHeaderFieldsManager.getInstance().removeHeader(headerField);
    }

    /**
     * Builds the GetMyChartLoginToken request
     * @param mode The mode
     * @param parameterList The parameter list
     * @param includeLanguage Whether or not to include language
     * @param access The access value
     * @return The login token request
     */
    private static String buildLoginTokenRequest(String mode, List<Parameter> parameterList, boolean includeLanguage, String access, boolean isExternal, String orgId) throws IOException
    {
        // The body is always built in the 2015 namespace, even when posted to the 2018 service.
        SoapRequestBuilder sb = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2015_Service);
        sb.startDocument();
        sb.startTag("GetMyChartLoginTokenRequest");
        sb.addElement("Mode", mode);
        sb.startTag("Parameters");

        if(parameterList != null && parameterList.size() != 0)
        {
            Parameter parameter;
            for(int i = 0; i < parameterList.size(); i++)
            {
                parameter = parameterList.get(i);
                sb.startTag("Parameter");
                sb.addElement("Name", parameter.getName());
                sb.addElement("Value", parameter.getValue());
                sb.endTag("Parameter");
            }
        }

        // Added after caller parameters, so a caller-supplied "lang" is not removed and both are
        // sent.
        if(includeLanguage)
        {
            sb.startTag("Parameter");
            sb.addElement("Name", "lang");
            sb.addElement("Value", LocaleUtil.getDisplayLocale().getCode());
            sb.endTag("Parameter");
        }

        sb.endTag("Parameters");

        sb.addElement("Access", access);

        sb.addElement("WebsiteName", Session.getWebsiteName());

        sb.addElement("IsExternal", Boolean.toString(isExternal));

        // orgId is sent as given; the short overload passes "".
        sb.addElement("OrgID", orgId);

        sb.endTag("GetMyChartLoginTokenRequest");
        sb.endDocument();

        return sb.toString();
    }

    public interface UrlCreationCallback {
        void onUrlCreated(LoginTokenInfo response);
        void onUrlCreationFailed(ServerResponse response);
    }

    /**
     * Callback for login token request
     */
    public interface LoginTokenCallback
    {
        void onError(ServerResponse response);
        void onSuccess(String response, boolean hasMyChartUrlCompletion);
    }

    /**
     * A common object for accessing information from the GetMyChartLoginToken workflow
     */
    public interface LoginTokenInfo
    {
        List<String> getAllowedHosts();
        String getMyChartUrl();

        boolean isSsoPost();

        String getUriEncodedSsoPostData();
    }
}
