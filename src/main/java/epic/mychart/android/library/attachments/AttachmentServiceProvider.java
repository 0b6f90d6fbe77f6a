package epic.mychart.android.library.attachments;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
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

import epic.mychart.android.library.documentcenter.DocumentResponse;
import epic.mychart.android.library.testresults.GetBlobScanResponse;

/**
 * Provides WebService instances for retrieving MyChart attachments.
 */
public class AttachmentServiceProvider {
    /**
     * Created lazily with no synchronization, so two threads calling at once could each build an
     * instance.
     */
    private static AttachmentService sInstance;

    public static AttachmentService getInstance() {
        if (sInstance == null) {
            sInstance = new DefaultAttachmentService();
        }
        return sInstance;
    }

    /**
     * Both request builders look up the URL, headers and processors in the same way and differ
     * only in the path suffix, the response type and the parameters.
     */
    private static class DefaultAttachmentService implements AttachmentService {

        /**
         * Creates a document request web service using the given patient context.
         */
        @Override
        public IWebService createDocumentRequest(PatientContext myPatientContext, String dcsIdentifier, String externalOrganizationId, boolean isExternal, boolean isKeyBasedEnc, boolean includeBlobResourceTicket) {
            // Passes false to the WebService constructor; both builders do the same.
            IWebService webService = new WebService(false);
            String interconnectUrl = null;
            Uri.Builder builder = new Uri.Builder();

            // Get the MyChart base URL from the patient context or the user context
            if (myPatientContext != null) {
                // The URL is looked up in order: patient context first, then user context, then
                // the global UrlProvider.
                if (myPatientContext.getPatient() != null) {
                    interconnectUrl = myPatientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(interconnectUrl) && myPatientContext.getUser() != null) {
                    interconnectUrl = myPatientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // If we can't find the URL in the patient/user context then check the backup on the singleton.
            if (StringUtils.isBlank(interconnectUrl)) {
                interconnectUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The suffix is joined to the base URL with no separator, so the base must already end
            // the way the service path expects.
            builder.encodedPath(interconnectUrl + "_2019");

            // check if the patient context has an instance of an IPEPatientIndex
            String pathWithPatientIndex;

            // Only an IPEPatientIndex patient gets its index put into the path. Otherwise the
            // literal placeholder text stays in the path.
            if (myPatientContext != null && myPatientContext.getPatient() instanceof IPEPatientIndex) {
                pathWithPatientIndex = "{PatientIndex}/Document/getDocument";
                pathWithPatientIndex = pathWithPatientIndex.replace("{PatientIndex}", ((IPEPatientIndex) myPatientContext.getPatient()).getPatientIndex() + "");
            } else {
                pathWithPatientIndex = "{PatientIndex}/Document/getDocument";
            }

            builder.appendEncodedPath(pathWithPatientIndex);

            // Add the URL to the web service
            webService.setUrl(builder.build().toString());

            // Set the user agent
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // Add the MyChart token as the authorization if the context has a user
            if (myPatientContext != null && myPatientContext.getUser() != null) {
                // Without a user, no Authorization header is set and the request goes out with no
                // MyChart token.
                String proxySecret = "MyChart " + myPatientContext.getUser().getToken(TokenType.MyChart);
                webService.setAuthorization(proxySecret);
            }

            if (myPatientContext != null) {
                if (myPatientContext.getUser() != null) {
                    // Append the locale string.
                    webService.addHeader("X-Epic-Locale", myPatientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", myPatientContext.getUser().getDeviceID());
                }

                // add the organization string
                if (myPatientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", myPatientContext.getOrganization().getWebsiteName());
                }
            }

            // Set the processors
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed as JSON into DocumentResponse, and the patient context is
            // handed to the processor.
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, DocumentResponse.class, myPatientContext));

            //Add parameters
            webService.putParameter("DcsId", dcsIdentifier);
            // The organization id is sent even when it is blank; IsExternal is what tells the two
            // cases apart.
            webService.putParameter("OrgID", externalOrganizationId);
            webService.putParameter("IsExternal", isExternal);
            webService.putParameter("UseSourceEncryption", isKeyBasedEnc);
            webService.putParameter("UseBlobResourceTicket", includeBlobResourceTicket);
            return webService;
        }

        /**
         * Same setup as the document request, but with the "_2022" suffix, the
         * TestResults/getBlobScan path and a GetBlobScanResponse result.
         */
        @Override
        public IWebService createBlobScanRequest(PatientContext myPatientContext, String blobScanKey, String orderId, String externalOrganizationID, boolean needTicketForPDF) {
            IWebService webService = new WebService(false);
            String interconnectUrl = null;
            Uri.Builder builder = new Uri.Builder();

            // Get the MyChart base URL from the patient context or the user context
            if (myPatientContext != null) {
                if (myPatientContext.getPatient() != null) {
                    interconnectUrl = myPatientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(interconnectUrl) && myPatientContext.getUser() != null) {
                    interconnectUrl = myPatientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // If we can't find the URL in the patient/user context then check the backup on the singleton.
            if (StringUtils.isBlank(interconnectUrl)) {
                interconnectUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // Example: a base of ".../Interconnect" becomes ".../Interconnect_2022" before the
            // path is added.
            builder.encodedPath(interconnectUrl + "_2022");

            // check if the patient context has an instance of an IPEPatientIndex
            String pathWithPatientIndex;
            if (myPatientContext != null && myPatientContext.getPatient() instanceof IPEPatientIndex) {
                pathWithPatientIndex = "{PatientIndex}/TestResults/getBlobScan";
                pathWithPatientIndex = pathWithPatientIndex.replace("{PatientIndex}", ((IPEPatientIndex) myPatientContext.getPatient()).getPatientIndex() + "");
            } else {
                pathWithPatientIndex = "{PatientIndex}/TestResults/getBlobScan";
            }

            builder.appendEncodedPath(pathWithPatientIndex);

            // Add the URL to the web service
            webService.setUrl(builder.build().toString());

            // Set the user agent
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // Add the MyChart token as the authorization if the context has a user
            if (myPatientContext != null && myPatientContext.getUser() != null) {
                String proxySecret = "MyChart " + myPatientContext.getUser().getToken(TokenType.MyChart);
                webService.setAuthorization(proxySecret);
            }

            if (myPatientContext != null) {
                if (myPatientContext.getUser() != null) {
                    // Append the locale string.
                    webService.addHeader("X-Epic-Locale", myPatientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", myPatientContext.getUser().getDeviceID());
                }

                // add the organization string
                if (myPatientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", myPatientContext.getOrganization().getWebsiteName());
                }
            }

            // Set the processors
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetBlobScanResponse.class, myPatientContext));

            //Add parameters
            webService.putParameter("BlobKey", blobScanKey);
            webService.putParameter("OrderID", orderId);
            webService.putParameter("ExternalOrganizationID", externalOrganizationID);
            webService.putParameter("UseBlobResourceTicket", needTicketForPDF);
            return webService;
        }

    }
}
