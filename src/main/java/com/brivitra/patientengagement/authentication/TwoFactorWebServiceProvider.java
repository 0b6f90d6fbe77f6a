/*
 * Builds two-factor authentication web service requests without sending them. Each factory method
 * creates a fresh WebService and points it at a URL derived from the user's web service URL or a
 * global fallback. It adds authorization and context headers when a user or organization is
 * present, sets JSON request and response processors, and stores the call's arguments as named
 * body parameters. The builders share no state, so they may be called in any order and each result
 * is independent. getInstance lazily creates one DefaultTwoFactorWebServiceApi and returns it on
 * later calls, so callers reach the builders only through the TwoFactorWebServiceApi interface.
 */
package com.brivitra.patientengagement.authentication;

import android.net.Uri;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.AuthenticateTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.DeliverTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.GetRestrictedAccessTokenResponse;
import com.brivitra.patientengagement.authentication.models.RemoveRestrictedAccessTokensResponse;
import com.brivitra.patientengagement.authentication.models.TrustedDevice;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.models.UpdateTwoFactorOptInStatusResponse;
import com.brivitra.patientengagement.authentication.models.VerifyTwoFactorContactInfoResponse;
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

/**
 * Exposes the shared implementation through static members only, so callers never need an instance
 * of this outer class.
 */
public class TwoFactorWebServiceProvider {
    /**
     * Every method repeats one skeleton: resolve the base URL, add a fixed suffix and endpoint
     * path, and set the user agent, authorization and headers. It then attaches the JSON
     * processors and parameters. A change to that skeleton, such as a new header, has to be
     * repeated in each method separately.
     */
    private static class DefaultTwoFactorWebServiceApi implements TwoFactorWebServiceApi {

        /**
         * Builds the contact verification request under the _2019 suffix. Email, phone and
         * password are stored exactly as given, with no validation before they go into the body.
         */
        @Override
        public IWebService<VerifyTwoFactorContactInfoResponse> createVerifyContactInfoRequest(UserContext context, String email, String phone, String password, boolean isForEnrollment) {
            // A new WebService is created on every call, so the requests returned never share URL,
            // headers or parameters.
            WebService<VerifyTwoFactorContactInfoResponse> webService = new WebService<>(false);
            Uri.Builder url = new Uri.Builder();
            String baseWebServiceUrl = null;
            // The user's own web service URL is used when both context and user exist. Otherwise,
            // or when that URL is blank, the next step falls back to the UrlProvider's global URL,
            // so even a null context still yields a URL.
            if (context != null && StringUtils.isBlank(baseWebServiceUrl) && context.getUser() != null) {
                baseWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseWebServiceUrl)) {
                baseWebServiceUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            // The whole base string is set as an already encoded path, so it is not escaped again.
            // appendEncodedPath then adds a slash and the endpoint: for example, a base of B
            // becomes B_2019/TwoFactorAuthentication/VerifyContactInfo.
            url.encodedPath(baseWebServiceUrl + "_2019");
            url.appendEncodedPath("TwoFactorAuthentication/VerifyContactInfo");
            // The builder has only a path set, so its string form is that path text, which serves
            // as the full request URL here.
            webService.setUrl(url.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            // Authorization is set only when a user exists, as the fixed prefix, a space and the
            // user's token. A null context or user sends the request with no authorization value.
            if (context != null && context.getUser() != null) {
                webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            }
            // The locale and device ID headers need a user, and the website name header needs an
            // organization. Each group is added independently, so a context with an organization
            // but no user still sends the website name.
            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            // The JSON request processor serializes the parameters put below. The response
            // processor is created per call for the given response class and also receives the
            // context, which may be null here.
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, VerifyTwoFactorContactInfoResponse.class, context));
            // Parameters are stored under fixed keys that become the JSON body fields.
            webService.putParameter("Email", email);
            webService.putParameter("Phone", phone);
            webService.putParameter("Password", password);
            webService.putParameter("IsForEnrollment", isForEnrollment);
            return webService;
        }

