/*
 * Supplies one lazily created factory whose services target the GetRemoteUnverifiedProxyAccessUrl
 * endpoint. createService picks a base URL from the patient, then the user, then the app-wide
 * UrlProvider, and appends a suffixed relative path. It attaches authorization and session headers
 * only where the matching context objects exist, then sets up JSON request and response processing
 * into GetUnverifiedProxyUrlResponse.
 */
package epic.mychart.android.library.telemedicine;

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
 * Provides the WebServiceFactory used by this package.
 */
public class WebServiceFactoryProvider {
    /**
     * Assigned only inside getFactory, so once set, every later call returns the same
     * DefaultWebServiceFactory instance.
     */
    private static WebServiceFactory factory;

    /***
     * Gets the factory, instantiating the default one on first use.
     * @return An instance of the WebServiceFactory.
     */
    public static WebServiceFactory getFactory() {
        if (factory == null) {
            factory = new DefaultWebServiceFactory();
        }
        return factory;
    }

    /***
     * The default implementation of the WebServiceFactory.
     * Creates a JSON web service for the GetRemoteUnverifiedProxyAccessUrl request with the session's header values.
     */
    static private class DefaultWebServiceFactory implements WebServiceFactory {
        @Override
        public IWebService createService(PatientContext patientContext) {
            // Built as WebService<Void> and returned as IWebService; the caller in
            // UnverifiedProxyAccessUrlManager casts it to the response type that the response
            // processor below produces.
            IWebService requestService = new WebService<Void>(false);
            Uri.Builder webServiceUrl = new Uri.Builder();

            String baseUrl = null;

            // A null patientContext skips both lookups, so the base URL comes from UrlProvider and
            // no authorization or session headers are added below.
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
            // The suffix joins the raw base path directly; appendEncodedPath then inserts a slash
            // before the relative part, so a base of "base" with patient index 3 yields
            // base_2024/3/Telemedicine/GetRemoteUnverifiedProxyAccessUrl.
            webServiceUrl.encodedPath(baseUrl + "_2024");
            String relativeURL = "{PatientIndex}/Telemedicine/GetRemoteUnverifiedProxyAccessUrl";
            // The {PatientIndex} placeholder is replaced only when the patient implements
            // IPEPatientIndex; otherwise it stays in the path as literal text.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                relativeURL = relativeURL.replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "");
            }

            webServiceUrl.appendEncodedPath(relativeURL);

            requestService.setUrl(webServiceUrl.build().toString());
            requestService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if (patientContext != null && patientContext.getUser() != null) {
                // The user's MyChart token is sent under the "MyChart" scheme, only when a user is
                // present.
                requestService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }

            if (patientContext  != null) {
                if (patientContext.getUser() != null) {
                    requestService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    requestService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    requestService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            requestService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Responses are parsed as JSON into GetUnverifiedProxyUrlResponse, with the same
            // patientContext passed to the processor.
            requestService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetUnverifiedProxyUrlResponse.class, patientContext));
            return requestService;
        }
    }
}
