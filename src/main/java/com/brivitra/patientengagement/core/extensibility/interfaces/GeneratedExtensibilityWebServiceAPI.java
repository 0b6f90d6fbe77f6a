/*
 * Builds configured IWebService objects for the two extensible-link endpoints, one addressed by
 * the user and one by a patient, but does not run them. Each builder resolves a base URL from the
 * context, falling back to the build-wide default. It then appends a version suffix and the
 * endpoint path, and sets the user agent, authorization, headers, and JSON request and response
 * processors. A single shared implementation is handed out through getInstance.
 */
package com.brivitra.patientengagement.core.extensibility.interfaces;

import android.net.Uri;

import com.brivitra.patientengagement.core.extensibility.models.GetExtensibleLinkResponse;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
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

public class GeneratedExtensibilityWebServiceAPI {
    /**
     * Both methods accept a null context; they then use only the default URL and set no
     * authorization or headers.
     */
    private static class ExtensibilityWebServiceAPIImpl implements IExtensibilityWebServiceAPI {

        // Endpoint specific APIs
        public ExtensibilityWebServiceAPIImpl() {
        }

        // GetNPPExtensibleLink
        @Override
        public IWebService getServiceForUser(UserContext ctx) {
            //Create blank IService object
            IWebService ws = new WebService(false);

            // Build parameterized url
            Uri.Builder uriBuilder = new Uri.Builder();
            // urlPlaceholderValue is never assigned, so this condition reduces to the context and
            // user null checks.
            String urlEndpoint = null;
            String urlPlaceholderValue = null;
            if (ctx != null && StringUtils.isBlank(urlPlaceholderValue) && ctx.getUser() != null) {
                urlEndpoint = ctx.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(urlEndpoint)) {
                // use build default;
                urlEndpoint = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // The suffix is joined onto the base URL string itself. For example, base E becomes
            // E_2023/Extensibility/GetNPPExtensibleLink.
            uriBuilder.encodedPath(urlEndpoint + "_2023");
            uriBuilder.appendEncodedPath("Extensibility/GetNPPExtensibleLink");

            // The built string only becomes the request URL; nothing is sent here.
            String weburl = uriBuilder.build().toString();

            ws.setUrl(weburl);

            //Set desired attributes on url 
            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Authorization is set only when a user is present: a fixed scheme word, a space, then
            // the user's token.
            String token;
            if (ctx != null && ctx.getUser() != null) {
                token = ctx.getUser().getToken(TokenType.MyChart);
                ws.setAuthorization("MyChart " + token);
            }

            //Set desired headers
            if (ctx != null) {
                // The locale and device ID headers come from the user and the website name header
                // from the organization. Each is added only when its source is not null.
                if (ctx.getUser() != null) {
                    ws.addHeader("X-Epic-Locale", ctx.getUser().getCommandLocaleString());
                    ws.addHeader("X-Epic-DeviceID", ctx.getUser().getDeviceID());
                }
                if (ctx.getOrganization() != null) {
                    ws.addHeader("X-Epic-WebsiteName", ctx.getOrganization().getWebsiteName());
                }

            }

            //Create proper Request Processor and set on IService
            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            //Create proper Response Processor and set on IService
            ws.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON,
                    GetExtensibleLinkResponse.class, ctx));

            return ws;
        }

        // GetExtensibleLink
        @Override
        public IWebService getServiceForPatient(PatientContext ctx) {
            //Create blank IService object
            IWebService ws = new WebService(false);

            // Build parameterized url
            Uri.Builder uriBuilder = new Uri.Builder();
            // Base URL precedence is the patient's URL, then the user's, then the build default. A
            // blank value at any step falls through to the next.
            String urlEndpoint = null;
            if(ctx != null) {
                urlEndpoint = (ctx.getPatient() != null) ? ctx.getPatient().getWebServiceUrl(UrlType.Interconnect) : null;
                if (StringUtils.isBlank(urlEndpoint) && ctx.getUser() != null) {
                    urlEndpoint = ctx.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(urlEndpoint)) {
                // use build default;
                urlEndpoint = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // This endpoint uses the _2016 suffix and puts the patient index as the first path
            // segment.
            uriBuilder.encodedPath(urlEndpoint + "_2016");
            String encodedPath = "{PatientIndex}/Extensibility/GetExtensibleLink";
            {
                // Example: a patient whose index is 3 yields
                // E_2016/3/Extensibility/GetExtensibleLink.
                if ((ctx != null) && (ctx.getPatient() instanceof IPEPatientIndex)) {
                    encodedPath = encodedPath.replace("{PatientIndex}", (((IPEPatientIndex) ctx.getPatient()).getPatientIndex() + ""));
                }
                uriBuilder.appendEncodedPath(encodedPath);
            }

            String weburl = uriBuilder.build().toString();

            ws.setUrl(weburl);

            //Set desired attributes on url 
            ws.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Authorization and headers are set exactly as for the user endpoint.
            String token;
            if (ctx != null && ctx.getUser() != null) {
                token = ctx.getUser().getToken(TokenType.MyChart);
                ws.setAuthorization("MyChart " + token);
            }

            //Set desired headers
            if (ctx != null) {
                if (ctx.getUser() != null) {
                    ws.addHeader("X-Epic-Locale", ctx.getUser().getCommandLocaleString());
                    ws.addHeader("X-Epic-DeviceID", ctx.getUser().getDeviceID());
                }
                if (ctx.getOrganization() != null) {
                    ws.addHeader("X-Epic-WebsiteName", ctx.getOrganization().getWebsiteName());
                }

            }

            //Create proper Request Processor and set on IService
            ws.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));

            //Create proper Response Processor and set on IService
            ws.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON,
                    GetExtensibleLinkResponse.class, ctx));

            return ws;
        }
    }

    private static IExtensibilityWebServiceAPI instance;

    /**
     * Created on the first call and the same instance is returned afterwards.
     */
    public static IExtensibilityWebServiceAPI getInstance() {
        if (instance == null) {
            instance = new ExtensibilityWebServiceAPIImpl();
        }
        return instance;
    }
}
