/*
 * Builds the unsent IWebService that sends an AuditExploreMoreViewRequest to the homepage
 * AuditExploreMoreView path. getService creates one stateless default implementation on first use
 * and returns it on every later call. Both methods pick a host, append a fixed suffix and the path
 * with a patient index, and set the user agent, authorization and session headers. Both use JSON
 * processors with an EmptyResponse result and send the request under "Request". They differ in
 * where the host and the index come from.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditExploreMoreViewRequest;

public class AuditExploreMoreViewServices {
    /**
     * Null until the first getService call, then reused.
     */
    private static AuditExploreMoreViewService service;

    public static AuditExploreMoreViewService getService() {
        if (service == null) {
            service = new DefaultAuditExploreMoreViewService();
        }
        return service;
    }

    private static class DefaultAuditExploreMoreViewService implements AuditExploreMoreViewService {
        @Override public IWebService auditExploreMoreView(UserContext userContext, AuditExploreMoreViewRequest request) {
            IWebService worker = new WebService(true);
            Uri.Builder builder = new Uri.Builder();
            String urlHost = null;

            // Only the user's Interconnect URL is tried here; a blank result falls back to the
            // UrlProvider default below.
            if (userContext != null && StringUtils.isBlank(urlHost) && userContext.getUser() != null) {
                urlHost = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(urlHost)) {
                urlHost = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The fixed suffix is joined directly onto the host and set as an already-encoded
            // path.
            String revisedPath = urlHost + "_2019";
            builder.encodedPath(revisedPath);

            String finalPath = "homepage/{PatientIndex}/AuditExploreMoreView";

            // A real index is used only when the context is a PatientContext whose patient
            // implements IPEPatientIndex. Otherwise the next line writes -1, giving
            // "homepage/-1/AuditExploreMoreView" for a plain UserContext.
            if (userContext != null && userContext instanceof PatientContext) {
                if (((PatientContext) userContext).getPatient() instanceof IPEPatientIndex)
                    finalPath = finalPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) ((PatientContext) userContext).getPatient()).getPatientIndex());
            }
            finalPath = finalPath.replace("{PatientIndex}", "-1");
            builder.appendEncodedPath(finalPath);

            worker.setUrl(builder.build().toString());
            worker.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Without a user there is no authorization header, and no locale or device headers
            // below.
            if (userContext != null && userContext.getUser() != null) {
                worker.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            }
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    worker.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    worker.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                }
                // The website-name header depends only on the organization, so it can be present
                // even when the user is null.
                if (userContext.getOrganization() != null) {
                    worker.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }
            worker.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            worker.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, EmptyResponse.class, userContext));
            worker.putParameter("Request", request);

            return worker;
        }

        /**
         * Patient-scoped variant of auditExploreMoreView.
         */
        @Override public IWebService auditExploreMoreViewForPatient(PatientContext patientContext, AuditExploreMoreViewRequest request) {
            IWebService worker = new WebService(true);
            Uri.Builder builder = new Uri.Builder();
            String urlHost = null;
            // The host comes from the patient, then the user, then the app-wide default; each
            // later source is used only if the earlier choice is blank.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlHost = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(urlHost) && patientContext.getUser() != null) {
                    urlHost = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(urlHost)) {
                urlHost = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            String revisedPath = urlHost + "_2019";
            builder.encodedPath(revisedPath);

            String finalPath = "homepage/{PatientIndex}/AuditExploreMoreView";
            // There is no -1 fallback: if the patient is null or lacks an index, the literal
            // placeholder stays in the path. With index 7 the path is
            // "homepage/7/AuditExploreMoreView".
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex)
                finalPath = finalPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
            builder.appendEncodedPath(finalPath);

            worker.setUrl(builder.build().toString());
            worker.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                worker.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    worker.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    worker.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    worker.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            worker.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The patient context goes to the response processor, where the other method passes
            // the user context.
            worker.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, EmptyResponse.class, patientContext));
            worker.putParameter("Request", request);

            return worker;
        }
    }
}
