/*
 * Serves a lazily created, process-wide VisitWebServiceFactory whose default implementation builds
 * JSON web service calls for visit summaries. Both builders take the Interconnect base URL from
 * the most specific context that has one, and fall back to the global UrlProvider. They then add
 * the patient index path, the user agent, an authorization header and locale, device and website
 * headers. Last come the JSON processors and the request parameters.
 */
package com.brivitra.patientengagement.visits;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.brivitra.patientengagement.visits.models.GetBedsideAfterVisitSummariesResponse;

public class VisitWebServiceLocator {
    /**
     * Null until the first getInstance call, which then fills it with the default factory.
     */
    private static VisitWebServiceFactory instance;

    public static VisitWebServiceFactory getInstance() {
        // The check and the assignment are not synchronized, so concurrent first calls may each
        // create a factory.
        if (instance == null) {
            instance = new DefaultVisitWebServiceFactory();
        }
        return instance;
    }

    private static class DefaultVisitWebServiceFactory implements VisitWebServiceFactory {
        DefaultVisitWebServiceFactory() {}

        @Override
        public IWebService<GetBedsideAfterVisitSummariesResponse> createAfterVisitSummaryService(@NonNull EncounterContext encounterContext, @NonNull String applicationId, @NonNull Boolean logAuditing) {
            IWebService<GetBedsideAfterVisitSummariesResponse> webService = new WebService<>(false);

            // The URL lookup tries the encounter, then the patient, then the user, keeping the
            // first non-blank value.
            String urlBase = null;
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    urlBase = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(urlBase) && encounterContext.getPatient() != null) {
                    urlBase = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(urlBase) && encounterContext.getUser() != null) {
                    urlBase = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(urlBase)) {
                urlBase = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            Uri.Builder builder = new Uri.Builder();
            // The suffix is appended straight to the base, so a base of "B" gives the path
            // "B_2024/<index>/Appointments/GetBedsideAVS".
            builder.encodedPath(urlBase + "_2024");
            String pathName = "{PatientIndex}/Appointments/GetBedsideAVS";
            // If the patient is not an IPEPatientIndex, the "{PatientIndex}" placeholder stays in
            // the path as literal text.
            if (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                pathName = pathName.replace("{PatientIndex}", String.valueOf(((IPEPatientIndex) encounterContext.getPatient()).getPatientIndex()));
            }
            builder.appendEncodedPath(pathName);
            webService.setUrl(builder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Unlike the URL lookup, this dereferences encounterContext without a null check, so
            // it must be non-null here.
            String authorization = encounterContext.getPatient() != null ? encounterContext.getPatient().getToken(TokenType.MyChart) : null;
            // The user's token is used only when the patient has none or the patient is absent.
            if (StringUtils.isBlank(authorization) && encounterContext.getUser() != null) {
                authorization = encounterContext.getUser().getToken(TokenType.MyChart);
            }
            webService.setAuthorization("MyChart " + authorization);

            // The locale and device headers depend on a user being present, and the website header
            // depends on an organization.
            if (encounterContext.getUser() != null) {
                webService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }

            if (encounterContext.getOrganization() != null) {
                webService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor is given the encounter context together with the target
            // response class.
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetBedsideAfterVisitSummariesResponse.class, encounterContext));
            webService.putParameter("ApplicationID", applicationId);
            // LogAuditing is sent as a Boolean object, so it is a parameter value and not a
            // header.
            webService.putParameter("LogAuditing", logAuditing);
            return webService;
        }

        @Override
        public IWebService createLogViewService(@Nullable PatientContext patientContext, @NonNull String applicationId, @NonNull String dcsId, @NonNull String nowEncounterCsn, @NonNull String nowEncounterUci){
            // The call expects no response body, so Void is used as its response type.
            IWebService webService = new WebService<Void>(false);

            String urlBase = null;
            // Unlike the summary service, the lookup here has no encounter level: it tries the
            // patient, then the user, then the global URL.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlBase = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(urlBase) && patientContext.getUser() != null) {
                    urlBase = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(urlBase)) {
                urlBase = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            Uri.Builder builder = new Uri.Builder();
            builder.encodedPath(urlBase + "_2024");
            String pathName = "{PatientIndex}/Appointments/LogViewAVS";
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                pathName = pathName.replace("{PatientIndex}", String.valueOf(((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()));
            }
            builder.appendEncodedPath(pathName);
            webService.setUrl(builder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The authorization comes only from the user's token; without a user, no authorization
            // is set.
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
            // The patient context passed to the processor may be null, because this method accepts
            // a null context.
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, Void.class, patientContext));
            webService.putParameter("ApplicationID", applicationId);
            webService.putParameter("DcsID", dcsId);
            webService.putParameter("NowEncounterCSN", nowEncounterCsn);
            webService.putParameter("NowEncounterUCI", nowEncounterUci);
            return webService;
        }
    }
}
