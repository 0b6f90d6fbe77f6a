/*
 * Builds, without sending, the JSON web service requests that save and fetch a patient's personal
 * notes. getInstance lazily creates one PersonalNotesWebService and hands it out as the
 * PersonalNotesWebServiceProvider. Both builders take the Interconnect base URL from the patient,
 * then the user, then the global UrlProvider, and add a _2023 suffix and a patient-index path.
 * When the context supplies them, they attach the user agent, the MyChart token and the locale,
 * device and website headers.
 */
package epic.mychart.android.library.healthsummary;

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

public class PersonalNotesServices {
    /**
     * Set on the first getInstance call and returned unchanged by every later call.
     */
    private static PersonalNotesWebServiceProvider instance;

    public static PersonalNotesWebServiceProvider getInstance() {
        if (instance == null) {
            instance = new PersonalNotesWebService();
        }

        return instance;
    }

    private static class PersonalNotesWebService implements PersonalNotesWebServiceProvider {

        @Override
        public IWebService savePersonalNotesService(PatientContext patientContext, PersonalNotesInfo personalNotesInfo) {

            IWebService webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            // The base URL is the patient's Interconnect URL, then the user's if that is blank,
            // then the app-wide UrlProvider value. A null patientContext goes straight to
            // UrlProvider.
            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);;
            }

            // The suffix is joined to the base string with no slash, so a base B becomes B_2023.
            builder.encodedPath(baseUrl + "_2023");

            String path = ("{PatientIndex}/savePersonalNotes");
            // Only a patient implementing IPEPatientIndex fills the placeholder, so index 5 gives
            // B_2023/5/savePersonalNotes. Any other patient, or a null context, leaves the
            // placeholder text in the path.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                String patientIndex = "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex();
                path = path.replace("{PatientIndex}", patientIndex);
            }


            builder.appendEncodedPath(path);

            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // Authorization is set only when a user is present, as the literal MyChart scheme
            // followed by the user's MyChart token.
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }

            // Locale and device ID come from the user and the website name from the organization.
            // Each group is added only when its source object exists.
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            // The request body is written as JSON, and the JSON reply is read into
            // SavePersonalNotesResponse with the patient context passed along.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, SavePersonalNotesResponse.class, patientContext));

            // The notes travel as the PersonalNotesInfo parameter of the JSON request.
            webService.putParameter("PersonalNotesInfo", personalNotesInfo);

            return webService;
        }

        /**
         * Builds the fetch request the same way as savePersonalNotesService. It differs only in
         * the getPersonalNotes path, the GetPersonalNotesResponse reply type and the NoteType
         * parameter.
         */
        @Override
        public IWebService getPersonalNotesService(PatientContext patientContext, PersonalNoteType noteType) {

            IWebService webService = new WebService<>(false);
            Uri.Builder builder = new Uri.Builder();

            String baseUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    baseUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(baseUrl) && patientContext.getUser() != null) {
                    baseUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);;
            }

            builder.encodedPath(baseUrl + "_2023");

            String path = ("{PatientIndex}/getPersonalNotes");
            // As in the save request, the placeholder is replaced only for an IPEPatientIndex
            // patient.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                String patientIndex = "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex();
                path = path.replace("{PatientIndex}", patientIndex);
            }


            builder.appendEncodedPath(path);

            webService.setUrl(builder.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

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
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetPersonalNotesResponse.class, patientContext));

            webService.putParameter("NoteType", noteType);

            return webService;
        }
    }
}
