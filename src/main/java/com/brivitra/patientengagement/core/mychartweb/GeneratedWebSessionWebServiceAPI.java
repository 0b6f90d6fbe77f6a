/*
 * Builds configured but unsent web service requests that fetch a login token or a URL for the web
 * portal. The singleton returned by getInstance is the only implementation, and each of its
 * factory methods follows the same steps. It picks a base URL from the most specific context
 * object that has one, then falls back to the global UrlProvider. It then appends a versioned
 * suffix and an endpoint path, and sets the user agent, authorization, headers, JSON request and
 * response processors, and the named parameters. The caller receives the IWebService and is
 * responsible for running it.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.net.Uri;

import com.brivitra.patientengagement.core.session.EncounterContext;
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

import java.util.List;

public class GeneratedWebSessionWebServiceAPI 
{
    /**
     * Stays null until the first getInstance call.
     */
    private static IWebSessionWebServiceAPI _instance = null;

    /**
     * Creates the implementation on the first call; every later call returns that same object, so
     * it holds no per-request state.
     */
    public static IWebSessionWebServiceAPI getInstance()
    {
        if (_instance == null)
        {
            _instance = new WebSessionWebServiceAPIImpl();
        }

        return _instance;
    }


    private static class WebSessionWebServiceAPIImpl implements IWebSessionWebServiceAPI
    {



        /**
         * Requests a login token for an encounter from the 2015 endpoint and parses the reply as
         * GetLoginTokenResponse. It sends seven parameters, including the external, organization
         * and payer-website flags.
         */
        @Override
        public IWebService createEncounterWebService(EncounterContext context, String mode, List parameters, String access, String websiteName, boolean isExternal, String orgId, Boolean usePayerWebsite)
        {
			IWebService webService = new WebService(false);
            Uri.Builder builder = new Uri.Builder();
			String baseUrl = null;
            // Picks the base URL from the most specific source, first the encounter, then the
            // patient, then the user. A blank result at one level moves on to the next, so an
            // encounter with an empty URL still yields the patient's URL.
            if (context != null)
            {
				if (context.getEncounter() != null)
				{
					baseUrl =  context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
				}

				if (StringUtils.isBlank(baseUrl) && context.getPatient() != null)
				{
					baseUrl =  context.getPatient().getWebServiceUrl(UrlType.Interconnect);
				}

				if (StringUtils.isBlank(baseUrl) && context.getUser() != null)
				{
					baseUrl =  context.getUser().getWebServiceUrl(UrlType.Interconnect);
				}
            }

			// Used when the context is null or no context object supplied a non-blank URL.
			if (StringUtils.isBlank(baseUrl))
            {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // The suffix is joined to the base string with no separator, so a base of "a/b"
            // becomes the path "a/b_2015".
            builder.encodedPath(baseUrl + "_2015");

			// For an indexed patient, the placeholder is replaced with the patient index, so index
			// 3 yields the segment "3/GetMyChartLoginToken".
			if (context != null && (context.getPatient() instanceof IPEPatientIndex))
			{
                builder.appendEncodedPath("{PatientIndex}/GetMyChartLoginToken".replace("{PatientIndex}", "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex()));
			}
			else
			{
                builder.appendEncodedPath("{PatientIndex}/GetMyChartLoginToken");
			}

            // The full URL is fixed here, before the user agent, authorization and headers are
            // attached to the same service object.
            webService.setUrl(builder.build().toString());

			webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            String authorization = "";
                
                // Needs a non-null context, or this throws NullPointerException. The patient
                // token is preferred and the user token is the fallback, also without a patient.
                String patientToken = context.getPatient() != null ? context.getPatient().getToken(TokenType.MyChart) : null;

                if(StringUtils.isBlank(patientToken))
                {
                	if(context.getUser() != null)
                	{
	                    patientToken = context.getUser().getToken(TokenType.MyChart);
                	}
                }

                authorization += patientToken;
			// The header value is the fixed scheme word, a space, and whichever token was chosen
			// above.
			webService.setAuthorization("MyChart " + authorization);

            // The locale and device ID headers come from the user, and the website name header
            // comes from the organization. Each header is added only when its source object is
            // present.
            if(context.getUser() != null)
            {
                                webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());            }

                if(context.getOrganization() != null)
                {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());                }
			
			
            // The request body is written as JSON. The response processor is bound to the response
            // class and to the context, so the reply is parsed into that class.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetLoginTokenResponse.class, context));

			
			// Parameters are stored under fixed names and in a fixed order. The arguments are
			// passed through as given, including nulls and the boxed usePayerWebsite flag.
			webService.putParameter("Mode", mode);
			webService.putParameter("Parameters", parameters);
			webService.putParameter("Access", access);
			webService.putParameter("WebsiteName", websiteName);
			webService.putParameter("IsExternal", isExternal);
			webService.putParameter("OrgID", orgId);
			webService.putParameter("UsePayerWebsite", usePayerWebsite);
			return webService;
        }

        /**
         * Requests a portal URL for a user from the 2018 GetMyChartUrl endpoint and parses the
         * reply as GetMyChartUrlResponse. It takes its base URL only from the user, falling back
         * to the global provider.
         */
        @Override
        public IWebService createUserWebService(UserContext context, String mode, String websiteName, String access, List parameters)
        {
			IWebService webService = new WebService(false);
            Uri.Builder builder = new Uri.Builder();
			String baseUrl = null;
			// baseUrl starts as null, so this test always passes and the user's URL is tried
			// whenever a user is present.
			if (StringUtils.isBlank(baseUrl))
            {
				if (context != null)
				{
					if (context.getUser() != null)
					{
						baseUrl =  context.getUser().getWebServiceUrl(UrlType.Interconnect);
					}

				}
            }

			if (StringUtils.isBlank(baseUrl))
            {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            builder.encodedPath(baseUrl + "_2018");

            builder.appendEncodedPath("GetMyChartUrl");

            webService.setUrl(builder.build().toString());

			webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // Authorization is set only when both the context and its user exist. Otherwise the
            // request carries no authorization header.
            if (context != null)
            {
                if(context.getUser() != null)
                {
                    webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
                }
            }
            
			// Header values are read from the same user and organization objects that supplied the
			// URL and token.
			if(context != null)
            {
				if(context.getUser() != null)
				{
                                        webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());                }

                if(context.getOrganization() != null)
                {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());                }

            }
			
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, context));

			
			webService.putParameter("Mode", mode);
			webService.putParameter("WebsiteName", websiteName);
			webService.putParameter("Access", access);
			webService.putParameter("Parameters", parameters);
			return webService;
        }

        /**
         * Uses the same URL resolution and authorization as createUserWebService. It differs in
         * calling the GetMyChartLoginTokenForNpp endpoint, parsing GetLoginTokenResponse, and
         * sending the seven-parameter set, including IsExternal, OrgID and UsePayerWebsite.
         */
        @Override
        public IWebService createUserWebServiceDetailed(UserContext context, String mode, List parameters, String access, String websiteName, boolean isExternal, String orgId, Boolean usePayerWebsite)
        {
			IWebService webService = new WebService(false);
            Uri.Builder builder = new Uri.Builder();
			String baseUrl = null;
			if (StringUtils.isBlank(baseUrl))
            {
				if (context != null)
				{
					if (context.getUser() != null)
					{
						baseUrl =  context.getUser().getWebServiceUrl(UrlType.Interconnect);
					}

				}
            }

			if (StringUtils.isBlank(baseUrl))
            {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            builder.encodedPath(baseUrl + "_2018");

            builder.appendEncodedPath("GetMyChartLoginTokenForNpp");

            webService.setUrl(builder.build().toString());

			webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if (context != null)
            {
                if(context.getUser() != null)
                {
                    webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
                }
            }
            
			if(context != null)
            {
				if(context.getUser() != null)
				{
                                        webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());                }

                if(context.getOrganization() != null)
                {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());                }

            }
			
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetLoginTokenResponse.class, context));

			
			webService.putParameter("Mode", mode);
			webService.putParameter("Parameters", parameters);
			webService.putParameter("Access", access);
			webService.putParameter("WebsiteName", websiteName);
			webService.putParameter("IsExternal", isExternal);
			webService.putParameter("OrgID", orgId);
			webService.putParameter("UsePayerWebsite", usePayerWebsite);
			return webService;
        }

        /**
         * Requests a portal URL for a patient from the 2018 GetMyChartUrl endpoint. The base URL
         * comes from the patient first, then the user, then the global provider.
         */
        @Override
        public IWebService createPatientWebService(PatientContext context, String mode, String websiteName, String access, List parameters)
        {
			IWebService webService = new WebService(false);
            Uri.Builder builder = new Uri.Builder();
			String baseUrl = null;
			if (context != null)
			{
				if (context.getPatient() != null)
				{
					baseUrl =  context.getPatient().getWebServiceUrl(UrlType.Interconnect);
				}

				if (StringUtils.isBlank(baseUrl) && context.getUser() != null)
				{
					baseUrl =  context.getUser().getWebServiceUrl(UrlType.Interconnect);
				}
			}

			if (StringUtils.isBlank(baseUrl))
            {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            builder.encodedPath(baseUrl + "_2018");
			builder.appendEncodedPath("GetMyChartUrl");

            webService.setUrl(builder.build().toString());

			webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // Only the user's token is used here, even though a patient is available for the URL
            // lookup.
            if (context != null)
            {
                if(context.getUser() != null)
                {
                    webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
                }
            }
            
			if(context != null)
            {
				if(context.getUser() != null)
				{
                                        webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());                }

                if(context.getOrganization() != null)
                {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());                }

            }
			
            // The reply is parsed as GetMyChartUrlResponse, the same type used by the other
            // GetMyChartUrl builders.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, context));

			
			webService.putParameter("Mode", mode);
			webService.putParameter("WebsiteName", websiteName);
			webService.putParameter("Access", access);
			webService.putParameter("Parameters", parameters);
			return webService;
        }

        /**
         * Combines the encounter URL chain and the patient-first token choice of
         * createEncounterWebService with the 2018 GetMyChartUrl endpoint and its four parameters.
         */
        @Override
        public IWebService createEncounterWebServiceSimple(EncounterContext context, String mode, String websiteName, String access, List parameters)
        {
			IWebService webService = new WebService(false);
            Uri.Builder builder = new Uri.Builder();
			String baseUrl = null;
            if (context != null)
            {
				if (context.getEncounter() != null)
				{
					baseUrl =  context.getEncounter().getWebServiceUrl(UrlType.Interconnect);
				}

				if (StringUtils.isBlank(baseUrl) && context.getPatient() != null)
				{
					baseUrl =  context.getPatient().getWebServiceUrl(UrlType.Interconnect);
				}

				if (StringUtils.isBlank(baseUrl) && context.getUser() != null)
				{
					baseUrl =  context.getUser().getWebServiceUrl(UrlType.Interconnect);
				}
            }

			if (StringUtils.isBlank(baseUrl))
            {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            // Only the endpoint differs from the encounter login-token request; the base URL chain
            // above is identical.
            builder.encodedPath(baseUrl + "_2018");
			builder.appendEncodedPath("GetMyChartUrl");

            webService.setUrl(builder.build().toString());

			webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            String authorization = "";
                
                // Needs a non-null context, or this throws NullPointerException. The patient
                // token is preferred and the user token is the fallback, also without a patient.
                String patientToken = context.getPatient() != null ? context.getPatient().getToken(TokenType.MyChart) : null;

                if(StringUtils.isBlank(patientToken))
                {
                	if(context.getUser() != null)
                	{
	                    patientToken = context.getUser().getToken(TokenType.MyChart);
                	}
                }

                authorization += patientToken;
			// When the patient token is blank and a user exists, the user's token is sent instead,
			// for example when the patient has no token of this type.
			webService.setAuthorization("MyChart " + authorization);

            if(context.getUser() != null)
            {
                                webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());            }

                if(context.getOrganization() != null)
                {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());                }
			
			
            // The response type here is GetMyChartUrlResponse, even though the context is an
            // encounter context.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetMyChartUrlResponse.class, context));

			
			webService.putParameter("Mode", mode);
			webService.putParameter("WebsiteName", websiteName);
			webService.putParameter("Access", access);
			webService.putParameter("Parameters", parameters);
			return webService;
        }

        /**
         * Builds the same 2015 login-token URL as createEncounterWebService, with patient-index
         * substitution. It resolves the base URL from the patient, then the user, and authorizes
         * with the user's token only.
         */
        @Override
        public IWebService createPatientWebServiceDetailed(PatientContext context, String mode, List parameters, String access, String websiteName, boolean isExternal, String orgId, Boolean usePayerWebsite)
        {
			IWebService webService = new WebService(false);
            Uri.Builder builder = new Uri.Builder();
			String baseUrl = null;
			if (context != null)
			{
				if (context.getPatient() != null)
				{
					baseUrl =  context.getPatient().getWebServiceUrl(UrlType.Interconnect);
				}

				if (StringUtils.isBlank(baseUrl) && context.getUser() != null)
				{
					baseUrl =  context.getUser().getWebServiceUrl(UrlType.Interconnect);
				}
			}

			if (StringUtils.isBlank(baseUrl))
            {
                baseUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }

            builder.encodedPath(baseUrl + "_2015");

			// The null check comes first, so a missing context falls to the placeholder path
			// instead of dereferencing null.
			if (context != null && (context.getPatient() instanceof IPEPatientIndex))
			{
                builder.appendEncodedPath("{PatientIndex}/GetMyChartLoginToken".replace("{PatientIndex}", "" + ((IPEPatientIndex)context.getPatient()).getPatientIndex()));
			}
			else
			{
                builder.appendEncodedPath("{PatientIndex}/GetMyChartLoginToken");
			}

            webService.setUrl(builder.build().toString());

			webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            if (context != null)
            {
                if(context.getUser() != null)
                {
                    // With a context but no user, no authorization header is set.
                    webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
                }
            }
            
			if(context != null)
            {
				if(context.getUser() != null)
				{
                                        webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());                }

                if(context.getOrganization() != null)
                {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());                }

            }
			
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetLoginTokenResponse.class, context));

			
			webService.putParameter("Mode", mode);
			webService.putParameter("Parameters", parameters);
			webService.putParameter("Access", access);
			webService.putParameter("WebsiteName", websiteName);
			webService.putParameter("IsExternal", isExternal);
			webService.putParameter("OrgID", orgId);
			webService.putParameter("UsePayerWebsite", usePayerWebsite);
			return webService;
        }

   	}
}
