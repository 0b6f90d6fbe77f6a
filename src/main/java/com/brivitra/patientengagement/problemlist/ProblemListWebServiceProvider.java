package com.brivitra.patientengagement.problemlist;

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
import com.brivitra.patientengagement.problemlist.models.EncounterSpecificProblemArray;

/**
 * Handles the creation of the web service needed to retrieve an encounter specific problem list. When retrieving a list, create the service using this class.
 */
public class ProblemListWebServiceProvider {

    /**
     * Created lazily on first request and then reused for the life of the process.
     */
    private static ProblemListWebServiceFactory factory;

    /**
     * Get the factory that creates a web service that can retrieve problem list data.
     * @return The factory that will produce a retrieval problem list web service.
     */
    public static ProblemListWebServiceFactory getWebServiceFactory()
    {
        if(factory == null)
        {
            factory = new DefaultProblemListWebServiceFactory();
        }

        return factory;
    }

    private static class DefaultProblemListWebServiceFactory implements ProblemListWebServiceFactory
    {
        /**
         * Create and initialize the IWebService that will be used to retrieve the problem list for the given EncounterContext.
         *
         * @param encounterContext The EncounterContext for which this problem list is being retrieved.
         * @return IWebService The created IWebService.
         */
        @Override
        public IWebService createWebService(EncounterContext encounterContext) {
            IWebService service = new WebService(false);

            Uri.Builder urlBuilder = new Uri.Builder();

            // Service URL is resolved from most to least specific: encounter, patient, user, then
            // the global Interconnect URL.
            String serviceUrl = null;
            if (encounterContext != null) {
                //First try to grab the web service URL from the encounter since this is an encounter specific problem list
                if (encounterContext.getEncounter() != null) {
                    serviceUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }

                //If we couldn't grab the web service URL from the encounter try to get it from the patient
                if (StringUtils.isBlank(serviceUrl) && encounterContext.getPatient() != null) {
                    serviceUrl = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                //If we still couldn't grab it then try to get it from the user
                if (StringUtils.isBlank(serviceUrl) && encounterContext.getUser() != null) {
                    serviceUrl = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            //If we couldn't grab any version from the encounter, patient, or user grab the generic web service URL as a last resort
            if (StringUtils.isBlank(serviceUrl)) {
                serviceUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            String version = "_2018";
            // The version suffix is appended directly to the base path, e.g. a base ending
            // "/Interconnect" becomes "/Interconnect_2018".
            urlBuilder.encodedPath(serviceUrl + version);

            String methodPath = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProblemList";
            // If the patient has no index the "{PatientIndex}" placeholder is left in the path
            // unchanged.
            if (encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                methodPath = methodPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) encounterContext.getPatient()).getPatientIndex());
            }
            urlBuilder.appendEncodedPath(methodPath);
            service.setUrl(urlBuilder.build().toString());

            UserAgentProvider userAgentProvider = UserAgentProvider.getInstance();
            service.setUserAgent(userAgentProvider.getUserAgent());

            // Like the URL lookup above, the encounter context and its patient may be null.
            String token = encounterContext != null && encounterContext.getPatient() != null ? encounterContext.getPatient().getToken(TokenType.MyChart) : null;
            if (StringUtils.isBlank(token) && encounterContext != null && encounterContext.getUser() != null) {
                //We'll try finding the patient's token from the user in case the patient didn't get updated
                token = encounterContext.getUser().getToken(TokenType.MyChart);
            }

            // A blank token still produces a header, "MyChart " followed by whatever the token
            // holds.
            String authString = String.format("MyChart %s", token);
            service.setAuthorization(authString);

            if (encounterContext != null && encounterContext.getUser() != null) {
                service.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }

            if (encounterContext != null && encounterContext.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed as an EncounterSpecificProblemArray, which the fragment's
            // completion listener casts to.
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, EncounterSpecificProblemArray.class, encounterContext));

            return service;
        }
    }
}
