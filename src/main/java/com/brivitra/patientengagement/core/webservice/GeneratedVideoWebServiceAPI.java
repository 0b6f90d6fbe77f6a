/*
 * Builds request objects for three video web service calls through one lazily created shared
 * implementation. Each method resolves a base URL (the user's own interconnect URL, else the
 * app-wide one from UrlProvider), appends a fixed suffix, then joins a patient-index segment and
 * an endpoint name. It then sets the user agent, the authorization and the per-user headers where
 * the context allows, picks JSON request and response processors, and stores the platform and
 * video name as parameters. The request comes back unsent; the caller attaches listeners and calls
 * run().
 */
package com.brivitra.patientengagement.core.webservice;

import android.net.Uri;

import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class GeneratedVideoWebServiceAPI {
    /**
     * Stays null until the first getInstance call, then holds the one implementation that every
     * later call returns.
     */
    private static IVideoWebServiceAPI instance = null;

    public static IVideoWebServiceAPI getInstance() {
        if(instance == null) {
            instance = new VideoWebServiceAPIImpl();
        }
        return instance;
    }

    /**
     * All three methods share the same construction steps and differ only in the endpoint name at
     * the end of the path, so a change to URL, header or processor handling has to be made in all
     * three.
     */
    private static class VideoWebServiceAPIImpl implements IVideoWebServiceAPI {
        /**
         * Returns a request for the GetVideoLink endpoint; nothing is sent here.
         */
        @Override
        public IWebService getVideoLink(UserContext userContext, String video_platform, String video_name) {
            // The response type is fixed to VideoResponse, matching the class given to the
            // response processor below.
            IWebService request = new WebService<VideoResponse>(true);
            Uri.Builder builder = new Uri.Builder();

            String baseUrl = null;
            // baseUrl starts null, so only the userContext checks decide whether the user's own
            // URL is read.
            if (StringUtils.isNullOrEmpty(baseUrl) && userContext != null && userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
            }
            // Falls back to the app-wide URL set on UrlProvider when the user has none or it is
            // empty.
            baseUrl = StringUtils.isNullOrEmpty(baseUrl) ? UrlProvider.getInstance().getUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect) : baseUrl;
            // Every call appends the fixed suffix, so a base of B becomes B_2020 before it is set
            // as the encoded path.
            baseUrl = baseUrl + "_2020";
            builder.encodedPath(baseUrl);

            // The placeholder is replaced below, either with the patient's index or with -1.
            String path = "{PatientIndex}/GetVideoLink";

            // Only a PatientContext whose patient implements IPEPatientIndex supplies a real
            // index; a plain UserContext or a null context leaves the placeholder in place.
            if (userContext != null && userContext instanceof PatientContext) {
                PatientContext patientContext = (PatientContext)userContext;
                if (patientContext.getPatient() instanceof IPEPatientIndex) {
                    // With a patient index of 7 the path becomes 7/GetVideoLink.
                    path = path.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
                }
            }

            // Finish using a default value for { PatientIndex }
            if (path.contains("{PatientIndex}")) {
                // Without a usable patient the path becomes -1/GetVideoLink, so the URL always
                // carries an index segment.
                path = path.replace("{PatientIndex}", "-1");
            }

            // Uri.Builder adds a separator between the base path and this segment and applies no
            // further encoding, since both parts are passed as already encoded.
            builder.appendEncodedPath(path);

            request.setUrl(builder.build().toString());
            // The user agent comes from the shared UserAgentProvider and is set even when there is
            // no user.
            request.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if (userContext != null && userContext.getUser() != null) {
                // The authorization value is a fixed scheme word, a space and the user's token of
                // that token type; with no user, no authorization is set.
                request.setAuthorization("MyChart " + userContext.getUser().getToken(com.brivitra.patientengagement.core.webservice.annotation.TokenType.MyChart));
            }
            // The locale and device ID headers need a user and the website name header needs an
            // organization; each check is separate, so a context with only one of them still gets
            // those headers.
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    request.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    request.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                }
                if (userContext.getOrganization() != null) {
                    request.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }
            // The JSON request processor is what turns the parameters set below into the request
            // body.
            request.setRequestProcessor(WebProcessorProvider.getRequestProcessor(com.brivitra.patientengagement.core.webservice.annotation.RequestFormat.JSON));
            // The user context is passed to the response processor together with the target class
            // VideoResponse.
            request.setResponseProcessor(WebProcessorProvider.createResponseProcessor(com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat.JSON, VideoResponse.class, userContext));
            // Platform and Name are the only parameters, stored under these exact keys.
            request.putParameter("Platform", video_platform);

            request.putParameter("Name", video_name);
            // The caller must still add listeners and call run() for the request to be sent.
            return request;
        }

        /**
         * Same steps as getVideoLink, aimed at the SetVideoHandled endpoint.
         */
        @Override
        public IWebService setVideoHandled(UserContext userContext, String video_platform, String video_name) {
            IWebService request = new WebService<VideoResponse>(true);
            Uri.Builder builder = new Uri.Builder();

            String baseUrl = null;
            if (StringUtils.isNullOrEmpty(baseUrl) && userContext != null && userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
            }
            baseUrl = StringUtils.isNullOrEmpty(baseUrl) ? UrlProvider.getInstance().getUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect) : baseUrl;
            baseUrl = baseUrl + "_2020";
            builder.encodedPath(baseUrl);

            // Only this segment differs from getVideoLink: a patient index of 7 gives
            // 7/SetVideoHandled, and no index gives -1/SetVideoHandled.
            String path = "{PatientIndex}/SetVideoHandled";

            if (userContext != null && userContext instanceof PatientContext) {
                PatientContext patientContext = (PatientContext)userContext;
                if (patientContext.getPatient() instanceof IPEPatientIndex) {
                    path = path.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
                }
            }

            // Finish using a default value for { PatientIndex }
            if (path.contains("{PatientIndex}")) {
                path = path.replace("{PatientIndex}", "-1");
            }

            builder.appendEncodedPath(path);

            request.setUrl(builder.build().toString());
            request.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if (userContext != null && userContext.getUser() != null) {
                request.setAuthorization("MyChart " + userContext.getUser().getToken(com.brivitra.patientengagement.core.webservice.annotation.TokenType.MyChart));
            }
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    request.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    request.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                }
                if (userContext.getOrganization() != null) {
                    request.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }
            request.setRequestProcessor(WebProcessorProvider.getRequestProcessor(com.brivitra.patientengagement.core.webservice.annotation.RequestFormat.JSON));
            // The response is parsed into VideoResponse here as well, the same type the other two
            // calls use.
            request.setResponseProcessor(WebProcessorProvider.createResponseProcessor(com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat.JSON, VideoResponse.class, userContext));
            request.putParameter("Platform", video_platform);

            request.putParameter("Name", video_name);
            return request;
        }

        /**
         * Same steps again, for the LogVideoView endpoint.
         */
        @Override
        public IWebService logVideoView(UserContext userContext, String video_platform, String video_name) {
            IWebService request = new WebService<VideoResponse>(true);
            Uri.Builder builder = new Uri.Builder();

            String baseUrl = null;
            if (StringUtils.isNullOrEmpty(baseUrl) && userContext != null && userContext.getUser() != null) {
                baseUrl = userContext.getUser().getWebServiceUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect);
            }
            baseUrl = StringUtils.isNullOrEmpty(baseUrl) ? UrlProvider.getInstance().getUrl(com.brivitra.patientengagement.core.webservice.annotation.UrlType.Interconnect) : baseUrl;
            baseUrl = baseUrl + "_2020";
            builder.encodedPath(baseUrl);

            // Resolves to 7/LogVideoView for patient index 7, or to -1/LogVideoView without one.
            String path = "{PatientIndex}/LogVideoView";

            if (userContext != null && userContext instanceof PatientContext) {
                PatientContext patientContext = (PatientContext)userContext;
                if (patientContext.getPatient() instanceof IPEPatientIndex) {
                    path = path.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());
                }
            }

            // Finish using a default value for { PatientIndex }
            if (path.contains("{PatientIndex}")) {
                path = path.replace("{PatientIndex}", "-1");
            }

            builder.appendEncodedPath(path);

            request.setUrl(builder.build().toString());
            request.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if (userContext != null && userContext.getUser() != null) {
                request.setAuthorization("MyChart " + userContext.getUser().getToken(com.brivitra.patientengagement.core.webservice.annotation.TokenType.MyChart));
            }
            if (userContext != null) {
                if (userContext.getUser() != null) {
                    request.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    request.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                }
                if (userContext.getOrganization() != null) {
                    request.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }
            request.setRequestProcessor(WebProcessorProvider.getRequestProcessor(com.brivitra.patientengagement.core.webservice.annotation.RequestFormat.JSON));
            request.setResponseProcessor(WebProcessorProvider.createResponseProcessor(com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat.JSON, VideoResponse.class, userContext));
            request.putParameter("Platform", video_platform);

            request.putParameter("Name", video_name);
            return request;
        }
    }
}
