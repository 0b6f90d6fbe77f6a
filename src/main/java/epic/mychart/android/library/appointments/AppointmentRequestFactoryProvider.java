/*
 * Hands out one shared AppointmentRequestFactory, creating the default on first use. The default
 * builds a JSON web service that fetches a patient's appointment requests. It takes the URL,
 * authorization and extra headers from the PatientContext and falls back to the global UrlProvider
 * when the context gives no URL.
 */
package epic.mychart.android.library.appointments;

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

import epic.mychart.android.library.appointments.Services.AppointmentRequestsResponse;

public class AppointmentRequestFactoryProvider {

    /**
     * Stays null until the first getInstance call, which then creates the default factory.
     */
    private static AppointmentRequestFactory instance;

    public static AppointmentRequestFactory getInstance() {
        if (instance == null)
            instance = new DefaultAppointmentRequestFactory();

        return instance;
    }

    private static class DefaultAppointmentRequestFactory implements AppointmentRequestFactory {
        /**
         * A null context is accepted. The request then uses the global URL and carries no
         * authorization or extra headers.
         */
        @Override
        public IWebService create(PatientContext context) {

            IWebService webService = new WebService(false);
            Uri.Builder uriBuilder = new Uri.Builder();
            String baseUrl = null;

            if (context != null) {
                if (context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                // Blank means null, empty or whitespace, so a blank patient URL still falls back
                // to the user's and then to the global one.
                if (StringUtils.isBlank(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // encodedPath takes the string as already encoded, and the fixed suffix is joined
            // straight onto the base URL.
            uriBuilder.encodedPath(baseUrl + "_2022");

            String pathTemplate = "{PatientIndex}/GetAppointmentRequests";
            String path = pathTemplate;
            // The index is filled in only when the patient implements IPEPatientIndex. For
            // example, index 7 gives "7/GetAppointmentRequests".
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                path = pathTemplate.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
            }

            uriBuilder.appendEncodedPath(path);

            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if (context != null && context.getUser() != null)
                webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));

            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }

                // The website name header depends only on the organization, not on whether a user
                // is present.
                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The context goes to the response processor, which parses JSON into
            // AppointmentRequestsResponse.
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, AppointmentRequestsResponse.class, context));

            return webService;
        }
    }
}
