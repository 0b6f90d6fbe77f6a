/*
 * Builds configured but unsent request objects for the care team endpoints. getWebServiceAPI
 * lazily creates one shared implementation whose methods each follow the same steps: create a
 * WebService, resolve a base Interconnect URL from the context with a fallback to the global
 * UrlProvider, add a version suffix and a ClinicalInfo path, set the user agent, MyChart
 * authorization and Epic headers, attach JSON request and response processors, then put the call's
 * parameters. Encounter requests fall back from the patient token to the user token; patient
 * requests use the user token only. The caller runs the returned IWebService.
 */
package com.brivitra.patientengagement.careteam;

import android.net.Uri;

import com.brivitra.patientengagement.careteam.enums.ProviderCareTeamStatus;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

public class CareTeamWebServices {
    //region Web Service API
    private static ICareTeamWebServiceAPI webServiceAPI;
    /**
     * Creates the default implementation on first call and returns that same instance afterward;
     * the implementation holds no fields, so every call on it builds a fresh request.
     */
    public static ICareTeamWebServiceAPI getWebServiceAPI(){
        if(webServiceAPI == null) {
            webServiceAPI = new DefaultCareTeamWebServiceAPI();
        }
        return webServiceAPI;
    }
    //endregion

    //region Implementation
    private static class DefaultCareTeamWebServiceAPI implements ICareTeamWebServiceAPI {

