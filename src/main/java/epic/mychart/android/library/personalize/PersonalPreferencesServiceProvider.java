/*
 * Builds the two JSON web requests used for personal preferences: one that fetches them and one
 * that saves an updated list. getInstance lazily creates a single shared service. Its two methods
 * build a URL from the user's Interconnect base, or the app-wide one, attach the user agent, the
 * MyChart token and the locale, device and website headers from the user context, and set JSON
 * request and response processors. Callers then attach listeners and run the returned IWebService
 * themselves, as PersonalPreferencesServiceHelper does.
 */
package epic.mychart.android.library.personalize;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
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

import java.util.List;

/**
 * Provides the PersonalPreferencesService used to create web service requests.
 */
public class PersonalPreferencesServiceProvider {
    /**
     * Only getInstance assigns this, so once set it is always the default implementation for the
     * rest of the process.
     */
    private static PersonalPreferencesService instance;

    public static PersonalPreferencesService getInstance() {
        if (instance == null) {
            instance = new DefaultPersonalPreferencesService();
        }
        return instance;
    }

    /**
     * Fetch and save share the same URL, header and processor setup; they differ only in the base
     * suffix, endpoint path, response class and the save body parameter.
     */
    private static class DefaultPersonalPreferencesService implements PersonalPreferencesService {
        /**
         * Creates a request to fetch personal preferences from the server.
         * @param userContext userContext to fetch preferences for
         * @return an IWebService for preferences fetch.
         */
        @Override
        public IWebService createGetPreferencesRequest(UserContext userContext) {
            IWebService service = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            String baseIconUrl = null;
            // Prefer the URL the signed-in user carries; a null context, null user or blank URL
            // falls through to the global Interconnect URL below.
            if (userContext != null && StringUtils.isBlank(baseIconUrl)) {
                IPEUser user = userContext.getUser();
                if (user != null) {
                    baseIconUrl = user.getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseIconUrl)) {
                baseIconUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The suffix is appended with no separator, so a base of /abc becomes /abc_2024, and
            // appendEncodedPath then yields /abc_2024/Preferences/GetPersonalPreferences.
            baseIconUrl = baseIconUrl + "_2024";
            builder.encodedPath(baseIconUrl);
            builder.appendEncodedPath("Preferences/GetPersonalPreferences");
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (userContext != null) {
                IPEUser user = userContext.getUser();
                if (user != null) {
                    // Authorization is the word MyChart, a space and the user's MyChart token;
                    // with no user the request goes out without this header.
                    service.setAuthorization("MyChart " + user.getToken(TokenType.MyChart));
                }
            }

            if (userContext != null) {
                IPEUser user = userContext.getUser();
                if (user != null) {
                    // Locale and device headers need a user, and the website header needs an
                    // organization; each is skipped on its own when its source is null.
                    service.addHeader("X-Epic-Locale", user.getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", user.getDeviceID());
                }
                IPEOrganization org = userContext.getOrganization();
                if (org != null) {
                    service.addHeader("X-Epic-WebsiteName", org.getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // fetchPreferences casts the completed result to GetPersonalPreferencesResponse, so
            // the class given here must match that cast.
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetPersonalPreferencesResponse.class, userContext));
            return service;
        }

        /**
         * Creates a request to save preferences to the server
         * @param userContext userContext to save preferences for
         * @param updatedPreferencesList list of preferences to update on the server
         * @return the web service request
         */
        @Override
        public IWebService createSavePreferencesRequest(UserContext userContext, List<UpdatedPreferences> updatedPreferencesList) {
            IWebService service = new WebService<>(false);

            Uri.Builder builder = new Uri.Builder();
            String baseIconUrl = null;
            if (userContext != null && StringUtils.isBlank(baseIconUrl)) {
                IPEUser user = userContext.getUser();
                if (user != null) {
                    baseIconUrl = user.getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(baseIconUrl)) {
                baseIconUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The save endpoint uses the _2019 suffix, not the fetch endpoint's _2024; the rest of
            // the URL is built the same way.
            baseIconUrl = baseIconUrl + "_2019";
            builder.encodedPath(baseIconUrl);
            builder.appendEncodedPath("Preferences/SavePersonalPreferences");
            service.setUrl(builder.build().toString());
            service.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (userContext != null) {
                IPEUser user = userContext.getUser();
                if (user != null) {
                    service.setAuthorization("MyChart " + user.getToken(TokenType.MyChart));
                }
            }

            if (userContext != null) {
                IPEUser user = userContext.getUser();
                if (user != null) {
                    service.addHeader("X-Epic-Locale", user.getCommandLocaleString());
                    service.addHeader("X-Epic-DeviceID", user.getDeviceID());
                }
                IPEOrganization org = userContext.getOrganization();
                if (org != null) {
                    service.addHeader("X-Epic-WebsiteName", org.getWebsiteName());
                }
            }

            service.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // savePreferences casts the result to SavePersonalPreferencesResponse and treats a
            // null result or getSuccess false as failure.
            service.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, SavePersonalPreferencesResponse.class, userContext));

            // The whole list, one entry per person passed to savePreferences, goes under this
            // single key; an empty list is still sent.
            service.putParameter("UpdatedPersonalPreferencesList", updatedPreferencesList);
            return service;
        }
    }
}
