/*
 * Builds configured web-service requests for the education endpoints through a lazily created
 * singleton whose five methods share one pattern. Each method picks a base URL from the most
 * specific context source that has one, falling back to UrlProvider, then appends "_2018" and a
 * patient-indexed path. It sets the user agent and authorization, adds locale, device and website
 * headers when the context supplies them, attaches JSON request and response processors, and puts
 * the parameters. Encounter methods consult encounter, patient and user, while patient methods
 * consult only patient and user. Nothing is sent here; each configured IWebService is returned to
 * the caller.
 */
package com.brivitra.patientengagement.education;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.EncounterContext;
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
import com.brivitra.patientengagement.education.models.GetBookResponse;
import com.brivitra.patientengagement.education.models.GetTitlesResponse;

import java.util.List;

/**
 * The default implementation is private, so callers reach it only through getInstance.
 */
public class EducationServiceProvider {

    /**
     * Null until the first getInstance call, then returned by every later call.
     */
    private static EducationService instance;

    public static EducationService getInstance() {
        if (instance == null) {
            instance = new DefaultEducationService();
        }
        return instance;
    }

    /**
     * Each method builds a new WebService per call, so requests returned by separate calls share
     * no per-request state.
     */
    private static class DefaultEducationService implements EducationService{
        @Override
        public IWebService getBookForEncounter(String titleId, EncounterContext encounterContext, String nowEncounterCsn, String nowEncounterUci) {
            boolean addPreviousCookies = false;
            IWebService<GetBookResponse> getBookWebService = new WebService<>(addPreviousCookies);
            // encodedPath treats the resolved URL as already encoded, so it is not escaped a
            // second time.
            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            // URL lookup goes encounter, then patient, then user, and each later source is tried
            // only while the result so far is blank. A non-blank encounter URL therefore wins even
            // when the patient and user also have one.
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    url = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(url) && encounterContext.getPatient() != null) {
                    url = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(url) && encounterContext.getUser() != null) {
                    url = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Reached both for a null context and for a context whose sources all return blank
            // URLs.
            if (StringUtils.isBlank(url)) {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // The suffix is joined to the base with no separator, so a base of ".../api" becomes
            // ".../api_2018". The next step then adds "/42/Education/GetEducationTitles" when the
            // patient index is 42.
            uriBuilder.encodedPath(url + "_2018");
            String dynamicUrl = "{PatientIndex}/Education/GetEducationTitles";

            // Only a patient implementing IPEPatientIndex supplies an index; otherwise the
            // placeholder text stays literally in the path. Appending "" turns whatever
            // getPatientIndex returns into text.
            if (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                dynamicUrl = dynamicUrl.replace("{PatientIndex}", ((IPEPatientIndex) encounterContext.getPatient()).getPatientIndex() + "");
            }

            uriBuilder.appendEncodedPath(dynamicUrl);
            getBookWebService.setUrl(uriBuilder.build().toString());
            // The user agent comes from a shared provider and is the same for every request built
            // here.
            getBookWebService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Falls back to the user's token when the patient has none
            String token = (encounterContext != null && encounterContext.getPatient() != null) ? encounterContext.getPatient().getToken(TokenType.MyChart) : null;
            if (StringUtils.isBlank(token) && encounterContext != null && encounterContext.getUser() != null) {
                token = encounterContext.getUser().getToken(TokenType.MyChart);
            }
            getBookWebService.setAuthorization("MyChart " + token);
            // Locale and device ID come only from the user, so with no user neither header is
            // added.
            if (encounterContext != null && encounterContext.getUser() != null) {
                getBookWebService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                getBookWebService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }
            // The website name comes from the organization and is added independently of the user
            // headers.
            if (encounterContext != null && encounterContext.getOrganization() != null) {
                getBookWebService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }
            // The context is passed to the response processor along with the GetBookResponse model
            // class that the reply is parsed into.
            getBookWebService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            getBookWebService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(
                    ResponseFormat.JSON, GetBookResponse.class, encounterContext));
            // Parameters are put as given, with no null or blank check at this level.
            getBookWebService.putParameter("TitleId", titleId);
            getBookWebService.putParameter("NowEncounterCSN", nowEncounterCsn);
            getBookWebService.putParameter("NowEncounterUCI", nowEncounterUci);
            return getBookWebService;
        }

        @Override
        public IWebService getBookForPatient(String titleId, PatientContext patientContext) {
            boolean addPreviousCookies = false;
            IWebService<GetBookResponse> getBookWebService = new WebService<>(addPreviousCookies);
            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            // A patient context has no encounter, so lookup starts at the patient, falls back to
            // the user, and then falls back to UrlProvider.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    url = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(url) && patientContext.getUser() != null) {
                    url = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isBlank(url)) {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(url + "_2018");
            String dynamicUrl = "{PatientIndex}/Education/GetEducationTitles";

            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                dynamicUrl = dynamicUrl.replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "");
            }

