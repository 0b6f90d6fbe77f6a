/*
 * Builds the two MyChart Now requests as unsent JSON web services, through a factory interface
 * that has one lazily created default implementation. Each builder takes the Interconnect base URL
 * from the most specific context object that has one, falling back to the app-wide UrlProvider. It
 * then appends a versioned suffix and an endpoint path indexed by patient. Next it attaches user
 * agent, MyChart authorization, locale, device and website-name headers wherever the context
 * supplies them. Last it sets the JSON request processor, a typed response processor and the
 * request parameters.
 */
package com.brivitra.patientengagement.mychartnow;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatient;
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
import com.brivitra.patientengagement.mychartnow.models.BadgeCountResponse;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

public class NowWebServiceProvider {
    private static NowWebServiceFactory instance;

    /**
     * Created on the first call and reused afterward. Only this method assigns the field, so every
     * caller gets the default factory.
     */
    public static NowWebServiceFactory getInstance() {
        if (instance == null) {
            instance = new NowWebServiceProvider.DefaultNowWebServiceFactory();
        }

        return instance;
    }

    private static class DefaultNowWebServiceFactory implements NowWebServiceFactory {
        DefaultNowWebServiceFactory() {}

        @Override
        public IWebService createCurrentContextService(PatientContext patientContext, boolean includeNonOriginalFeatures) {
            IWebService webService = new WebService(false);
            Uri.Builder uri = new Uri.Builder();
            String webServiceUrl = null;
            // The URL is looked up in order: the patient's Interconnect URL, then the user's if
            // that is blank, then the app-wide URL when the context gave neither.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    webServiceUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(webServiceUrl) && patientContext.getUser() != null) {
                    webServiceUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isBlank(webServiceUrl)) {
                webServiceUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The suffix goes on the base path, and the endpoint is appended after a slash. With
            // base B and patient index 7, the result is B_2018/7/Now/GetCurrentContext.
            uri.encodedPath(webServiceUrl + "_2018");
            String endpoint = "{PatientIndex}/Now/GetCurrentContext";
            // When the patient does not expose a patient index, the {PatientIndex} placeholder
            // stays in the path as literal text.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                endpoint = endpoint.replace("{PatientIndex}", "" + ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex());
            }

            uri.appendEncodedPath(endpoint);
            webService.setUrl(uri.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Authorization is set only when the context has a user, and it uses that user's
            // MyChart token.
            if (patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }

            // Locale and device headers come from the user, and the website name comes from the
            // organization; each is skipped when its source is null.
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
            // The response is parsed from JSON into NowInfo, with the patient context passed to
            // the processor.
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, NowInfo.class, patientContext));
            // The component API always passes true here.
            webService.putParameter("IncludeNonOriginalFeatures", includeNonOriginalFeatures);
            return webService;
        }

        @Override
        public IWebService createBadgeCountService(String activity, EncounterContext encounterContext, String nowCSN, String nowUCI) {
            IWebService webService = new WebService(false);
            Uri.Builder uri = new Uri.Builder();
            String webServiceUrl = null;
            if (encounterContext != null) {
                if (encounterContext.getEncounter() != null) {
                    webServiceUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(webServiceUrl) && encounterContext.getPatient() != null) {
                    webServiceUrl = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(webServiceUrl) && encounterContext.getUser() != null) {
                    webServiceUrl = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isBlank(webServiceUrl)) {
                webServiceUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            uri.encodedPath(webServiceUrl + "_2019");
            String endpoint = "{PatientIndex}/Now/GetBadgeCount";
            if (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                endpoint = endpoint.replace("{PatientIndex}", "" + ((IPEPatientIndex)encounterContext.getPatient()).getPatientIndex());
            }

            uri.appendEncodedPath(endpoint);
            webService.setUrl(uri.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Like the URL lookup above, encounterContext and its patient may be null. The
            // patient token is preferred, with the user token as fallback. If both are blank,
            // the header still has the "MyChart " prefix.
            if (encounterContext != null) {
                IPEPatient patient = encounterContext.getPatient();
                String token = patient != null ? patient.getToken(TokenType.MyChart) : null;
                if (StringUtils.isBlank(token) && encounterContext.getUser() != null) {
                    token = encounterContext.getUser().getToken(TokenType.MyChart);
                }
                webService.setAuthorization("MyChart " + token);
            }

            if (encounterContext != null && encounterContext.getUser() != null) {
                webService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }

            if (encounterContext != null && encounterContext.getOrganization() != null) {
                webService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed from JSON into BadgeCountResponse, with the encounter context
            // passed to the processor.
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, BadgeCountResponse.class, encounterContext));
            // The activity name and the now encounter CSN and UCI are passed through as request
            // parameters exactly as given, with no checks.
            webService.putParameter("Name", activity);
            webService.putParameter("NowEncounterCSN", nowCSN);
            webService.putParameter("NowEncounterUCI", nowUCI);
            return webService;
        }
    }
}
