/*
 * Lazily creates one shared ArrivalAuditApi whose default builds a JSON POST-style web service
 * that sends arrival events to the visits audit endpoint. The endpoint base comes from the
 * signed-in user's URL, or else the global URL provider. The user's token, locale, device id and
 * website name are added as headers when the user context supplies them.
 */
package epic.mychart.android.library.location.services;

import android.net.Uri;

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

import epic.mychart.android.library.location.models.ArrivalEvent;

public class ArrivalAuditApiProvider {

    /**
     * Created on first use and returned unchanged afterwards.
     */
    private static ArrivalAuditApi getAuditApi;

    public static ArrivalAuditApi getAuditApi() {
        if (getAuditApi == null) {
            getAuditApi = new DefaultArrivalAuditApi();
        }

        return getAuditApi;
    }

    private static class DefaultArrivalAuditApi implements ArrivalAuditApi{

        @Override
        public IWebService createAuditRequest(UserContext userContext, ArrivalEvent[] arrivalEvents) {
            // create the web service instance
            IWebService service = new WebService<AuditArrivalResponse>(true);

            //set the url for the web service
            Uri.Builder urlBuilder = new Uri.Builder();
            // Starts null, so the blank check below always passes and the user's URL is tried
            // first.
            String webServerBaseUrl = null;

            if (userContext != null) {
                if (StringUtils.isBlank(webServerBaseUrl) && userContext.getUser() != null) {
                    webServerBaseUrl = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // Falls back to the global URL when there is no user context, no user, or the user's
            // URL is blank.
            if (StringUtils.isBlank(webServerBaseUrl)) {
                webServerBaseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The suffix joins directly onto the base, and the resource path follows after a
            // slash; for example, base "B" gives "B_2022/visits/AuditArrivalEvent".
            urlBuilder.encodedPath(webServerBaseUrl + "_2022");
            urlBuilder.appendEncodedPath("visits/AuditArrivalEvent");
            service.setUrl(urlBuilder.build().toString());

            // set user agent for the web service
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if (userContext != null && userContext.getUser() != null) {
                // Authorization is set only when a user exists, using that user's token after the
                // fixed scheme word.
                service.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            }

            if (userContext != null) {
                if (userContext.getUser() != null) {
                    service.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                }

                if (userContext.getOrganization() != null) {
                    service.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }



            //set the request processor and response processor of the web service
            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response is parsed as JSON into the empty response class, with the user context
            // passed to the processor.
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, ArrivalAuditApi.AuditArrivalResponse.class, userContext));


            // set the web service parameters
            service.putParameter("ArrivalEvents", arrivalEvents);

            return service;
        }
    }
}