        /**
         * Builds the 2018 encounter provider list request, whose response is parsed into
         * GetEncounterSpecificProvidersResponse2018 rather than the 2019 shape.
         */
        @Override
        public IWebService getEncounterProviders2018(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, boolean shouldGetRTLSProviders) {
            //region GetEncounterProviders 2018
            IWebService<GetEncounterSpecificProvidersResponse2018> webService = new com.brivitra.patientengagement.core.webservice.WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            // The base URL is taken from the first non-blank source in the order encounter,
            // patient, user; a null context skips all three and goes straight to the global
            // fallback.
            String urlPath = null;
            if(encounterContext != null) {
                if(encounterContext.getEncounter() != null) {
                    urlPath = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                // isBlank is checked before each later source, so an earlier non-blank URL is
                // never overwritten.
                if(StringUtils.isBlank(urlPath) && encounterContext.getPatient() != null) {
                    urlPath = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isBlank(urlPath) && encounterContext.getUser() != null) {
                    urlPath = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            // When no context source gives a URL, the app-wide Interconnect URL from UrlProvider
            // is used.
            if(StringUtils.isBlank(urlPath)){
                urlPath = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The version suffix is glued onto the end of the base path with no separator, so a
            // base B becomes B_2018, and that name selects the endpoint version.
            urlPath = urlPath + "_2018";

            // The whole base string is set as an already encoded path, so it is not escaped again,
            // and the ClinicalInfo segments are appended after it as further path.
            uriBuilder.encodedPath(urlPath);
            // When the patient implements IPEPatientIndex the placeholder is replaced by its
            // index, so index 3 gives 3/ClinicalInfo/GetEncounterSpecificProviders; otherwise the
            // literal {PatientIndex} text stays in the path.
            if(encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviders";
                // Concatenating with an empty string turns the index into text whatever its
                // declared type.
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)encounterContext.getPatient()).getPatientIndex() + "");
            } else {
                urlPath = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviders";
            }
            uriBuilder.appendEncodedPath(urlPath);
            webService.setUrl(uriBuilder.build().toString());

            // The user agent comes from the shared provider, so all care team requests send the
            // same value.
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Like the URL code above, the context and its patient may be null.
            String authToken = encounterContext != null && encounterContext.getPatient() != null ? encounterContext.getPatient().getToken(TokenType.MyChart) : null;
            // The user's token is used only when the patient gives a blank or null one.
            if(StringUtils.isBlank(authToken) && encounterContext != null && encounterContext.getUser() != null) {
                authToken = encounterContext.getUser().getToken(TokenType.MyChart);
            }
            // If neither source gives a token, Java string concatenation makes the header value
            // MyChart null.
            webService.setAuthorization("MyChart " + authToken);

            // Locale and device ID headers are added only when the context has a user, and the
            // website name only when it has an organization; otherwise those headers are simply
            // not sent.
            if(encounterContext != null && encounterContext.getUser() != null) {
                webService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }
            if(encounterContext != null && encounterContext.getOrganization() != null) {
                webService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            // The request processor serializes the parameters as JSON, and the response processor
            // parses the reply into the given response class using the context.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetEncounterSpecificProvidersResponse2018.class, encounterContext));
            // Parameter keys are sent exactly as written here, and the RTLS flag is put as a
            // boolean rather than as text.
            webService.putParameter("NowEncounterCSN", nowEncounterCSN);
            webService.putParameter("NowEncounterUCI", nowEncounterUCI);
            webService.putParameter("ShouldGetRTLSProviders", shouldGetRTLSProviders);
            // The request is returned unsent; nothing in this method performs network work.
            return webService;
            //endregion
        }

        /**
         * Same steps as the 2018 list request except for the _2019 suffix and the response class.
         */
        @Override
        public IWebService getEncounterProviders2019(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, boolean shouldGetRTLSProviders) {
            //region GetEncounterProviders 2019
            IWebService<GetEncounterSpecificProvidersResponse> webService = new com.brivitra.patientengagement.core.webservice.WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            String urlPath = null;
            if(encounterContext != null) {
                if(encounterContext.getEncounter() != null) {
                    urlPath = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isBlank(urlPath) && encounterContext.getPatient() != null) {
                    urlPath = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isBlank(urlPath) && encounterContext.getUser() != null) {
                    urlPath = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isBlank(urlPath)){
                urlPath = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The _2019 suffix selects the newer endpoint version on the same base path.
            urlPath = urlPath + "_2019";

            uriBuilder.encodedPath(urlPath);
            if(encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviders";
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)encounterContext.getPatient()).getPatientIndex() + "");
            } else {
                urlPath = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviders";
            }
            uriBuilder.appendEncodedPath(urlPath);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Same rule as the 2018 variant: the context and patient may be null.
            String authToken = encounterContext != null && encounterContext.getPatient() != null ? encounterContext.getPatient().getToken(TokenType.MyChart) : null;
            if(StringUtils.isBlank(authToken) && encounterContext != null && encounterContext.getUser() != null) {
                authToken = encounterContext.getUser().getToken(TokenType.MyChart);
            }
            webService.setAuthorization("MyChart " + authToken);

            if(encounterContext != null && encounterContext.getUser() != null) {
                webService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }
            if(encounterContext != null && encounterContext.getOrganization() != null) {
                webService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // The 2019 reply is parsed into GetEncounterSpecificProvidersResponse, whose providers
            // use EncounterSpecificListableProvider instead of the 2018 model.
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetEncounterSpecificProvidersResponse.class, encounterContext));
            webService.putParameter("NowEncounterCSN", nowEncounterCSN);
            webService.putParameter("NowEncounterUCI", nowEncounterUCI);
            webService.putParameter("ShouldGetRTLSProviders", shouldGetRTLSProviders);
            return webService;
            //endregion
        }

        /**
         * Builds the 2018 request for one provider's bio within an encounter; it takes a provider
         * ID where the list requests take the RTLS flag.
         */
        @Override
        public IWebService getEncounterProviderBioDetails2018(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String providerID) {
            //region GetEncounterSpecificProviderBioDetails 2018
            IWebService<GetEncounterSpecificProviderBioResponse> webService = new com.brivitra.patientengagement.core.webservice.WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            String urlPath = null;
            if(encounterContext != null) {
                if(encounterContext.getEncounter() != null) {
                    urlPath = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isBlank(urlPath) && encounterContext.getPatient() != null) {
                    urlPath = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isBlank(urlPath) && encounterContext.getUser() != null) {
                    urlPath = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isBlank(urlPath)){
                urlPath = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // Version suffix for the bio endpoint; with base B the final path reads B_2018
            // followed by the index segment and
            // ClinicalInfo/GetEncounterSpecificProviderBioDetails.
            urlPath = urlPath + "_2018";

            uriBuilder.encodedPath(urlPath);
            if(encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviderBioDetails";
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)encounterContext.getPatient()).getPatientIndex() + "");
            } else {
                urlPath = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviderBioDetails";
            }
            uriBuilder.appendEncodedPath(urlPath);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The context and patient may be null, as in the list requests.
            String authToken = encounterContext != null && encounterContext.getPatient() != null ? encounterContext.getPatient().getToken(TokenType.MyChart) : null;
            if(StringUtils.isBlank(authToken) && encounterContext != null && encounterContext.getUser() != null) {
                authToken = encounterContext.getUser().getToken(TokenType.MyChart);
            }
            webService.setAuthorization("MyChart " + authToken);

