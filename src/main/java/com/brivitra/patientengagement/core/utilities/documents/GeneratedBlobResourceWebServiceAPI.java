/*
 * Builds ready-to-send web service objects that download a blob resource as raw bytes, identified
 * by a ticket and an external organization ID. getInstance lazily creates one shared
 * implementation. It offers two builders: one keyed on a patient context, whose path starts with
 * the patient index, and one keyed on a user context, whose path has no patient segment. Both
 * resolve a base URL with fallback to the global UrlProvider, add the same version suffix, user
 * agent, authorization and headers, and return the response body unparsed as bytes.
 */
package com.brivitra.patientengagement.core.utilities.documents;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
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

/**
 * Generated implementation for {@link IBlobResourceWebServiceAPI}
 *
 */
public class GeneratedBlobResourceWebServiceAPI {
    /**
     * Gets the instance of the blob resource web service api, creating the default implementation on first use.
     */
    public static IBlobResourceWebServiceAPI getInstance() {
        // The implementation is created only on the first call; later calls reuse the object in
        // the static field.
        if (instance == null) {
            instance = new GeneratedBlobResourceWebServiceAPI.BlobResourceWebServiceAPIImpl();
        }
        return instance;
    }

    /**
     * Null until the first getInstance call.
     */
    private static IBlobResourceWebServiceAPI instance;

    private static class BlobResourceWebServiceAPIImpl implements IBlobResourceWebServiceAPI {
        /**
         * Builds a new patient-scoped service per call; the patient context and every part of it
         * may be null.
         */
        @Override
        public IWebService<byte[]> buildBlobResourceService(PatientContext patientContext, String blobResourceTicket, String externalOrganizationId) {
            IWebService<byte[]> s = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            // The patient's interconnect URL is preferred, then the user's if that is blank, then
            // the global provider's.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // A base of B becomes B_2023; this version differs from the attachment service's.
            String version = "_2023";
            builder.encodedPath(baseUrl + version);
            String path = "{PatientIndex}/Utilities/getBlobResource";
            // The placeholder is replaced only for a patient implementing IPEPatientIndex. An
            // index of 3 gives 3/Utilities/getBlobResource.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", (((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()) + "");
            }
            builder.appendEncodedPath(path);
            String url = builder.build().toString();
            s.setUrl(url);
            s.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Authorization uses the user's token and is skipped when there is no user.
            if (patientContext != null && patientContext.getUser() != null) {
                s.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    s.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    s.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    s.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            s.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The Data format with byte[] hands back the raw response body, so a blob of any
            // content type reaches the caller as bytes.
            s.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.Data, byte[].class, patientContext));
            // Both values are passed to putParameter as given, including null.
            s.putParameter("BlobResourceTicket", blobResourceTicket);
            s.putParameter("ExternalOrganizationID", externalOrganizationId);
            return s;
        }

        /**
         * The user-scoped variant has no patient and no patient index, so the URL skips the index
         * segment and reads only the user's interconnect URL.
         */
        @Override
        public IWebService<byte[]> buildBlobResourceServiceForUser(UserContext userContext, String blobResourceTicket, String externalOrganizationId) {
            IWebService<byte[]> s = new WebService<>(true);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            // baseUrl is still null here, so the blank check always passes; the user's URL is used
            // when a user exists, and otherwise the global provider's URL.
            if (userContext != null) {
                if (StringUtils.isBlank(baseUrl) && userContext.getUser() != null) {
                    baseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            String version = "_2023";
            builder.encodedPath(baseUrl + version);
            // The path is relative with no patient index, so B gives
            // B_2023/Utilities/getBlobResource.
            String path = "Utilities/getBlobResource";
            builder.appendEncodedPath(path);
            String url = builder.build().toString();
            s.setUrl(url);
            s.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (userContext != null && userContext.getUser() != null) {
                s.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            }
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    s.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    s.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                }
                if (userContext.getOrganization() != null) {
                    s.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }
            s.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The user context, not a patient context, is passed to the response processor.
            s.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.Data, byte[].class, userContext));
            s.putParameter("BlobResourceTicket", blobResourceTicket);
            s.putParameter("ExternalOrganizationID", externalOrganizationId);
            return s;
        }
    }
}
