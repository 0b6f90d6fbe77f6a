/*
 * Builds the JSON web service call that asks for the community update status, and hands it out
 * through a replaceable static factory. The default factory chooses a base URL, in order from the
 * patient, then the user, then the global provider. It then adds a version suffix and the method
 * segment, and sets the user agent and the auth token. It also adds locale, device and website
 * headers when the context holds those objects, selects JSON processors that decode
 * GetCommunityUpdateStatusResponse, and puts the IDs and last update ID in as parameters.
 * CommunityStatusManager takes the result and sets its listeners before running it.
 */
package epic.mychart.android.library.community;

import android.net.Uri;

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

import java.util.List;

/**
 * A way for programs to communicate with the Community methods in webservices.
 * <p>
 * By default it uses a DefaultCommunityWebServiceFactory.
 */
public class CommunityWebServiceProvider {
    /**
     * Static, so every caller shares the same factory; it stays null until getFactory first runs.
     */
    private static CommunityWebServiceFactory factory;

    /**
     * Gets the currently set CommunityWebServiceFactory.  If none is set, a default factory will be made.
     * @return The CommunityWebServiceFactory
     */
    public static CommunityWebServiceFactory getFactory() {
        // Lazily builds the default factory on the first call and reuses it afterwards.
        if (factory == null) {
            factory = new CommunityWebServiceProvider.DefaultCommunityWebServiceFactory();
        }
        return factory;
    }

    /**
     * Every call builds a new, unstarted web service; the caller adds its listeners and runs it.
     */
    private static class DefaultCommunityWebServiceFactory implements CommunityWebServiceFactory {
        /**
         * Creates a default getCommunityUpdateStatus request.  Takes the list of dxoIds, which are used to get update status.
         * @return The request
         */
        @Override
        public IWebService createRequest(PatientContext patientContext, List<String> dxoIds, String lastUpdateId) {

            // The generic type is left to be inferred.
            IWebService webService = new WebService<>(false);

            // *************************** URL ****************************************
            Uri.Builder builderEncodedPath = new Uri.Builder();
            // Both candidates start as null, so a null context, or one with no patient and no
            // user, falls through to the global URL below.
            String patientUrl = null;
            String accountUrl = null;
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    patientUrl = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }

                // The user's URL is looked up only when the patient gives no non-blank URL.
                if (StringUtils.isBlank(patientUrl) && patientContext.getUser() != null) {
                    accountUrl = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            String url = "";
            // Precedence is patient URL, then user URL, then the global URL, skipping any value
            // that is blank.
            if (!StringUtils.isBlank(patientUrl)) {
                url = patientUrl;
            } else if (!StringUtils.isBlank(accountUrl)) {
                url = accountUrl;
            } else {
                url = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The suffix is glued straight onto the base text with no separator, so a base of
            // "abc" becomes "abc_2019".
            url += "_2019";

            // The base is used as an already encoded path; appendEncodedPath then adds a slash and
            // the method name, so "abc_2019" becomes "abc_2019/getCommunityUpdateStatus".
            builderEncodedPath.encodedPath(url);
            builderEncodedPath.appendEncodedPath("getCommunityUpdateStatus");
            webService.setUrl(builderEncodedPath.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // auth
            if (patientContext != null && patientContext.getUser() != null) {
                // The header is set only when a user exists; without one the request goes out with
                // no Authorization value.
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }

            // headers
            if (patientContext != null) {
                if (patientContext.getUser() != null) {
                    // The locale and device headers depend on the user, and the website header on
                    // the organization, so each group is added only when its object exists.
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }

                if (patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }


            // formats
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The response processor is tied to GetCommunityUpdateStatusResponse, which is why
            // CommunityStatusManager can cast the completed response to that type.
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(
                    ResponseFormat.JSON, GetCommunityUpdateStatusResponse.class, patientContext));

            // The IDs go out under DxoIds, and lastUpdateId goes out under the key "Feature".
            webService.putParameter("DxoIds", dxoIds);
            webService.putParameter("Feature", lastUpdateId);

            return webService;
        }
    }
}
