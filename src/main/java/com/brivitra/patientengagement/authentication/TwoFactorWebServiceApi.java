/*
 * Declares one factory method for each two-factor server call, and each method returns an
 * IWebService typed by its response model that is built but not yet sent.
 * TwoFactorWebServiceProvider.getInstance supplies the only implementation in this document. That
 * implementation takes the URL, authorization and headers from the UserContext and sends the
 * remaining arguments as JSON body parameters.
 */
package com.brivitra.patientengagement.authentication;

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
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.IWebService;

import java.util.List;

public interface TwoFactorWebServiceApi {
    /**
     * Email, phone, password and isForEnrollment are sent as the Email, Phone, Password and
     * IsForEnrollment parameters.
     */
    IWebService<VerifyTwoFactorContactInfoResponse> createVerifyContactInfoRequest(UserContext context, String email, String phone, String password, boolean isForEnrollment);

    /**
     * Unlike the legacy variant, this also sends isTOTP and isForReauthentication alongside the
     * trust flag and device.
     */
    IWebService<AuthenticateTwoFactorCodeResponse> createValidateCodeRequest(UserContext context, String code, boolean isTOTP, boolean isForReauthentication, boolean trustThisDevice, TrustedDevice device);

    IWebService<AuthenticateTwoFactorCodeResponse> createLegacyValidateCodeRequest(UserContext context, String code, boolean trustThisDevice, TrustedDevice device);

    /**
     * The shown implementation sends the fourth argument as ResendCode and workflow as Workflow.
     */
    IWebService<DeliverTwoFactorCodeResponse> createSendCodeRequest(UserContext context, TwoFactorDeliveryMethod method, String appId, boolean useLastContactInformation, TwoFactorWorkflow workflow);

    /**
     * The shown implementation binds these by position, sending the second argument as DeviceName
     * and the fourth as AppId.
     */
    IWebService<GetRestrictedAccessTokenResponse> createGetRestrictedAccessTokenRequest(UserContext context, String uiqueDeviceID, int authorizedTokenType, String mobileServerID);

    IWebService<DeliverTwoFactorCodeResponse> createLegacySendCodeRequest(UserContext context, TwoFactorDeliveryMethod method, String appID, String deviceID, boolean useLastDeliveryMethod);

    /**
     * Takes only the context, and the shown implementation adds no body parameters.
     */
    IWebService<UpdateTwoFactorOptInStatusResponse> createUpdateOptInStatusRequest(UserContext context);

    /**
     * tokens is a raw List, so the compiler does not check the type of its elements.
     */
    IWebService<RemoveRestrictedAccessTokensResponse> createRemoveRestrictedAccessTokensRequest(UserContext context, String deviceId, List tokens, int authorizedTokenType);

    /**
     * The flag is sent as ReloadDuringWorkflow.
     */
    IWebService<TwoFactorInformation> createGetInfoRequest(UserContext context, boolean forceReloadPreviousContactInfo, TwoFactorWorkflow workflow);
}
