/*
 * Builds the web service that fetches a patient's screenings, and hands it out through one shared
 * factory that is created on first use. createService looks for a base URL on the patient, then on
 * the user, then in the app-wide provider. It appends a versioned path that holds the patient
 * index, then attaches the user agent, an authorization token and locale, device and website
 * headers, each only when the needed part of the context is present. The service sends JSON and
 * parses the JSON reply into ScreeningsResponse.
 */
package epic.mychart.android.library.screenings;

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

import epic.mychart.android.library.healthsummary.ScreeningsResponse;

public class ScreeningWebServiceProvider {
    /**
     * Shared factory: null until the first getInstance call, after which every call returns this
     * same object.
     */
    private static ScreeningsWebServiceFactory instance;

    /**
     * Get the static ScreeningsWebServiceFactory instance.
     * @return The default ScreeningsWebServiceFactory instance, created on first use.
     */
    public static ScreeningsWebServiceFactory getInstance() {
        if (ScreeningWebServiceProvider.instance == null) {
            ScreeningWebServiceProvider.instance = new ScreeningsWebServiceImpl();
        }

        return ScreeningWebServiceProvider.instance;
    }

    private static class ScreeningsWebServiceImpl implements ScreeningsWebServiceFactory {

        @Override
        public IWebService createService(PatientContext context) {
            IWebService webService = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            // Lookup order: the patient's URL, then the user's URL if the patient's is blank. A
            // null context skips both and falls through to the global provider below.
            String interconnectUrl = null;
            if (context != null) {
                if (context.getPatient() != null) {
                    interconnectUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(interconnectUrl) && context.getUser() != null) {
                    interconnectUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isBlank(interconnectUrl)) {
                interconnectUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The suffix is joined straight onto the base with no separator, so a base ending in
            // Interconnect becomes Interconnect_2019.
            builder.encodedPath(interconnectUrl + "_2019");
            String patientIndexString = "{PatientIndex}/Screenings";
            // Only a patient that exposes an index fills the placeholder. For example, index 7
            // gives 7/Screenings, which appendEncodedPath adds after a slash to the versioned
            // base.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                patientIndexString = patientIndexString.replace("{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + "");
            }

            builder.appendEncodedPath(patientIndexString);
            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // Authorization and the locale and device headers need a user. A context with only a
            // patient still gets a URL and user agent but no token.
            if (context != null && context.getUser() != null) {
                webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            }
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
            // The reply is read as JSON into ScreeningsResponse, and the same context used above
            // is handed to the response processor.
            webService.setResponseProcessor(WebProcessorProvider.<ScreeningsResponse>createResponseProcessor(ResponseFormat.JSON, ScreeningsResponse.class, context));
            return webService;
        }
    }
}