        /**
         * Builds the legacy code check under the _2015 suffix with the lowercase
         * auth/twofactor/validatecode path. Unlike createValidateCodeRequest, it sends only Code,
         * TrustThisDevice and Device.
         */
        @Override
        public IWebService<AuthenticateTwoFactorCodeResponse> createLegacyValidateCodeRequest(UserContext context, String code, boolean trustDevice, TrustedDevice device) {
            WebService<AuthenticateTwoFactorCodeResponse> webService = new WebService<>(false);
            Uri.Builder url = new Uri.Builder();
            String baseWebServiceUrl = null;
            if (context != null && StringUtils.isBlank(baseWebServiceUrl) && context.getUser() != null) {
                baseWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseWebServiceUrl)) {
                baseWebServiceUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            url.encodedPath(baseWebServiceUrl + "_2015");
            url.appendEncodedPath("auth/twofactor/validatecode");
            webService.setUrl(url.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (context != null && context.getUser() != null) {
                webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            }
            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, AuthenticateTwoFactorCodeResponse.class, context));
            // The trustDevice flag goes out under the key TrustThisDevice. The device object is
            // passed whole for the JSON request processor to serialize.
            webService.putParameter("Code", code);
            webService.putParameter("TrustThisDevice", trustDevice);
            webService.putParameter("Device", device);
            return webService;
        }

        /**
         * Builds the code check under the _2019 suffix. isTOTP and isForReauthentication are sent
         * as IsTOTP and IsForReauthentication, while the headers and authorization follow the same
         * rules as the other builders.
         */
        @Override
        public IWebService<AuthenticateTwoFactorCodeResponse> createValidateCodeRequest(UserContext context, String code, boolean isTOTP, boolean isForReauthentication, boolean trustDevice, TrustedDevice device) {
            WebService<AuthenticateTwoFactorCodeResponse> webService = new WebService<>(false);
            Uri.Builder url = new Uri.Builder();
            String baseWebServiceUrl = null;
            if (context != null && StringUtils.isBlank(baseWebServiceUrl) && context.getUser() != null) {
                baseWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseWebServiceUrl)) {
                baseWebServiceUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            url.encodedPath(baseWebServiceUrl + "_2019");
            url.appendEncodedPath("TwoFactorAuthentication/ValidateCode");
            webService.setUrl(url.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (context != null && context.getUser() != null) {
                webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            }
            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, AuthenticateTwoFactorCodeResponse.class, context));
            // The code is stored as given, with no trimming or format check here.
            webService.putParameter("Code", code);
            webService.putParameter("IsTOTP", isTOTP);
            webService.putParameter("IsForReauthentication", isForReauthentication);
            webService.putParameter("TrustThisDevice", trustDevice);
            webService.putParameter("Device", device);
            return webService;
        }

        /**
         * Builds the code delivery request under the _2019 suffix. The interface calls the fourth
         * argument useLastContactInformation; it arrives here as useLastDeliveryMethod and is sent
         * under ResendCode.
         */
        @Override
        public IWebService<DeliverTwoFactorCodeResponse> createSendCodeRequest(
                UserContext context,
                TwoFactorDeliveryMethod method,
                String appId,
                boolean useLastDeliveryMethod,
                TwoFactorWorkflow workflow
        ) {
            WebService<DeliverTwoFactorCodeResponse> webService = new WebService<>(false);
            Uri.Builder url = new Uri.Builder();
            String baseWebServiceUrl = null;
            if (context != null && StringUtils.isBlank(baseWebServiceUrl) && context.getUser() != null) {
                baseWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseWebServiceUrl)) {
                baseWebServiceUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            url.encodedPath(baseWebServiceUrl + "_2019");
            url.appendEncodedPath("TwoFactorAuthentication/SendCode");
            webService.setUrl(url.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (context != null && context.getUser() != null) {
                webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            }
            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, DeliverTwoFactorCodeResponse.class, context));
            // The delivery method enum is sent under the key Destination, left for the JSON
            // request processor to serialize.
            webService.putParameter("Destination", method);
            webService.putParameter("AppID", appId);
            webService.putParameter("ResendCode", useLastDeliveryMethod);
            // workflow is stored without any check here.
            webService.putParameter("Workflow", workflow);
            return webService;
        }

        /**
         * Builds the restricted access token request under the _2020 suffix with path
         * auth/getRestrictedAccessToken. Arguments bind by position, so the value the interface
         * names uiqueDeviceID is sent as DeviceName, and the one it names mobileServerID is sent
         * as AppId.
         */
        @Override
        public IWebService<GetRestrictedAccessTokenResponse> createGetRestrictedAccessTokenRequest(UserContext context, String deviceName, int authorizedTokenType, String appId) {
            WebService<GetRestrictedAccessTokenResponse> webService = new WebService<>(false);
            Uri.Builder url = new Uri.Builder();
            String baseWebServiceUrl = null;
            if (context != null && StringUtils.isBlank(baseWebServiceUrl) && context.getUser() != null) {
                baseWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseWebServiceUrl)) {
                baseWebServiceUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            url.encodedPath(baseWebServiceUrl + "_2020");
            url.appendEncodedPath("auth/getRestrictedAccessToken");
            webService.setUrl(url.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (context != null && context.getUser() != null) {
                webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            }
            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, GetRestrictedAccessTokenResponse.class, context));
            webService.putParameter("DeviceName", deviceName);
            // authorizedTokenType is sent unchanged as a number under TokenType.
            webService.putParameter("TokenType", authorizedTokenType);
            webService.putParameter("AppId", appId);
            return webService;
        }

        /**
         * Builds the legacy delivery request under the _2015 suffix with path
         * auth/twofactor/sendcode. It has no Workflow parameter. Its DeviceID body parameter comes
         * from the deviceID argument, separate from the DeviceID header taken from the user.
         */
        @Override
        public IWebService<DeliverTwoFactorCodeResponse> createLegacySendCodeRequest(UserContext context, TwoFactorDeliveryMethod method, String appID, String deviceID, boolean useLastDeliveryMethod) {
            WebService<DeliverTwoFactorCodeResponse> webService = new WebService<>(false);
            Uri.Builder url = new Uri.Builder();
            String baseWebServiceUrl = null;
            if (context != null && StringUtils.isBlank(baseWebServiceUrl) && context.getUser() != null) {
                baseWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseWebServiceUrl)) {
                baseWebServiceUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            url.encodedPath(baseWebServiceUrl + "_2015");
            url.appendEncodedPath("auth/twofactor/sendcode");
            webService.setUrl(url.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (context != null && context.getUser() != null) {
                webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            }
            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, DeliverTwoFactorCodeResponse.class, context));
            webService.putParameter("Destination", method);
            webService.putParameter("AppID", appID);
            webService.putParameter("DeviceID", deviceID);
            webService.putParameter("ResendCode", useLastDeliveryMethod);
            return webService;
        }

        /**
         * Builds the opt-in update under the _2019 suffix. Its only inputs are the context's URL,
         * token, locale, device ID and organization, and it adds no body parameters.
         */
        @Override
        public IWebService<UpdateTwoFactorOptInStatusResponse> createUpdateOptInStatusRequest(UserContext context) {
            WebService<UpdateTwoFactorOptInStatusResponse> webService = new WebService<>(false);
            Uri.Builder url = new Uri.Builder();
            String baseWebServiceUrl = null;
            if (context != null && StringUtils.isBlank(baseWebServiceUrl) && context.getUser() != null) {
                baseWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseWebServiceUrl)) {
                baseWebServiceUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            url.encodedPath(baseWebServiceUrl + "_2019");
            url.appendEncodedPath("TwoFactorAuthentication/UpdateOptInStatus");
            webService.setUrl(url.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (context != null && context.getUser() != null) {
                webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            }
            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, UpdateTwoFactorOptInStatusResponse.class, context));
            return webService;
        }

        /**
         * Builds the token removal request under the _2020 suffix, with a patient index as the
         * first segment before auth/removeRestrictedAccessTokens.
         */
        @Override
        public IWebService<RemoveRestrictedAccessTokensResponse> createRemoveRestrictedAccessTokensRequest(UserContext context, String deviceId, List tokens, int authorizedTokenType) {
            WebService<RemoveRestrictedAccessTokensResponse> webService = new WebService<>(false);
            Uri.Builder url = new Uri.Builder();
            String baseWebServiceUrl = null;
            if (context != null && StringUtils.isBlank(baseWebServiceUrl) && context.getUser() != null) {
                baseWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseWebServiceUrl)) {
                baseWebServiceUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            url.encodedPath(baseWebServiceUrl + "_2020");
            // {PatientIndex} is a placeholder that must not reach the URL; the two replacements
            // below make sure it is always substituted before appending.
            String path = "{PatientIndex}/auth/removeRestrictedAccessTokens";

            // Only a PatientContext whose patient implements IPEPatientIndex supplies a real
            // index. For example, an index of 3 gives 3/auth/removeRestrictedAccessTokens after
            // the base and suffix.
            if (context != null && context instanceof PatientContext) {
                PatientContext patientContext = (PatientContext) context;

                if (patientContext.getPatient() instanceof IPEPatientIndex) {
                    path = path.replace("{PatientIndex}", String.valueOf(((IPEPatientIndex) patientContext.getPatient()).getPatientIndex()));
                }
            }

            // This is the fallback for a plain UserContext, or for a patient without an index, and
            // it turns the placeholder into -1. When the branch above already replaced it, this
            // call finds nothing to match and leaves the path unchanged.
            path = path.replace("{PatientIndex}", "-1");
            url.appendEncodedPath(path);
            webService.setUrl(url.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());

            // Authorization and headers come from the user and organization exactly as in the
            // other builders, whether or not a patient index was found.
            if (context != null && context.getUser() != null) {
                webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            }

            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }

                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }

            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, RemoveRestrictedAccessTokensResponse.class, context));

            webService.putParameter("DeviceId", deviceId);
            // tokens is a raw list passed through as given, so whatever elements it holds are what
            // the JSON request processor serializes.
            webService.putParameter("Tokens", tokens);
            webService.putParameter("TokenType", authorizedTokenType);

            return webService;
        }

        /**
         * Builds the information request under the _2019 suffix with path
         * TwoFactorAuthentication/GetInfo. The same URL resolution applies, so a null context
         * falls back to the UrlProvider URL.
         */
        @Override
        public IWebService<TwoFactorInformation> createGetInfoRequest(UserContext context, boolean forceReloadPreviousContactInfo, TwoFactorWorkflow workflow) {
            WebService<TwoFactorInformation> webService = new WebService<>(false);
            Uri.Builder url = new Uri.Builder();
            String baseWebServiceUrl = null;
            if (context != null && StringUtils.isBlank(baseWebServiceUrl) && context.getUser() != null) {
                baseWebServiceUrl = context.getUser().getWebServiceUrl(UrlType.Interconnect);
            }
            if (StringUtils.isBlank(baseWebServiceUrl)) {
                baseWebServiceUrl = UrlProvider.getInstance().getUrl(UrlType.Interconnect);
            }
            url.encodedPath(baseWebServiceUrl + "_2019");
            url.appendEncodedPath("TwoFactorAuthentication/GetInfo");
            webService.setUrl(url.build().toString());
            webService.setUserAgent(UserAgentProvider.getInstance().getUserAgent());
            if (context != null && context.getUser() != null) {
                webService.setAuthorization("MyChart " + context.getUser().getToken(TokenType.MyChart));
            }
            if (context != null) {
                if (context.getUser() != null) {
                    webService.addHeader("X-Epic-Locale", context.getUser().getCommandLocaleString());
                    webService.addHeader("X-Epic-DeviceID", context.getUser().getDeviceID());
                }
                if (context.getOrganization() != null) {
                    webService.addHeader("X-Epic-WebsiteName", context.getOrganization().getWebsiteName());
                }
            }
            webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON));
            webService.setResponseProcessor(WebProcessorProvider.createResponseProcessor(ResponseFormat.JSON, TwoFactorInformation.class, context));
            // The forceReloadPreviousContactInfo flag is sent under the key ReloadDuringWorkflow.
            webService.putParameter("ReloadDuringWorkflow", forceReloadPreviousContactInfo);
            webService.putParameter("Workflow", workflow);
            return webService;
        }
    }

    /**
     * Shared implementation, which stays null until the first getInstance call.
     */
    private static TwoFactorWebServiceApi instance = null;

    /**
     * Creates the implementation on the first call and returns that object on later calls.
     * DefaultTwoFactorWebServiceApi has no fields, so every call through it builds requests the
     * same way.
     */
    public static TwoFactorWebServiceApi getInstance() {
        if (instance == null) {
            instance = new DefaultTwoFactorWebServiceApi();
        }
        return instance;
    }
}
