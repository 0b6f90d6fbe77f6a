/*
 * Builds configured JSON web service requests for the inpatient schedule and for five kinds of
 * event details: user, task, surgery, appointment and medication administration. getService lazily
 * creates one DefaultHappeningSoonWebService and keeps it in a static field, so later callers
 * share it. Each factory method resolves a base URL from the encounter context and appends a
 * suffixed path that holds the patient index. It then sets the user agent, authorization and extra
 * headers, attaches JSON request and response processors, and puts the request parameters. Methods
 * differ only in the response model class, the last path segment and the parameters, and each
 * returns the request without running it.
 */
package com.brivitra.patientengagement.happeningsoon;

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
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientAppointmentEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientMedAdminEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientScheduleResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientSurgeryEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientTaskEventDetailsResponse;
import com.brivitra.patientengagement.happeningsoon.inpatient.models.GetInpatientUserEventDetailsResponse;

import java.util.Date;

/**
 * This class provides web services for HappeningSoon classes.
 */
public class HappeningSoonWebServiceProvider {
    /**
     * Shared factory: null until the first getService call, and never reassigned anywhere else in
     * this class.
     */
    private static HappeningSoonRequestFactory service;

    /**
     * The first call builds the default factory; every later call returns that same object.
     */
    public static HappeningSoonRequestFactory getService() {
        if (service == null) {
            service = new DefaultHappeningSoonWebService();
        }
        return service;
    }

