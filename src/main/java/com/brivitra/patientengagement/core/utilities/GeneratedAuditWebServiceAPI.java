/*
 * Builds configured, unsent web service requests for two logging endpoints: one posts secure-audit
 * log entries and one records use of a feature. Both methods follow the same steps. They resolve a
 * base URL from the signed-in user, falling back to the global UrlProvider, append a versioned
 * suffix and an endpoint path, then attach the user agent, token authorization, and locale, device
 * and website headers when the context carries them. JSON processors are set for request and
 * response, and the payload is stored as named parameters.
 */
package com.brivitra.patientengagement.core.utilities;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import java.util.List;

public class GeneratedAuditWebServiceAPI {

    private static IAuditWebServiceAPI instance = null;

    /**
     * Creates the implementation on the first call and returns that same object on every later
     * call.
     */
    public static IAuditWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new AuditWebServiceAPIImpl();
        }
        return instance;
    }

    private static class AuditWebServiceAPIImpl implements IAuditWebServiceAPI {

        @Override
        public IWebService<E1MLogServiceResponse> getAuditService(UserContext userContext, List logs) {
            IWebService<E1MLogServiceResponse> webService = new WebService<>(true);

        Uri.Builder uriBuilder = new Uri.Builder();
        String baseUrl = null;
        // The user's Interconnect URL takes priority. With no context or user, or a blank URL from
        // the user, the check below falls back to the global provider.
        if (userContext != null && StringUtils.isBlank(baseUrl)) {
            if (userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
        }
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
        }
        // The suffix is joined to the base path with no separator, so a base of X becomes
        // X_2019/Utility/logSecureAudit once the endpoint is appended. encodedPath takes the text
        // as given, without escaping it.
        uriBuilder.encodedPath(baseUrl + "_2019");


            uriBuilder.appendEncodedPath("Utility/logSecureAudit");


            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (userContext != null && userContext.getUser() != null) {
                // The token header is set only when a user exists, so a context with just an
                // organization still gets the website header but no authorization.
                webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            }
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                }
                if (userContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, E1MLogServiceResponse.class, userContext));


            // The list is stored unchanged under the Logs key, and its element type is unchecked,
            // so the request processor receives whatever the list holds.
            webService.putParameter("Logs", logs);

            return webService;
        }



        @Override
        public IWebService<FeatureTrackingServiceResponse> getAuditServiceForId(UserContext userContext, int feature, List summaryLevelsTargetsAndCounts) {
            IWebService<FeatureTrackingServiceResponse> webService = new WebService<>(true);

        Uri.Builder uriBuilder = new Uri.Builder();
        String baseUrl = null;
        if (userContext != null && StringUtils.isBlank(baseUrl)) {
            if (userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
        }
        if (StringUtils.isBlank(baseUrl)) {
            baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
        }
        // Same URL resolution as getAuditService but with the _2022 suffix, so a base of X gives
        // X_2022/Utility/logFeatureUse.
        uriBuilder.encodedPath(baseUrl + "_2022");


            uriBuilder.appendEncodedPath("Utility/logFeatureUse");


            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (userContext != null && userContext.getUser() != null) {
                webService.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            }
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                }
                if (userContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, FeatureTrackingServiceResponse.class, userContext));


            // The int feature is boxed under FeatureTrackingMetric, and the summary list is passed
            // through unchanged.
            webService.putParameter("FeatureTrackingMetric", feature);
            webService.putParameter("SummaryLevelsTargetsAndCounts", summaryLevelsTargetsAndCounts);

            return webService;
        }


    }
}
