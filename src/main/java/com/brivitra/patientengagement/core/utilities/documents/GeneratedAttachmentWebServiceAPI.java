/*
 * Builds a ready-to-send web service object that fetches one document from the patient's
 * interconnect endpoint. getInstance lazily creates one shared implementation.
 * buildAttachmentService resolves a base URL, appends a version suffix and the document path, then
 * sets the user agent, authorization, headers, JSON processors and request parameters. Any part of
 * the patient context may be null, and each step that needs a missing part is skipped.
 */
package com.brivitra.patientengagement.core.utilities.documents;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.documents.models.DocumentResponse;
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
 * Generated implementation of {@link IAttachmentWebServiceAPI}
 *
 */
public class GeneratedAttachmentWebServiceAPI {
    /**
     * Gets the instance of the attachment web service api, creating the default implementation on first use.
     */
    public static IAttachmentWebServiceAPI getInstance(){
        // The implementation is created only on the first call; every later call returns the same
        // object from the static field.
        if (instance == null) {
            instance = new GeneratedAttachmentWebServiceAPI.AttachmentWebServiceAPIImpl();
        }
        return instance;
    }

    /**
     * Null until the first getInstance call.
     */
    private static IAttachmentWebServiceAPI instance;

    private static class AttachmentWebServiceAPIImpl implements IAttachmentWebServiceAPI {
        /**
         * Creates a new service on each call, so configuring or sending one request does not
         * affect another.
         */
        @Override
        public IWebService<DocumentResponse> buildAttachmentService(PatientContext patientContext, String dcsId, String orgId, boolean isExternal, boolean useSourceEncryption, boolean useBlobResourceTicket){
            IWebService<DocumentResponse> s = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();
            String baseUrl = null;
            // The base URL is tried in order: the patient's interconnect URL, then the user's if
            // that is blank, then the global UrlProvider's.
            if(patientContext != null) {
                if(patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isBlank(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if(StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            String version = "_2019";
            // The version string is joined with no separator, so a base of B becomes B_2019.
            builder.encodedPath(baseUrl + version);
            String path = "{PatientIndex}/Document/getDocument";
            // The placeholder is filled only when the patient implements IPEPatientIndex. An index
            // of 7 gives 7/Document/getDocument, which appendEncodedPath joins to the base with a
            // slash.
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                path = path.replace("{PatientIndex}", (((IPEPatientIndex)patientContext.getPatient()).getPatientIndex())+ "");
            }
            builder.appendEncodedPath(path);
            String url = builder.build().toString();
            s.setUrl(url);
            s.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Authorization is set only when a user exists, using the user's token behind a fixed
            // scheme prefix.
            if(patientContext != null && patientContext.getUser() != null){
                s.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            // Locale and device headers come from the user and the website-name header from the
            // organization; each group is added only when its source is non-null.
            if(patientContext != null) {
                if (patientContext.getUser() != null) {
                    s.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    s.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null){
                    s.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            s.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response body is parsed as JSON into a DocumentResponse, and the patient context
            // is handed to the processor.
            s.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, DocumentResponse.class,patientContext));
            s.putParameter("DcsId", dcsId);
            s.putParameter("OrgID", orgId);
            s.putParameter("IsExternal", isExternal);
            s.putParameter("UseSourceEncryption", useSourceEncryption);
            s.putParameter("UseBlobResourceTicket", useBlobResourceTicket);
            return s;
        }
    }
}
