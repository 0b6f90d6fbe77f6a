/*
 * Supplies one lazily created ShareTokenService whose createService builds a JSON web service call
 * for a share token without running it. The base URL comes from the first non-blank Interconnect
 * URL of the patient, then the user, then the global UrlProvider, followed by a method path.
 * Authorization and headers are added only for the parts of the context that exist. The response
 * is parsed into ShareTokenResponse, and the caller sets listeners and runs the returned service.
 */
package com.brivitra.patientengagement.shareeverywhere;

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

/**
 * Provides the service used to create web services that fetch share tokens.
 */
public class ShareTokenServiceProvider {

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static ShareTokenService instance;

    /**
     * Get a singleton instance of the share token service that can be used to create new service calls.
     * @return Share token service
     */
    public static ShareTokenService getInstance() {
        if (instance == null) {
            instance = new ShareTokenServiceImpl();
        }

        return instance;
    }

    private static class ShareTokenServiceImpl implements ShareTokenService {


        @Override
        public IWebService createService(PatientContext patientContext, String accessorName) {

            IWebService service = new WebService(false);

            Uri.Builder webMethod = new Uri.Builder();
            String baseUrl = null;

            // The URL falls back from patient to user. For example, a patient with a blank URL and
            // a user who has one uses the user's URL. A null context goes straight to UrlProvider.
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
            // The base is set as an already encoded path, with the suffix appended directly and no
            // separator added.
            webMethod.encodedPath(baseUrl + "_2017");
            String shareEverywhereMethod;
            // For an indexed patient, the placeholder is replaced by the index. For example, index
            // 3 yields 3/ShareEverywhere/GetShareToken appended after the base path.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                shareEverywhereMethod = "{PatientIndex}/ShareEverywhere/GetShareToken";
                IPEPatientIndex model = (IPEPatientIndex) patientContext.getPatient();
                shareEverywhereMethod = shareEverywhereMethod.replace("{PatientIndex}", model.getPatientIndex() + "");
            } else {
                shareEverywhereMethod = "{PatientIndex}/ShareEverywhere/GetShareToken";
            }
            webMethod.appendEncodedPath(shareEverywhereMethod);
            service.setUrl(webMethod.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if(patientContext != null && patientContext.getUser() != null) {
                // The authorization value is a fixed scheme prefix followed by the user's token.
                // Without a user, no authorization is set.
                String authToken = "MyChart " + patientContext.getUser().getToken(TokenType.MyChart);
                service.setAuthorization(authToken);
            }
            // The locale and device headers come from the user, and the site name header from the
            // organization. Each is skipped when its source is null.
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null){
                    service.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The processor is bound to ShareTokenResponse, which is the type the fragment's
            // completion listener casts to.
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, ShareTokenResponse.class, patientContext ));
            // The name the user typed in the dialog is sent as the AccessorName request parameter.
            service.putParameter("AccessorName", accessorName);
            return service;
        }
    }
}
