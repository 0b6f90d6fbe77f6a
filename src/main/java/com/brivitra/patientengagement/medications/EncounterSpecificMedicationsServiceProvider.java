/*
 * Supplies a lazily created shared factory whose createService builds a new JSON web service for
 * the encounter-specific medications call each time it is invoked. The request URL comes from the
 * first non-blank interconnect URL of the encounter, patient or user in the context, else from the
 * global URL provider, with a suffix and a patient-index path appended. Authorization, user agent
 * and optional locale, device and website headers are filled from the same context. The returned
 * service still needs parameters, listeners and a run call from the caller, as the fragment in
 * this module does.
 */
package com.brivitra.patientengagement.medications;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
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
import com.brivitra.patientengagement.medications.models.service.GetEncounterSpecificMedicationsResponse;

public class EncounterSpecificMedicationsServiceProvider {
    /**
     * Shared factory, created on the first getInstance call and kept for the life of the process.
     */
    private static EncounterSpecificMedicationsService instance;

    public static EncounterSpecificMedicationsService getInstance() {
        // The first call creates the default implementation, and every later call returns that
        // same object.
        if (instance == null) {
            instance = new EncounterSpecificMedicationsServiceProvider.DefaultEncounterSpecificMedicationsService();
        }

        return instance;
    }

    private static class DefaultEncounterSpecificMedicationsService implements EncounterSpecificMedicationsService {
        @Override
        public IWebService createService(EncounterContext context) {
            // A new service object is made per call, so each caller gets its own headers and
            // parameters.
            IWebService webService = new WebService<GetEncounterSpecificMedicationsResponse>(false);
            String baseUrl = null;

            // Prefer the encounter's URL, then the patient's, then the user's
            if (context != null) {
                if (context.getEncounter() != null) {
                    baseUrl = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && context.getPatient() != null) {
                    baseUrl = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && context.getUser() != null) {
                    baseUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Falls back to the app-wide interconnect URL when the context is null or none of its
            // sources gave a non-blank URL.
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            Uri.Builder uriBuilder = new Uri.Builder();
            // The suffix is joined to the base without a separator, so a base ending in /api
            // becomes /api_2018 before the path is appended.
            uriBuilder.encodedPath(baseUrl + "_2018");

            // When the patient exposes a patient index, its value replaces the placeholder, so
            // index 7 gives 7/ClinicalInfo/GetEncounterSpecificMedications. Otherwise the template
            // text is appended with the placeholder still in it.
            uriBuilder.appendEncodedPath((context != null && context.getPatient() instanceof IPEPatientIndex)
                    ? "{PatientIndex}/ClinicalInfo/GetEncounterSpecificMedications".replace(
                    "{PatientIndex}", ((IPEPatientIndex) context.getPatient()).getPatientIndex() + ""
            )
                    : "{PatientIndex}/ClinicalInfo/GetEncounterSpecificMedications"
            );

            // The built URI string is the full request URL, and appendEncodedPath inserts a slash
            // between the base and the path when the base lacks one.
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            //Auth Headers
            String authToken = (context != null && context.getPatient() != null)
                    ? context.getPatient().getToken(TokenType.MyChart)
                    : null;
            // The patient's token is used when it is non-blank. Otherwise the user's token is used
            // if a user exists, else the blank patient value, and the chosen token follows the
            // fixed scheme prefix.
            webService.setAuthorization("MyChart " +
                    (StringUtils.isBlank(authToken) && context != null && context.getUser() != null
                            ? context.getUser().getToken(TokenType.MyChart)
                            : authToken)
            );

            // Locale and device headers are sent only when the context carries a user.
            if (context != null && context.getUser() != null) {
                webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            }

            // The website name header is added only when an organization is present.
            if (context != null && context.getOrganization() != null) {
                webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }

            // Requests are serialized as JSON, and responses are parsed into
            // GetEncounterSpecificMedicationsResponse, with the context passed to the processor
            // factory.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(
                    WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetEncounterSpecificMedicationsResponse.class,
                            context
                    )
            );
            return webService;
        }
    }
}
