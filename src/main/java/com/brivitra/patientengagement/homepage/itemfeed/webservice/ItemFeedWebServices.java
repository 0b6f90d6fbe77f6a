/*
 * Builds the IWebService objects behind ItemFeedWebService, one method per request type. Each
 * method follows the same steps: choose the host from the session or the UrlProvider default, add
 * a fixed suffix, and append a homepage path. It then sets the user agent, authorization token,
 * locale, device and website-name headers, JSON request and response processors, and any body
 * parameters. getService creates one default implementation on its first call and returns that
 * same instance afterwards. The returned worker is only configured; sending it is left to the
 * caller.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.EmptyResponse;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

public class ItemFeedWebServices {
    /**
     * Shared by all callers once created; null until the first getService call.
     */
    private static ItemFeedWebService service;

    public static ItemFeedWebService getService() {
        if (service == null) {
            service = new DefaultItemFeedWebService();
        }
        return service;
    }

    /**
     * Stateless, so the one cached instance can build requests for any session.
     */
    private static class DefaultItemFeedWebService implements ItemFeedWebService {
        @Override
        public IWebService createActionRequest(UserContext userContext, String actionPath, boolean isExternal, String orgId) {
            IWebService worker = new WebService(true);
            Uri.Builder builder = new Uri.Builder();
            String urlHost = null;
            // Uses the signed-in user's Interconnect URL when a user is present; a blank or
            // missing result falls through to the app-wide default on the next check.
            if (userContext != null && StringUtils.isBlank(urlHost) && userContext.getUser() != null) {
                urlHost = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(urlHost)) {
                urlHost = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // The suffix is joined straight onto the host string, and encodedPath takes it without
            // further encoding.
            String revisedPath = urlHost + "_2019";
            builder.encodedPath(revisedPath);

            // The action is substituted first, and appendEncodedPath does not escape it, so
            // callers must pass actionPath already encoded. For example, actionPath "Dismiss" with
            // patient index 3 gives "homepage/3/Dismiss".
            String finalPath = "homepage/{PatientIndex}/{actionAndQuerystring}".replace("{actionAndQuerystring}", actionPath);

            // Only a PatientContext whose patient implements IPEPatientIndex supplies a real
            // index. A plain UserContext, a null context or a patient without an index leaves the
            // placeholder for the next step.
            if (userContext != null && userContext instanceof PatientContext) {
                if (((PatientContext) userContext).getPatient() instanceof IPEPatientIndex)
                    finalPath = finalPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) ((PatientContext) userContext).getPatient()).getPatientIndex());
            }
            // Fills any remaining placeholder with -1, so the path never keeps the literal token;
            // a plain UserContext yields "homepage/-1/Dismiss".
            finalPath = finalPath.replace("{PatientIndex}", "-1");
            builder.appendEncodedPath(finalPath);

            worker.setUrl(builder.build().toString());
            worker.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The token header is set only when a user exists; without one the request carries no
            // authorization.
            if(userContext != null && userContext.getUser() != null) {
                worker.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            }
            // Locale and device headers need a user, and the website-name header needs an
            // organization; each is skipped on its own when its source is null.
            if(userContext != null) {
                if(userContext.getUser() != null) {
                    worker.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    worker.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                }
                if(userContext.getOrganization() != null) {
                    worker.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }
            // JSON is used in both directions, and the response maps to EmptyResponse.
            worker.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            worker.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, EmptyResponse.class, userContext));
            // Both values go in as request parameters for the JSON request processor, alongside
            // the path built above.
            worker.putParameter("IsExternal", isExternal);
            worker.putParameter("OrgID", orgId);

            return worker;
        }

        /**
         * Same host and header steps as createActionRequest, but the path is fixed and carries no
         * patient index, so the URL does not depend on whether userContext is a PatientContext.
         */
        @Override
        public IWebService createGetItemFeedRequest(UserContext userContext, GetItemFeedRequest request) {
            IWebService worker = new WebService(true);
            Uri.Builder builder = new Uri.Builder();
            String urlHost = null;
            if (userContext != null && StringUtils.isBlank(urlHost) && userContext.getUser() != null) {
                urlHost = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(urlHost)) {
                urlHost = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            String revisedPath = urlHost + "_2019";
            builder.encodedPath(revisedPath);

            String finalPath = "homepage/getmixeditemfeed";

            builder.appendEncodedPath(finalPath);

            worker.setUrl(builder.build().toString());
            worker.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if(userContext != null && userContext.getUser() != null) {
                worker.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            }
            if(userContext != null) {
                if(userContext.getUser() != null) {
                    worker.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    worker.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                }
                if(userContext.getOrganization() != null) {
                    worker.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }
            worker.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The feed is parsed as GetMixedItemFeedResponse, and the caller's GetItemFeedRequest
            // is sent whole under the "Request" key.
            worker.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetMixedItemFeedResponse.class, userContext));
            worker.putParameter("Request", request);

            return worker;
        }

        /**
         * Patient-scoped variant of createActionRequest.
         */
        @Override
        public IWebService createPatientActionRequest(PatientContext patientContext, String actionPath) {
            IWebService worker = new WebService(true);
            Uri.Builder builder = new Uri.Builder();
            String urlHost = null;
            // The host is taken from the patient, then the user, then the app-wide default; each
            // later source is used only when the earlier one gave a blank value.
            if (patientContext != null) {
                if (patientContext.getPatient() != null) {
                    urlHost = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if (StringUtils.isBlank(urlHost) && patientContext.getUser() != null) {
                    urlHost = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }
            if (StringUtils.isBlank(urlHost)) {
                urlHost = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            String revisedPath = urlHost + "_2019";
            builder.encodedPath(revisedPath);

            String finalPath = "homepage/{PatientIndex}/{actionAndQuerystring}".replace("{actionAndQuerystring}", actionPath);
            // There is no -1 fallback here: when the context is null or the patient lacks an
            // index, the placeholder text stays in the path as is.
            if (patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex)
                finalPath = finalPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) patientContext.getPatient()).getPatientIndex());

            builder.appendEncodedPath(finalPath);

            worker.setUrl(builder.build().toString());
            worker.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if(patientContext != null && patientContext.getUser() != null) {
                worker.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }
            if(patientContext != null) {
                if(patientContext.getUser() != null) {
                    worker.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    worker.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if(patientContext.getOrganization() != null) {
                    worker.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }
            worker.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Parsed as RespondToOfferResponse; unlike the other builders, this one adds no body
            // parameters.
            worker.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, RespondToOfferResponse.class, patientContext));

            return worker;
        }

        /**
         * Same flow as createActionRequest, but with the fixed action AuditFeedItemAction, the
         * index falling back to -1 when none is available, and the AuditFeedItemRequest sent under
         * "Request".
         */
        @Override
        public IWebService createAuditFeedItemRequest(UserContext userContext, AuditFeedItemRequest request) {
            IWebService worker = new WebService(true);
            Uri.Builder builder = new Uri.Builder();
            String urlHost = null;
            if (userContext != null && StringUtils.isBlank(urlHost) && userContext.getUser() != null) {
                urlHost = userContext.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(urlHost)) {
                urlHost = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            String revisedPath = urlHost + "_2019";
            builder.encodedPath(revisedPath);

            String finalPath = "homepage/{PatientIndex}/AuditFeedItemAction";

            if (userContext != null && userContext instanceof PatientContext) {
                if (((PatientContext) userContext).getPatient() instanceof IPEPatientIndex)
                    finalPath = finalPath.replace("{PatientIndex}", "" + ((IPEPatientIndex) ((PatientContext) userContext).getPatient()).getPatientIndex());
            }
            finalPath = finalPath.replace("{PatientIndex}", "-1");
            builder.appendEncodedPath(finalPath);


            worker.setUrl(builder.build().toString());
            worker.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if(userContext != null && userContext.getUser() != null) {
                worker.setAuthorization("MyChart " + userContext.getUser().getToken(TokenType.MyChart));
            }
            if(userContext != null) {
                if(userContext.getUser() != null) {
                    worker.addHeader("X-Epic-Locale", userContext.getUser().getCommandLocaleString());
                    worker.addHeader("X-Epic-DeviceID", userContext.getUser().getDeviceID());
                }
                if(userContext.getOrganization() != null) {
                    worker.addHeader("X-Epic-WebsiteName", userContext.getOrganization().getWebsiteName());
                }
            }
            worker.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            worker.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, EmptyResponse.class, userContext));
            worker.putParameter("Request", request);

            return worker;
        }
    }
}
