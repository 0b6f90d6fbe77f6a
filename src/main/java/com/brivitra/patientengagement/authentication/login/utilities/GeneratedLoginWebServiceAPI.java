/*
 * Builds configured web service requests for three login endpoints: full patient accesses,
 * federated OIDC logout and patient accesses. getApi hands out one lazily created implementation,
 * and each method repeats the same steps. It picks the Interconnect base URL from the context's
 * user or from UrlProvider, adds the endpoint path, and sets the user agent, authorization and
 * context headers. It then attaches request and response processors. Each method returns the
 * configured IWebService without running it, and a null context or user only drops the settings
 * that depend on it.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.net.Uri;

import com.brivitra.patientengagement.authentication.login.models.GetOIDCFederatedLogoutResponse;
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse;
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

public class GeneratedLoginWebServiceAPI {

    /**
     * Created on the first getApi call and reused by every later call.
     */
    private static ILoginWebServiceAPI _instance = null;

    public static ILoginWebServiceAPI getApi() {
        if(_instance == null){
            _instance = new LoginWebServiceAPIImpl();
        }
        return _instance;
    }

    private static class LoginWebServiceAPIImpl implements ILoginWebServiceAPI {

        @Override
        public IWebService<GetPatientAccessesResponse> getFullyFeaturedPatientAccesses(UserContext reqContext) {
            WebService<GetPatientAccessesResponse> webService = new WebService<>(true);
            Uri.Builder uriBuilder = new Uri.Builder();
            // The user's own Interconnect URL is used only when the context has a user. A blank or
            // missing one falls back to the app-wide URL from UrlProvider.
            String interconnectUrl = (reqContext != null && StringUtils.isBlank(null) && reqContext.getUser()!=null)? reqContext.getUser().getWebServiceUrl(UrlType.Interconnect) : null;
            // The version suffix is joined to the base string itself, not added as a segment. A
            // base of svc becomes svc_2023, and the next line adds getFullPatientAccesses after a
            // slash.
            uriBuilder.encodedPath((StringUtils.isBlank(interconnectUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : interconnectUrl) + "_2023");
            uriBuilder.appendEncodedPath("getFullPatientAccesses");
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The authorization value is a fixed scheme word followed by the user's token of that
            // type. Without a user no authorization is set.
            if (reqContext != null && reqContext.getUser() != null) {
                webService.setAuthorization("MyChart " + reqContext.getUser().getToken(TokenType.MyChart));
            }
            // Locale and device ID headers need a user, and the website-name header needs an
            // organization. Each is added on its own, so a context with only one of them still
            // gets that one's headers.
            if (reqContext != null) {
                if (reqContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", reqContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", reqContext.getUser().getDeviceID());
                }
                if (reqContext.getOrganization() != null){
                    webService.addHeader("X-Epic-WebsiteName", reqContext.getOrganization().getWebsiteName());
                }
            }
            // The request uses the GET format, and the JSON response is parsed into
            // GetPatientAccessesResponse with the same context.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetPatientAccessesResponse.class, reqContext));
            return webService;
        }

        @Override
        public IWebService<GetOIDCFederatedLogoutResponse> getFederatedOIDCLogout(UserContext reqContext) {
            WebService<GetOIDCFederatedLogoutResponse> webService = new WebService<>(true);
            Uri.Builder uriBuilder = new Uri.Builder();
            String interconnectUrl = (reqContext != null && StringUtils.isBlank(null) && reqContext.getUser()!=null)? reqContext.getUser().getWebServiceUrl(UrlType.Interconnect) : null;
            // Uses the _2024 suffix and a nested path, so a base of svc yields
            // svc_2024/authentication/getFederatedOIDCLogout.
            uriBuilder.encodedPath((StringUtils.isBlank(interconnectUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : interconnectUrl) + "_2024");
            uriBuilder.appendEncodedPath("authentication/getFederatedOIDCLogout");
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (reqContext != null && reqContext.getUser() != null) {
                webService.setAuthorization("MyChart " + reqContext.getUser().getToken(TokenType.MyChart));
            }
            if (reqContext != null) {
                if (reqContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", reqContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", reqContext.getUser().getDeviceID());
                }
                if (reqContext.getOrganization() != null){
                    webService.addHeader("X-Epic-WebsiteName", reqContext.getOrganization().getWebsiteName());
                }
            }
            // Unlike the two accesses calls, this request is formatted as JSON rather than GET.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetOIDCFederatedLogoutResponse.class, reqContext));
            return webService;
        }

        @Override
        public IWebService<GetPatientAccessesResponse> getPatientAccesses(UserContext reqContext, boolean useBlobResourceTicket, boolean getRemoteSubjects) {
            // Built with false where the other two methods pass true. Its path has no version
            // suffix, only patientAccesses under the base URL.
            WebService<GetPatientAccessesResponse> webService = new WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String interconnectUrl = (reqContext != null && StringUtils.isBlank(null) && reqContext.getUser()!=null)? reqContext.getUser().getWebServiceUrl(UrlType.Interconnect) : null;
            uriBuilder.encodedPath("" + (StringUtils.isBlank(interconnectUrl) ? UrlProvider.getInstance().getUrl(UrlType.Interconnect) : interconnectUrl));
            uriBuilder.appendEncodedPath("patientAccesses");
            webService.setUrl(uriBuilder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (reqContext != null && reqContext.getUser() != null) {
                webService.setAuthorization("MyChart " + reqContext.getUser().getToken(TokenType.MyChart));
            }
            if (reqContext != null) {
                if (reqContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", reqContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", reqContext.getUser().getDeviceID());
                }
                if (reqContext.getOrganization() != null){
                    webService.addHeader("X-Epic-WebsiteName", reqContext.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.Get));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetPatientAccessesResponse.class, reqContext));
            // Both flags are sent whether true or false, and how they are encoded is left to the
            // GET request processor set above.
            webService.putParameter("useBlobResourceTicket", useBlobResourceTicket);
            webService.putParameter("getRemoteSubjects", getRemoteSubjects);
            return webService;
        }
    }
}