    /**
     * Holds no state; each call builds a fresh WebService and Uri.Builder, so nothing carries over
     * between requests. Inside each method the local variable named service shadows the outer
     * static field.
     */
    private static class DefaultHappeningSoonWebService implements HappeningSoonRequestFactory {
        /**
         * Requests one user event's details, sending NowEncounterCSN, NowEncounterUCI and EventID,
         * and parses the reply into GetInpatientUserEventDetailsResponse.
         */
        @Override
        public IWebService getUserEventDetails(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String eventID) {
            IWebService service = new WebService<GetInpatientUserEventDetailsResponse>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Use base urls in previous object chain for webservice url if available
            String baseUrl = null;
            // Precedence is encounter, then patient, then user. Each later source is asked only
            // while the URL is still blank, so a null or blank value at one level falls through to
            // the next.
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl) && encounterContext.getPatient() != null) {
                    baseUrl = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl) && encounterContext.getUser() != null) {
                    baseUrl = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Used when the context is null or no level supplied a URL: the app-wide Interconnect
            // URL from UrlProvider.
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The suffix is joined with no separator, so a base B becomes B_2018. encodedPath
            // stores the text as given, without percent-encoding.
            uriBuilder.encodedPath(baseUrl + "_2018");
            // When the patient implements IPEPatientIndex, REPLACEPATIENTINDEX becomes its index,
            // so index 42 gives B_2018/42/EncounterSchedule/GetInpatientUserEventDetails.
            // Otherwise, including a null context or null patient, the literal {PatientIndex}
            // segment stays in the path. The context null check short-circuits before the cast,
            // and instanceof is false for a null patient, so the cast only runs on an
            // IPEPatientIndex.
            uriBuilder.appendEncodedPath(encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex
                    ? "REPLACEPATIENTINDEX/EncounterSchedule/GetInpatientUserEventDetails"
                    .replace("REPLACEPATIENTINDEX",((IPEPatientIndex)encounterContext.getPatient()).getPatientIndex() + "")
                    : "{PatientIndex}/EncounterSchedule/GetInpatientUserEventDetails");
            // The builder has only a path and no scheme or authority, so the built Uri prints as
            // that path, and the whole base URL plus segments becomes the request URL.
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            //Add Authorization header with token found on Patient, or if blank attempt to use User
            String token = encounterContext != null && encounterContext.getPatient() != null ? encounterContext.getPatient().getToken(TokenType.MyChart) : null;
            // The patient's token comes first. The user's token is used only when the patient gave
            // none or a blank one.
            if (StringUtils.isBlank(token) && encounterContext != null && encounterContext.getUser() != null) {
                token = encounterContext.getUser().getToken(TokenType.MyChart);
            }
            // The header value is the token type's prefix word, a space, then the token.
            service.setAuthorization("MyChart " + token);

            //Add other useful headers
            if (encounterContext != null && encounterContext.getUser() != null) {
                // The locale and device ID headers are added only when a user is present; with no
                // user they are left out rather than sent empty.
                service.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }

            // The website name header depends only on the organization, whether or not a user
            // exists.
            if (encounterContext != null && encounterContext.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            // The request body is written as JSON. The response processor is bound to the concrete
            // response class and this context, so parsing yields that model type.
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetInpatientUserEventDetailsResponse.class, encounterContext));

            // Add parameters
            service.putParameter("NowEncounterCSN", nowEncounterCSN);
            // The identifiers go in exactly as received; no checks are made on them here.
            service.putParameter("NowEncounterUCI", nowEncounterUCI);
            service.putParameter("EventID", eventID);

            // The request is returned unsent; the caller decides when to run it.
            return service;
        }

        /**
         * Requests the schedule for a date window. Unlike the detail methods, it sends Start and
         * End instead of EventID and parses into GetInpatientScheduleResponse.
         */
        @Override
        public IWebService getSchedule(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, Date start, Date end) {
            IWebService service = new WebService<GetInpatientScheduleResponse>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Use base urls in previous object chain for webservice url if available
            String baseUrl = null;
            // Uses the same encounter, patient, user precedence as the other five methods;
            // changing one without the others would send requests to different hosts.
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl) && encounterContext.getPatient() != null) {
                    baseUrl = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl) && encounterContext.getUser() != null) {
                    baseUrl = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Uses the global Interconnect URL when nothing in the context supplied one.
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // With base B and patient index 42, the URL becomes
            // B_2018/42/EncounterSchedule/GetInpatientSchedule.
            uriBuilder.encodedPath(baseUrl + "_2018");
            uriBuilder.appendEncodedPath(encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex
                    ? "REPLACEPATIENTINDEX/EncounterSchedule/GetInpatientSchedule"
                    .replace("REPLACEPATIENTINDEX",((IPEPatientIndex)encounterContext.getPatient()).getPatientIndex() + "")
                    : "{PatientIndex}/EncounterSchedule/GetInpatientSchedule");
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            //Add Authorization header with token found on Patient, or if blank attempt to use User
            String token = encounterContext != null && encounterContext.getPatient() != null ? encounterContext.getPatient().getToken(TokenType.MyChart) : null;
            // Falls back to the user's token when the patient's is blank or the patient is
            // missing.
            if (StringUtils.isBlank(token) && encounterContext != null && encounterContext.getUser() != null) {
                token = encounterContext.getUser().getToken(TokenType.MyChart);
            }
            service.setAuthorization("MyChart " + token);

            //Add other useful headers
            if (encounterContext != null && encounterContext.getUser() != null) {
                // These two headers are sent only when a user is present.
                service.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }

            if (encounterContext != null && encounterContext.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Replies are parsed into the schedule model rather than an event details model.
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetInpatientScheduleResponse.class, encounterContext));

            // Add parameters
            service.putParameter("NowEncounterCSN", nowEncounterCSN);
            service.putParameter("NowEncounterUCI", nowEncounterUCI);
            // The Date objects are handed over unchanged; how they appear in the JSON body is left
            // to the request processor.
            service.putParameter("Start", start);
            service.putParameter("End", end);

            // Returned unsent, like the other requests.
            return service;
        }

        /**
         * Requests details for one task event with the same three parameters as the user event
         * request, parsed into GetInpatientTaskEventDetailsResponse.
         */
        @Override
        public IWebService getTaskEventDetails(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String eventID) {
            IWebService service = new WebService<GetInpatientTaskEventDetailsResponse>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Use base urls in previous object chain for webservice url if available
            String baseUrl = null;
            // Tries the encounter, patient and user URLs in that order, stopping at the first one
            // that is not blank.
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl) && encounterContext.getPatient() != null) {
                    baseUrl = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl) && encounterContext.getUser() != null) {
                    baseUrl = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Falls back to the shared UrlProvider when every context level was blank or the
            // context was null.
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            uriBuilder.encodedPath(baseUrl + "_2018");
            // With patient index 42, the path becomes
            // B_2018/42/EncounterSchedule/GetInpatientTaskEventDetails. A patient without an index
            // keeps the {PatientIndex} text.
            uriBuilder.appendEncodedPath(encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex
                    ? "REPLACEPATIENTINDEX/EncounterSchedule/GetInpatientTaskEventDetails"
                    .replace("REPLACEPATIENTINDEX",((IPEPatientIndex)encounterContext.getPatient()).getPatientIndex() + "")
                    : "{PatientIndex}/EncounterSchedule/GetInpatientTaskEventDetails");
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            //Add Authorization header with token found on Patient, or if blank attempt to use User
            String token = encounterContext != null && encounterContext.getPatient() != null ? encounterContext.getPatient().getToken(TokenType.MyChart) : null;
            // The user's token replaces the patient's only when the patient's is blank.
            if (StringUtils.isBlank(token) && encounterContext != null && encounterContext.getUser() != null) {
                token = encounterContext.getUser().getToken(TokenType.MyChart);
            }
            service.setAuthorization("MyChart " + token);

            //Add other useful headers
            if (encounterContext != null && encounterContext.getUser() != null) {
                // Locale and device ID headers require a user; the organization header below is
                // independent.
                service.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }

            if (encounterContext != null && encounterContext.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response class is the task model, which is the only change from the other detail
            // requests besides the path.
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetInpatientTaskEventDetailsResponse.class, encounterContext));

            // Add parameters
            service.putParameter("NowEncounterCSN", nowEncounterCSN);
            service.putParameter("NowEncounterUCI", nowEncounterUCI);
            // The task event identifier is sent under the same EventID key used by the other
            // detail requests.
            service.putParameter("EventID", eventID);

            // The request is returned configured but not executed.
            return service;
        }

        /**
         * Requests details for one surgery event, parsed into
         * GetInpatientSurgeryEventDetailsResponse, with the same CSN, UCI and EventID parameters.
         */
        @Override
        public IWebService getSurgeryEventDetails(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String eventID) {
            IWebService service = new WebService<GetInpatientSurgeryEventDetailsResponse>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Use base urls in previous object chain for webservice url if available
            String baseUrl = null;
            // A URL found at a higher level is kept; lower levels are consulted only while it is
            // blank.
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl) && encounterContext.getPatient() != null) {
                    baseUrl = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl) && encounterContext.getUser() != null) {
                    baseUrl = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // The global Interconnect URL is the last resort.
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            uriBuilder.encodedPath(baseUrl + "_2018");
            // With index 42, this yields
            // B_2018/42/EncounterSchedule/GetInpatientSurgeryEventDetails.
            uriBuilder.appendEncodedPath(encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex
                    ? "REPLACEPATIENTINDEX/EncounterSchedule/GetInpatientSurgeryEventDetails"
                    .replace("REPLACEPATIENTINDEX",((IPEPatientIndex)encounterContext.getPatient()).getPatientIndex() + "")
                    : "{PatientIndex}/EncounterSchedule/GetInpatientSurgeryEventDetails");
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            //Add Authorization header with token found on Patient, or if blank attempt to use User
            String token = encounterContext != null && encounterContext.getPatient() != null ? encounterContext.getPatient().getToken(TokenType.MyChart) : null;
            // The user's token is the fallback when the patient's token is blank.
            if (StringUtils.isBlank(token) && encounterContext != null && encounterContext.getUser() != null) {
                token = encounterContext.getUser().getToken(TokenType.MyChart);
            }
            service.setAuthorization("MyChart " + token);

            //Add other useful headers
            if (encounterContext != null && encounterContext.getUser() != null) {
                // User-derived headers are skipped entirely when the context has no user.
                service.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }

            if (encounterContext != null && encounterContext.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parsing targets the surgery model with this context.
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetInpatientSurgeryEventDetailsResponse.class, encounterContext));

            // Add parameters
            service.putParameter("NowEncounterCSN", nowEncounterCSN);
            service.putParameter("NowEncounterUCI", nowEncounterUCI);
            service.putParameter("EventID", eventID);

            // The caller runs the returned request.
            return service;
        }

        /**
         * Requests details for one appointment event, parsed into
         * GetInpatientAppointmentEventDetailsResponse, with the same CSN, UCI and EventID
         * parameters.
         */
        @Override
        public IWebService getAppointmentEventDetails(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String eventID) {
            IWebService service = new WebService<GetInpatientAppointmentEventDetailsResponse>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Use base urls in previous object chain for webservice url if available
            String baseUrl = null;
            // URL precedence is encounter, then patient, then user, each tried only if the
            // previous result was blank.
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl) && encounterContext.getPatient() != null) {
                    baseUrl = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl) && encounterContext.getUser() != null) {
                    baseUrl = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // UrlProvider supplies the URL when the context gave none.
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            uriBuilder.encodedPath(baseUrl + "_2018");
            // With index 42, this yields
            // B_2018/42/EncounterSchedule/GetInpatientAppointmentEventDetails; without an indexed
            // patient the {PatientIndex} text remains.
            uriBuilder.appendEncodedPath(encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex
                    ? "REPLACEPATIENTINDEX/EncounterSchedule/GetInpatientAppointmentEventDetails"
                    .replace("REPLACEPATIENTINDEX",((IPEPatientIndex)encounterContext.getPatient()).getPatientIndex() + "")
                    : "{PatientIndex}/EncounterSchedule/GetInpatientAppointmentEventDetails");
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            //Add Authorization header with token found on Patient, or if blank attempt to use User
            String token = encounterContext != null && encounterContext.getPatient() != null ? encounterContext.getPatient().getToken(TokenType.MyChart) : null;
            // The user token is used only if the patient token is blank.
            if (StringUtils.isBlank(token) && encounterContext != null && encounterContext.getUser() != null) {
                token = encounterContext.getUser().getToken(TokenType.MyChart);
            }
            service.setAuthorization("MyChart " + token);

            //Add other useful headers
            if (encounterContext != null && encounterContext.getUser() != null) {
                // These headers are present only when a user exists.
                service.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }

            if (encounterContext != null && encounterContext.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parsing targets the appointment model.
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetInpatientAppointmentEventDetailsResponse.class, encounterContext));

            // Add parameters
            service.putParameter("NowEncounterCSN", nowEncounterCSN);
            service.putParameter("NowEncounterUCI", nowEncounterUCI);
            service.putParameter("EventID", eventID);

            // The request is returned unsent.
            return service;
        }

        /**
         * Requests details for one medication administration event, parsed into
         * GetInpatientMedAdminEventDetailsResponse, with the same CSN, UCI and EventID parameters.
         */
        @Override
        public IWebService getMedAdminEventDetails(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String eventID) {
            IWebService service = new WebService<GetInpatientMedAdminEventDetailsResponse>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            // Use base urls in previous object chain for webservice url if available
            String baseUrl = null;
            // Tries the encounter, then patient, then user URL, keeping the first one that is not
            // blank.
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    baseUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl) && encounterContext.getPatient() != null) {
                    baseUrl = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(baseUrl) && encounterContext.getUser() != null) {
                    baseUrl = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Falls back to the global Interconnect URL.
            if (StringUtils.isBlank(baseUrl)) {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            uriBuilder.encodedPath(baseUrl + "_2018");
            // With index 42, this yields
            // B_2018/42/EncounterSchedule/GetInpatientMedAdminEventDetails.
            uriBuilder.appendEncodedPath(encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex
                    ? "REPLACEPATIENTINDEX/EncounterSchedule/GetInpatientMedAdminEventDetails"
                    .replace("REPLACEPATIENTINDEX",((IPEPatientIndex)encounterContext.getPatient()).getPatientIndex() + "")
                    : "{PatientIndex}/EncounterSchedule/GetInpatientMedAdminEventDetails");
            service.setUrl(uriBuilder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            //Add Authorization header with token found on Patient, or if blank attempt to use User
            String token = encounterContext != null && encounterContext.getPatient() != null ? encounterContext.getPatient().getToken(TokenType.MyChart) : null;
            // The user's token is the fallback when the patient token is blank.
            if (StringUtils.isBlank(token) && encounterContext != null && encounterContext.getUser() != null) {
                token = encounterContext.getUser().getToken(TokenType.MyChart);
            }
            service.setAuthorization("MyChart " + token);

            //Add other useful headers
            if (encounterContext != null && encounterContext.getUser() != null) {
                service.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }

            // The organization header is added whenever an organization exists, even without a
            // user.
            if (encounterContext != null && encounterContext.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parsing targets the medication administration model with this context.
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetInpatientMedAdminEventDetailsResponse.class, encounterContext));

            // Add parameters
            service.putParameter("NowEncounterCSN", nowEncounterCSN);
            service.putParameter("NowEncounterUCI", nowEncounterUCI);
            service.putParameter("EventID", eventID);

            // The configured request goes back to the caller to execute.
            return service;
        }
    }
}
