/*
 * Builds, but does not send, the request that fetches homepage menus. getApi hands out one lazily
 * created implementation. Its getMenus assembles a WebService in order: URL, user agent,
 * authorization, headers, JSON request and response processors, and three named parameters. It
 * returns the WebService for the caller to execute.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

public class GeneratedMenuWebServiceAPI {
    private static IMenuWebServiceAPI _instance;
    public static IMenuWebServiceAPI getApi(){
        // Created on the first call; every later call returns the same instance.
        if(_instance == null){
            _instance = new MenuWebServiceAPIImpl();
        }
        return _instance;
    }
    private static class MenuWebServiceAPIImpl implements IMenuWebServiceAPI {
        @Override public IWebService<GetMenusResponse> getMenus(UserContext context, int totalShortcutButtons, java.util.List<String> supportedApplications, boolean isDynamicPatientAccessListActive) {
            WebService<GetMenusResponse> service = new WebService<GetMenusResponse>(true);
            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            // Prefers the signed-in user's own Interconnect URL when a user is present.
            if(context != null && StringUtils.isBlank(null) && context.getUser() != null) {
                url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            // If the user URL is blank, the provider's default URL is used. The base gets "_2019"
            // appended, then the path, so base B yields B_2019/homepage/getmenus.
            uriBuilder.encodedPath((StringUtils.isBlank(url) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : url) + "_2019");
            uriBuilder.appendEncodedPath("homepage/getmenus");

            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Without a user no Authorization header is set. With one, the header is the user's
            // token behind a fixed scheme prefix.
            if(context != null && context.getUser() != null) {
                service.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            }
            // Each header is added only when its source (user or organization) is non-null, so a
            // null context sends none of them.
            if (context != null) {
                if (context.getUser() != null) {
                    service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());

                }
                if (context.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(com.brivitra.patientengagement.core.webservice.annotation.RequestFormat.JSON));
            // The JSON body is parsed into GetMenusResponse, and the same context is passed along
            // for the parse.
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat.JSON, GetMenusResponse.class, context));

            // These names are the keys under which the JSON request processor receives the three
            // arguments.
            service.putParameter("TotalShortcutButtons", totalShortcutButtons);
            service.putParameter("SupportedApplications", supportedApplications);
            service.putParameter("IsDynamicPatientAccessListActive", isDynamicPatientAccessListActive);

            return service;
        }

    }
}
