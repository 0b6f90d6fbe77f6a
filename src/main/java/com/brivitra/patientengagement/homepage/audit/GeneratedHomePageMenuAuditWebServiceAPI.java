/*
 * Builds a ready-to-send web-service request that reports home-page menu actions. getApi hands out
 * one shared implementation. Its auditMenuActions method resolves the base URL from the user
 * context or a global provider, adds the authorization and context headers, picks JSON processors
 * for both directions, and attaches the device source and action array as parameters. The returned
 * request is configured but is not sent here.
 */
package com.brivitra.patientengagement.homepage.audit;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

public class GeneratedHomePageMenuAuditWebServiceAPI {

    /**
     * Created by the first getApi call and returned by every later call.
     */
    private static IHomePageMenuAuditWebServiceAPI _instance = null;
    public static IHomePageMenuAuditWebServiceAPI getApi() {
        if (_instance == null) {
            _instance = new HomePageMenuAuditWebServiceAPIImpl();
        }
        return _instance;
    }

    private static class HomePageMenuAuditWebServiceAPIImpl implements IHomePageMenuAuditWebServiceAPI {
        @Override
        public IWebService<HomePageMenuAuditResponse> auditMenuActions(UserContext context, String deviceSource, HomePageMenuAuditEvent[] menuActions){
            WebService<HomePageMenuAuditResponse> webService = new WebService<>(false);
            {
                // Starts from the user's Interconnect web-service URL when a user exists; if that
                // leaves the URL blank, UrlProvider supplies the app-wide one.
                String url = null;
                String stringToCheck = null;
                if (context != null) {
                    if (context.getUser() != null && StringUtils.isBlank(stringToCheck)) {
                        url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                    }
                }
                if(StringUtils.isBlank(url)) {
                    url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
                }
                Uri.Builder builder = new Uri.Builder();
                // The suffix is joined to the base string with no slash, then AuditMenuActions is
                // added as a path segment, so a base of .../api becomes
                // .../api_2021/AuditMenuActions.
                builder.encodedPath(url + "_2021");
                builder.appendEncodedPath("AuditMenuActions");
                webService.setUrl(builder.build().toString());
            }
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Authorization and the locale and device headers need a user; when there is no user
            // they are left off.
            if (context != null) {
                if (context.getUser() != null) {
                    webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
                }
            }
            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                // Checked separately from the user, so the website header is still sent when a
                // context has an organization but no user.
                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, HomePageMenuAuditResponse.class, context));

            // Neither argument is checked here; null or empty values are passed on as given.
            webService.putParameter("DeviceSource", deviceSource);
            webService.putParameter("MenuActions", menuActions);
            return webService;
        }
    }
}
