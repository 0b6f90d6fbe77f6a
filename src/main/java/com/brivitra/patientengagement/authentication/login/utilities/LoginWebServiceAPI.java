/*
 * Builds the web services that authenticate a user against an organization's server. performLogin
 * picks the endpoint suffix and request class from the login request's auth type. The private
 * login method then configures a JSON WebService with the user agent, locale and website-name
 * headers. Its completion handler follows at most one RedirectToHome by starting a second login at
 * the returned home URL with the same request and listeners. A single instance is created lazily
 * by getApi.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.res.Resources;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateDeviceRequest;
import com.brivitra.patientengagement.authentication.login.models.AuthenticatePasswordRequest;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateRequest;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateTokenRequest;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;

public class LoginWebServiceAPI {
    /**
     * Stays null until the first getApi call creates the shared instance.
     */
    private static LoginWebServiceAPI _instance = null;

    LoginWebServiceAPI() {}

    public static LoginWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new LoginWebServiceAPI();
        }
        return _instance;
    }

    /**
     * isRedirectedLogin is false for the first attempt and true for the redirected one, which
     * limits redirects to a single hop.
     */
    private WebService<AuthenticateResponse> login(String url, final AuthenticateRequest request, final String websiteName,
                                                   final OnWebServiceCompleteListener<AuthenticateResponse> onComplete,
                                                   final OnWebServiceErrorListener onError, final boolean isRedirectedLogin) {
        WebService<AuthenticateResponse> webService = new WebService<>(false);
        webService.setUrl(url);
        // The request object writes its own fields into the service as parameters, so each request
        // subclass controls what is sent.
        request.addParameters(webService);
        webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
        webService.setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, AuthenticateResponse.class));

        // The application API is looked up on every call, so the locale header follows the current
        // preferred locale.
        IApplicationComponentAPI currentApplicationAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        webService.addHeader("X-Epic-Locale", currentApplicationAPI.getPreferredLocale().getCommandCode());
        webService.addHeader("X-Epic-WebsiteName", websiteName);

        webService.setCompleteListener(new OnWebServiceCompleteListener<AuthenticateResponse>() {
            @Override
            public void onWebServiceComplete(AuthenticateResponse model) {
                // If the second host also answers RedirectToHome, isRedirectedLogin is true, so
                // that response goes to onComplete like any other result.
                if (model.getStatus() == LoginStatus.RedirectToHome && !isRedirectedLogin) {
                    //IC redirected us to a new host. Log in at the new host.
                    login(model.getHomeUrl(), request, websiteName, onComplete, onError, true).run();
                } else {
                    onComplete.onWebServiceComplete(model);
                }
            }
        }).setErrorListener(onError);

        // The caller has to start the returned service; a redirected follow-up login is started here.
        return webService;
    }

    /**
     * Returns an unstarted service; each endpoint is the entry URL with a suffix appended
     * directly. For example, host H with PASSWORD gives H/authenticate and with DEVICE_TOKEN gives
     * H_2015/auth/device/authenticate.
     */
    public WebService<AuthenticateResponse> performLogin(IAuthenticationComponentAPI.LoginRequest loginRequest,
                                                         OnWebServiceCompleteListener<AuthenticateResponse> onComplete,
                                                         OnWebServiceErrorListener onError) {
        AuthenticateRequest request;
        String url;

        String host = loginRequest.getEntry().getUrl();
        String websiteName = loginRequest.getEntry().getWebsiteName();

        // Takes the dimensions from the system display metrics, not an activity's window, and
        // sends them with every request type.
        int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;
        int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        String appId = applicationComponentAPI.getAppId();
        // The value passed as the request's device ID argument comes from getEnvironmentName.
        String deviceId = applicationComponentAPI.getEnvironmentName();

        switch (loginRequest.getAuthType()) {
            case PASSWORD:
                url = host + "/authenticate";
                request = new AuthenticatePasswordRequest(loginRequest.getUsername(), loginRequest.getCredential(), deviceId, appId, websiteName, widthPixels, heightPixels, loginRequest.getKeepSignedIn());
                break;

            case TOKEN:
                // A blank username selects the 2021 token endpoint; otherwise the 2016 one is
                // used. Both send an AuthenticateTokenRequest.
                if (StringUtils.isBlank(loginRequest.getUsername())) {
                    url = host + "_2021/token/authenticate";
                } else {
                    url = host + "_2016/token/authenticate";
                }

                request = new AuthenticateTokenRequest(loginRequest.getUsername(), loginRequest.getCredential(), deviceId, appId, websiteName, widthPixels, heightPixels, loginRequest.getKeepSignedIn());
                break;

            case OAUTH_TOKEN:
                url = host + "_2021/oauthtoken/authenticate";
                // OAuth tokens use the same AuthenticateTokenRequest class as plain tokens and
                // differ only in the endpoint.
                request = new AuthenticateTokenRequest(loginRequest.getUsername(), loginRequest.getCredential(), deviceId, appId, websiteName, widthPixels, heightPixels, loginRequest.getKeepSignedIn());
                break;

            case DEVICE_TOKEN:
                url = host  + "_2015/auth/device/authenticate";
                request = new AuthenticateDeviceRequest(loginRequest.getUsername(), loginRequest.getCredential(), deviceId, appId, websiteName, widthPixels, heightPixels, loginRequest.getKeepSignedIn());
                break;

            // Any other auth type reaches login with a null url and a null request.
            default:
                url = null;
                request = null;
                break;
        }
        return login(url, request, loginRequest.getEntry().getWebsiteName(), onComplete, onError, false);
    }
}
