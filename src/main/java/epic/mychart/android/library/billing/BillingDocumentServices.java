/*
 * Builds a JSON web service request for one billing document through a lazily created shared
 * service object. createService resolves the base URL from the patient, then the user, then a
 * global provider. It appends a fixed suffix and the billing path, then attaches the user agent,
 * plus authorization and the locale, device and website headers when the context supplies them,
 * and finally the document parameters. The returned service is only configured here; sending it is
 * left to the caller.
 */
package epic.mychart.android.library.billing;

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

public class BillingDocumentServices {
    /**
     * Shared implementation handed out by getInstance; created on first use and never replaced
     * afterwards.
     */
    private static BillingDocumentService instance;

    private static class DefaultBillingDocumentService implements BillingDocumentService {

        @Override
        public IWebService<GetBillingDocumentResponse> createService(PatientContext patientContext, String blobKey, String docType, String docId, String billSys, String earId, String pesId, boolean useBlobResourceTicket) {
            IWebService<GetBillingDocumentResponse> webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            // The Interconnect URL comes from the first source that yields a non-blank value:
            // patient, then user, then the global UrlProvider; a null context goes straight to the
            // provider.
            String baseURL = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseURL = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseURL) && patientContext.getUser() != null) {
                    baseURL = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseURL)) {
                baseURL = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // The suffix is added to whichever base was chosen, so a base of X becomes X_2023
            // before the path is appended.
            baseURL = baseURL + "_2023";

            builder.encodedPath(baseURL);
            String path = "{PatientIndex}/Billing/getBillingDocument";
            // Only a patient implementing IPEPatientIndex fills the placeholder, e.g. index 3
            // gives 3/Billing/getBillingDocument; otherwise the literal {PatientIndex} segment is
            // left in the URL.
            path = (patientContext == null || !(patientContext.getPatient() instanceof IPEPatientIndex)) ? path : path.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
            builder.appendEncodedPath(path);
            webService.setUrl(builder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Authorization and the locale and device headers need a user; a context without one
            // sends only the user agent and, if an organization exists, the website header.
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetBillingDocumentResponse.class, patientContext));

            // All seven parameters are set on every call, with the caller's values passed through
            // unchanged.
            webService.putParameter("BlobKey", blobKey);
            webService.putParameter("DocType", docType);
            webService.putParameter("DocID", docId);
            webService.putParameter("BillSys", billSys);
            webService.putParameter("EarID", earId);
            webService.putParameter("PesID", pesId);
            webService.putParameter("UseBlobResourceTicket", useBlobResourceTicket);
            return webService;
        }
    }

    public static BillingDocumentService getInstance() {
        if (instance == null) {
            instance = new DefaultBillingDocumentService();
        }
        return instance;
    }

}