            if(encounterContext != null && encounterContext.getUser() != null) {
                webService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }
            if(encounterContext != null && encounterContext.getOrganization() != null) {
                webService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            // Both bio versions parse into the same GetEncounterSpecificProviderBioResponse class,
            // so callers handle one shape whichever version they call.
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetEncounterSpecificProviderBioResponse.class, encounterContext));
            webService.putParameter("NowEncounterCSN", nowEncounterCSN);
            webService.putParameter("NowEncounterUCI", nowEncounterUCI);
            // The provider ID picks which provider's details are returned for the encounter named
            // by the CSN and UCI.
            webService.putParameter("ProviderID", providerID);
            return webService;
            //endregion
        }

        /**
         * Identical to the 2018 bio request apart from the _2019 suffix.
         */
        @Override
        public IWebService getEncounterProviderBioDetails2019(EncounterContext encounterContext, String nowEncounterCSN, String nowEncounterUCI, String providerID) {
            //region GetEncounterSpecificProviderBioDetails 2019
            IWebService<GetEncounterSpecificProviderBioResponse> webService = new com.brivitra.patientengagement.core.webservice.WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            String urlPath = null;
            if(encounterContext != null) {
                if(encounterContext.getEncounter() != null) {
                    urlPath = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isBlank(urlPath) && encounterContext.getPatient() != null) {
                    urlPath = encounterContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isBlank(urlPath) && encounterContext.getUser() != null) {
                    urlPath = encounterContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isBlank(urlPath)){
                urlPath = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // Only this suffix separates the 2019 bio request from the 2018 one.
            urlPath = urlPath + "_2019";

            uriBuilder.encodedPath(urlPath);
            if(encounterContext != null && encounterContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviderBioDetails";
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)encounterContext.getPatient()).getPatientIndex() + "");
            } else {
                urlPath = "{PatientIndex}/ClinicalInfo/GetEncounterSpecificProviderBioDetails";
            }
            uriBuilder.appendEncodedPath(urlPath);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // The context and patient may be null, like the other encounter requests.
            String authToken = encounterContext != null && encounterContext.getPatient() != null ? encounterContext.getPatient().getToken(TokenType.MyChart) : null;
            if(StringUtils.isBlank(authToken) && encounterContext != null && encounterContext.getUser() != null) {
                authToken = encounterContext.getUser().getToken(TokenType.MyChart);
            }
            webService.setAuthorization("MyChart " + authToken);

            if(encounterContext != null && encounterContext.getUser() != null) {
                webService.addHeader("X-Epic-Locale", encounterContext.getUser().getCommandLocaleString());
                webService.addHeader("X-Epic-DeviceID", encounterContext.getUser().getDeviceID());
            }
            if(encounterContext != null && encounterContext.getOrganization() != null) {
                webService.addHeader("X-Epic-WebsiteName", encounterContext.getOrganization().getWebsiteName());
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetEncounterSpecificProviderBioResponse.class, encounterContext));
            webService.putParameter("NowEncounterCSN", nowEncounterCSN);
            webService.putParameter("NowEncounterUCI", nowEncounterUCI);
            webService.putParameter("ProviderID", providerID);
            return webService;
            //endregion
        }


        /**
         * Builds the outpatient provider list request for a patient context; there is no
         * encounter, so the URL chain starts at the patient, then the user, then the global
         * provider.
         */
        @Override
        public IWebService getOutpatientProviders(PatientContext patientContext, String[] sources, String[] actions, boolean showExternal, boolean isPrimaryStandalone) {
            //region GetOutpatientProviders
            IWebService<GetOutpatientProvidersResponse> webService = new com.brivitra.patientengagement.core.webservice.WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            String urlPath = null;
            if(patientContext != null) {
                if(patientContext.getPatient() != null) {
                    urlPath = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isBlank(urlPath) && patientContext.getUser() != null) {
                    urlPath = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isBlank(urlPath)){
                urlPath = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // This endpoint uses the _2016 version suffix and the GetProviders path.
            urlPath = urlPath + "_2016";

            uriBuilder.encodedPath(urlPath);
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = "{PatientIndex}/ClinicalInfo/GetProviders";
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex() + "");
            } else {
                urlPath = "{PatientIndex}/ClinicalInfo/GetProviders";
            }
            uriBuilder.appendEncodedPath(urlPath);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // Authorization comes only from the user's token, with no patient fallback; with no
            // user, no Authorization header is set at all.
            if(patientContext != null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }

            // The headers are guarded the same way as the authorization, so a null context sends
            // only the user agent.
            if(patientContext != null) {
                if(patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if(patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetOutpatientProvidersResponse.class, patientContext));
            // Sources and Actions are put as string arrays, and showExternal and
            // isPrimaryStandalone are sent with the lower-case keys exactly as written here.
            webService.putParameter("Sources", sources);
            webService.putParameter("Actions", actions);
            webService.putParameter("showExternal", showExternal);
            webService.putParameter("isPrimaryStandalone", isPrimaryStandalone);
            return webService;
            //endregion
        }

        /**
         * Builds the request that sets one provider's care team status for the patient; its reply
         * is parsed into UpdateProviderCareTeamStatusResponse.
         */
        @Override
        public IWebService updateProviderCareTeamStatus(PatientContext patientContext, String providerID, ProviderCareTeamStatus providerCareTeamStatus) {
            //region UpdateProviderCareTeamStatus
            IWebService<UpdateProviderCareTeamStatusResponse> webService = new com.brivitra.patientengagement.core.webservice.WebService<>(false);
            Uri.Builder uriBuilder = new Uri.Builder();

            String urlPath = null;
            if(patientContext != null) {
                if(patientContext.getPatient() != null) {
                    urlPath = patientContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
                }
                if(StringUtils.isBlank(urlPath) && patientContext.getUser() != null) {
                    urlPath = patientContext.getUser().getWebServiceUrl(UrlType.Interconnect);
                }
            }

            if(StringUtils.isBlank(urlPath)){
                urlPath = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The status update uses the _2020 suffix, the newest version among these requests.
            urlPath = urlPath + "_2020";

            uriBuilder.encodedPath(urlPath);
            if(patientContext != null && patientContext.getPatient() instanceof IPEPatientIndex) {
                urlPath = "{PatientIndex}/ClinicalInfo/UpdateProviderCareTeamStatus";
                urlPath = urlPath.replace("{PatientIndex}", ((IPEPatientIndex)patientContext.getPatient()).getPatientIndex() + "");
            } else {
                urlPath = "{PatientIndex}/ClinicalInfo/UpdateProviderCareTeamStatus";
            }
            uriBuilder.appendEncodedPath(urlPath);
            webService.setUrl(uriBuilder.build().toString());

            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // As with the outpatient list, the token comes from the user only, and the header is
            // left off when there is no user.
            if(patientContext!= null && patientContext.getUser() != null) {
                webService.setAuthorization("MyChart " + patientContext.getUser().getToken(TokenType.MyChart));
            }

            if(patientContext != null) {
                if(patientContext.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", patientContext.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", patientContext.getUser().getDeviceID());
                }
                if(patientContext.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", patientContext.getOrganization().getWebsiteName());
                }
            }


            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, UpdateProviderCareTeamStatusResponse.class, patientContext));
            webService.putParameter("ProviderID", providerID);
            // The enum value itself is handed to the JSON request processor, which decides how it
            // is written.
            webService.putParameter("ProviderCareTeamStatus", providerCareTeamStatus);
            return webService;
            //endregion
        }
    }
}