            uriBuilder.appendEncodedPath(dynamicUrl);
            getBookWebService.setUrl(uriBuilder.build().toString());
            getBookWebService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Unlike the encounter methods, the token comes only from the user and the patient's
            // token is never read. Authorization is set only when a user exists.
            if (patientContext != null && patientContext.getUser() != null) {
                getBookWebService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    getBookWebService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    getBookWebService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    getBookWebService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            getBookWebService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            getBookWebService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(
                    ResponseFormat.JSON, GetBookResponse.class, patientContext));
            // Only TitleId is sent, because no encounter identifiers apply to a patient-level
            // request.
            getBookWebService.putParameter("TitleId", titleId);
            return getBookWebService;
        }

        /**
         * Builds the request the same way as the other encounter methods. It differs in its
         * endpoint path, in the Void type used for both the service and the response processor,
         * and in sending the statuses list.
         */
        @Override
        public IWebService updateEducationStatus(List statuses, EncounterContext encounterContext, String nowEncounterCsn, String nowEncounterUci) {
            boolean addPreviousCookies = false;
            IWebService<Void> getBookWebService = new WebService<>(addPreviousCookies);
            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    url = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(url) && encounterContext.getPatient() != null) {
                    url = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(url) && encounterContext.getUser() != null) {
                    url = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isBlank(url)) {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(url + "_2018");
            // The path goes through the same placeholder substitution as the title requests, so a
            // patient without an index leaves the placeholder in place.
            String dynamicUrl = "{PatientIndex}/Education/UpdateEducationStatus";

            if (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                dynamicUrl = dynamicUrl.replace("{PatientIndex}", ((IPEPatientIndex) encounterContext.getPatient()).getPatientIndex() + "");
            }

            uriBuilder.appendEncodedPath(dynamicUrl);
            getBookWebService.setUrl(uriBuilder.build().toString());
            getBookWebService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            String token = (encounterContext != null && encounterContext.getPatient() != null) ? encounterContext.getPatient().getToken(TokenType.MyChart) : null;
            if (StringUtils.isBlank(token) && encounterContext != null && encounterContext.getUser() != null) {
                token = encounterContext.getUser().getToken(TokenType.MyChart);
            }
            getBookWebService.setAuthorization("MyChart " + token);
            if (encounterContext != null && encounterContext.getUser() != null) {
                getBookWebService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                getBookWebService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }
            if (encounterContext != null && encounterContext.getOrganization() != null) {
                getBookWebService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }
            getBookWebService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            getBookWebService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(
                    ResponseFormat.JSON, Void.class, encounterContext));
            // The list is untyped, so whatever element objects it holds are handed to the JSON
            // request processor as they are.
            getBookWebService.putParameter("Statuses", statuses);
            getBookWebService.putParameter("NowEncounterCSN", nowEncounterCsn);
            getBookWebService.putParameter("NowEncounterUCI", nowEncounterUci);
            return getBookWebService;
        }

        /**
         * Built exactly like getBookForPatient, with the same path and headers. The reply is
         * parsed into GetTitlesResponse instead, and the titleId argument is still sent as
         * TitleId.
         */
        @Override
        public IWebService getTitlesForPatient(String titleId, PatientContext patientContext) {
            boolean addPreviousCookies = false;
            IWebService<GetTitlesResponse> getBookWebService = new WebService<>(addPreviousCookies);
            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    url = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(url) && patientContext.getUser() != null) {
                    url = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isBlank(url)) {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(url + "_2018");
            String dynamicUrl = "{PatientIndex}/Education/GetEducationTitles";

            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                dynamicUrl = dynamicUrl.replace("{PatientIndex}", ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex() + "");
            }

            uriBuilder.appendEncodedPath(dynamicUrl);
            getBookWebService.setUrl(uriBuilder.build().toString());
            getBookWebService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (patientContext != null && patientContext.getUser() != null) {
                getBookWebService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    getBookWebService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    getBookWebService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if (patientContext.getOrganization() != null) {
                    getBookWebService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            getBookWebService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            getBookWebService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(
                    ResponseFormat.JSON, GetTitlesResponse.class, patientContext));
            getBookWebService.putParameter("TitleId", titleId);
            return getBookWebService;
        }

        /**
         * Uses the same URL lookup, path and headers as the other encounter methods but sends no
         * TitleId, only the encounter identifiers.
         */
        @Override
        public IWebService getTitlesForEncounter(EncounterContext encounterContext, String nowEncounterCsn, String nowEncounterUci) {
            boolean addPreviousCookies = false;
            IWebService<GetTitlesResponse> getBookWebService = new WebService<>(addPreviousCookies);
            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    url = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(url) && encounterContext.getPatient() != null) {
                    url = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(url) && encounterContext.getUser() != null) {
                    url = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isBlank(url)) {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            uriBuilder.encodedPath(url + "_2018");
            String dynamicUrl = "{PatientIndex}/Education/GetEducationTitles";

            if (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                dynamicUrl = dynamicUrl.replace("{PatientIndex}", ((IPEPatientIndex) encounterContext.getPatient()).getPatientIndex() + "");
            }

            uriBuilder.appendEncodedPath(dynamicUrl);
            getBookWebService.setUrl(uriBuilder.build().toString());
            getBookWebService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            String token = encounterContext.getPatient().getToken(TokenType.MyChart);
            // The user's token replaces the patient's only when the patient's is blank. A user
            // that is present is still ignored when the patient has a token.
            if (StringUtils.isBlank(token) && encounterContext.getUser() != null) {
                token = encounterContext.getUser().getToken(TokenType.MyChart);
            }
            getBookWebService.setAuthorization("MyChart " + token);
            if (encounterContext.getUser() != null) {
                getBookWebService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                getBookWebService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }
            if (encounterContext.getOrganization() != null) {
                getBookWebService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }
            // The reply is parsed into GetTitlesResponse, and the encounter context is passed
            // along to the response processor.
            getBookWebService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            getBookWebService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(
                    ResponseFormat.JSON, GetTitlesResponse.class, encounterContext));
            // The current encounter's CSN and UCI are the only parameters for this request.
            getBookWebService.putParameter("NowEncounterCSN", nowEncounterCsn);
            getBookWebService.putParameter("NowEncounterUCI", nowEncounterUci);
            return getBookWebService;
        }
    }
}
