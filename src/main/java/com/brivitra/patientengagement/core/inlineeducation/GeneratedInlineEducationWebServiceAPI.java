/*
 * Builds request objects that fetch an inline education link as JSON mapped to WebUrl, one from an
 * encounter context and one from a patient context, through a lazily created shared
 * implementation. Each build takes a base URL from the most specific context object that has one,
 * falling back to the app-wide URL provider, then appends a fixed suffix and a path that holds the
 * patient index. It then sets the user agent, authorization, optional headers and JSON processors.
 * The returned service is configured but not sent; the caller runs it.
 */
package com.brivitra.patientengagement.core.inlineeducation;

import android.net.Uri;

import com.brivitra.patientengagement.core.model.WebUrl;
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

/**
 * Builds the web service objects for inline education requests, for an encounter or a patient.
 */

public class GeneratedInlineEducationWebServiceAPI {

    /**
     * Created on the first getInstance call and reused on every later call.
     */
    private static IInlineEducationWebServiceAPI instance = null;

    public static IInlineEducationWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new InlineEducationWebServiceAPIImpl();
        }
        return instance;
    }

    /**
     * Reachable only through getInstance, so callers only ever see it as the interface type.
     */
    private static class InlineEducationWebServiceAPIImpl implements IInlineEducationWebServiceAPI {

        /**
         * Tolerates a null context: each context-based step is skipped, and the base URL then
         * comes from the app-wide provider.
         */
        @Override
        public IWebService getEncounterWebService(EncounterContext context) {


            IWebService service = new WebService<>(false);

            // Generate the URL

            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            // The base URL comes from the encounter, else the patient, else the user; a blank
            // result at any level moves on to the next one.
            if (context != null) {
                if (context.getEncounter() != null) {
                    url = context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(url) && context.getPatient() != null) {
                    url = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(url) && context.getUser() != null) {
                    url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Falls back to the app-wide URL when no context object supplied a non-blank one.
            if (StringUtils.isBlank(url)) {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The suffix goes on whichever base was chosen, before the patient path is added.
            url += "_2016";

            // Setting the whole URL as an already-encoded path keeps its characters unchanged;
            // appendEncodedPath then joins the parts on with a slash separator.
            uriBuilder.encodedPath(url);

            String parts = "{PatientIndex}/Extensibility/GetExtensibleLink";

            // With base B and patient index 7, the final string is
            // B_2016/7/Extensibility/GetExtensibleLink. If the patient does not implement
            // IPEPatientIndex, the {PatientIndex} text stays in the path as written.
            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                // Appending an empty string turns the index into text, whatever its declared type.
                parts = parts.replace("{PatientIndex}", (((IPEPatientIndex) context.getPatient()).getPatientIndex()) + "");
            }
            uriBuilder.appendEncodedPath(parts);
            url = uriBuilder.build().toString();

            service.setUrl(url);

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());


            // Generate the Authorization value
            String authorization = "";

            // Use the patient's MyChart token first
            String bearerToken = null;
            if (context != null && context.getPatient() != null) {
                bearerToken = context.getPatient().getToken(TokenType.MyChart);
            }

            // If it has not been retrieved yet, fallback and retrieve it from the user
            if (StringUtils.isBlank(bearerToken) && context != null && context.getUser() != null) {
                // A null context or patient is tolerated here, as during URL building.
                bearerToken = context.getUser().getToken(TokenType.MyChart);
            }
            authorization += bearerToken;

            service.setAuthorization("MyChart " + authorization);



            // Generate the Headers

            if (context != null && context.getUser() != null) {
                // Locale and device headers come only from the user, and the website name only
                // from the organization; each header is skipped when its source is null.
                service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
            }

            if (context != null && context.getOrganization() != null) {
                service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
            }

            // Create the processors
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response body is parsed as JSON into a WebUrl, and the context is handed to the
            // processor along with it.
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, WebUrl.class, context));

            return service;
        }

        /**
         * Follows the same steps as the encounter builder, minus the encounter level. Unlike that
         * builder, authorization uses only the user's token and is left unset when there is no
         * user.
         */
        @Override
        public IWebService getPatientWebService(PatientContext context) {


            IWebService service = new WebService<>(false);

            // Generate the URL

            Uri.Builder uriBuilder = new Uri.Builder();
            String url = null;
            // The base URL comes from the patient, else the user, else the app-wide provider, with
            // blank values skipped.
            if (context != null) {
                if (context.getPatient() != null) {
                    url = context.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                if (StringUtils.isBlank(url) && context.getUser() != null) {
                    url = context.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if (StringUtils.isBlank(url)) {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            url += "_2016";

            uriBuilder.encodedPath(url);

            String parts = "{PatientIndex}/Extensibility/GetExtensibleLink";

            if (context != null && context.getPatient() instanceof IPEPatientIndex) {
                parts = parts.replace("{PatientIndex}", (((IPEPatientIndex) context.getPatient()).getPatientIndex()) + "");
            }
            uriBuilder.appendEncodedPath(parts);
            url = uriBuilder.build().toString();

            service.setUrl(url);

            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());


            // Generate the Authorization value

            String authorization = "";

            // The scheme word and the token are joined here in a single string before being set.
            if (context != null && context.getUser() != null) {
                authorization += "MyChart " + context.getUser().getToken(TokenType.MyChart);
                service.setAuthorization(authorization);
            }


            // Generate the Headers

            if (context != null) {
                if (context.getUser() != null) {
                    service.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }

                // The organization header is independent of the user check above, so it can be
                // sent without the user headers.
                if (context.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            // Create the processors
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Same JSON-to-WebUrl parsing as the encounter request, with the patient context
            // passed to the processor.
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, WebUrl.class, context));

            return service;
        }
    }
}
