/*
 * Holds a user's two-factor settings as read from JSON through the SerializedName keys, and
 * answers questions about them that depend on the workflow. The constructor fills only the
 * delivery-method lists, the device-trust flag and the masked contacts; the other fields keep Java
 * defaults unless deserialization sets them. The display getters and canTrustDevice branch on the
 * TwoFactorWorkflow they are given. canUpdateDemographics falls back to a UserContext security
 * check when no value was sent. The nested ConsentStrings carries consent text and links.
 */
package com.brivitra.patientengagement.authentication.models;

import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TwoFactorInformation implements IAuthenticationComponentAPI.ITwoFactorInformation, Serializable {

    @SerializedName("AllowOptIn")
    private boolean _allowOptIn;

    @SerializedName("AllowOptInTOTP")
    private boolean _allowOptInTOTP;

    @SerializedName("CanUpdateDemographics")
    private Boolean _canUpdateDemographics;

    @SerializedName("ConsentStrings")
    private ConsentStrings _consentStrings;

    @SerializedName("Email")
    private String _emailAddress;

    @SerializedName("IsOptedIn")
    private boolean _isOptedIn;

    @SerializedName("IsOptedInTOTP")
    private boolean _isOptedInTOTP;

    @SerializedName("Phone")
    private String _phoneNumber;

    @SerializedName("UserDeliveryMethods")
    private ArrayList<TwoFactorDeliveryMethod> _userDeliveryMethods;

    @SerializedName("SystemDeliveryMethods")
    private ArrayList<TwoFactorDeliveryMethod> _systemDeliveryMethods;

    @SerializedName("CanTrustDevice")
    private boolean _canTrustDevice;

    @SerializedName("MaskedEmail")
    private String _maskedEmailAddress;

    @SerializedName("MaskedPhone")
    private String _maskedPhoneNumber;

    /**
     * Unrecognized delivery strings are dropped by getDeliveryMethods, and deliveryMethods must be
     * non-null because it is iterated.
     */
    public TwoFactorInformation(String[] deliveryMethods, boolean canTrustDevice, String maskedEmail, String maskedPhone) {
        _userDeliveryMethods = getDeliveryMethods(deliveryMethods);
        // Both fields then refer to the same ArrayList instance, so a change made through either
        // getter shows in the other.
        _systemDeliveryMethods = _userDeliveryMethods;
        _canTrustDevice = canTrustDevice;
        _maskedEmailAddress = maskedEmail;
        _maskedPhoneNumber = maskedPhone;
    }

    @Override
    public boolean allowOptIn() {
        return _allowOptIn;
    }

    @Override
    public boolean allowOptInTOTP() {
        return _allowOptInTOTP;
    }

    public boolean canTrustDevice(TwoFactorWorkflow workflow) {
        // Post-login workflows never offer device trust, whatever the stored flag says.
        if (workflow.isPostLoginWorkflow()) {
            return false;
        }
        return _canTrustDevice;
    }

    public boolean canUpdateDemographics(UserContext userContext) {
        Boolean canUpdateDemographics =  _canUpdateDemographics;
        // Example: the server omits CanUpdateDemographics, the user has ADDRESSCHANGE, the org has
        // TO_DO_PERSISTENT_QUESTIONNAIRES and the user lacks EditPersonalInformation, so the
        // result is false.
        if (canUpdateDemographics == null) {
            canUpdateDemographics = hasUpdateDemographicsSecurity(userContext);
        }
        return canUpdateDemographics;
    }

    /**
     * Consent text and links, filled only from JSON because there is no constructor argument or
     * setter for them.
     */
    public static class ConsentStrings implements Serializable {
        @SerializedName("CallToAction")
        private String _callToAction;

        @SerializedName("PrivacyPolicyURL")
        private String _privacyPolicyUrl;

        @SerializedName("ShowConsent")
        private boolean _showConsent;

        @SerializedName("TermsAndConditionsURL")
        private String _termsAndConditionsUrl;

        public String getCallToAction() {
            return _callToAction;
        }

        public String getPrivacyPolicyUrl() {
            return _privacyPolicyUrl;
        }

        public String getTermsAndConditionsUrl() {
            return _termsAndConditionsUrl;
        }

        public boolean shouldShowConsent() {
            return _showConsent;
        }
    }

    public ConsentStrings getConsentStrings() {
        return _consentStrings;
    }

    public String getEmailAddress() {
        return _emailAddress;
    }

    public String getEmailAddressForDisplay(TwoFactorWorkflow currentWorkflow) {
        // Only the two login workflows get the masked address. Every other workflow, including
        // post-login ones, shows the full address, which is null unless the JSON supplied it.
        switch (currentWorkflow) {
            case LOGIN:
            case LOGIN_WITHOUT_DELIVERY_SELECTION:
                return _maskedEmailAddress;
            default:
                return _emailAddress;
        }
    }

    public String getPhoneNumber() {
        return _phoneNumber;
    }

    public String getPhoneNumberForDisplay(TwoFactorWorkflow currentWorkflow) {
        // Same masking rule as getEmailAddressForDisplay, applied to the phone number.
        switch (currentWorkflow) {
            case LOGIN:
            case LOGIN_WITHOUT_DELIVERY_SELECTION:
                return _maskedPhoneNumber;
            default:
                return _phoneNumber;
        }
    }

    public ArrayList<TwoFactorDeliveryMethod> getSystemDeliveryMethods() {
        return _systemDeliveryMethods;
    }

    public ArrayList<TwoFactorDeliveryMethod> getUserDeliveryMethods() {
        return _userDeliveryMethods;
    }


    @Override
    public boolean isEmailDeliveryConfigured() {
        // Checks the system list, not the user list. A null list, possible after deserialization
        // without the key, reads as not configured.
        if (_systemDeliveryMethods != null) {
            return _systemDeliveryMethods.contains(TwoFactorDeliveryMethod.Email);
        } else {
            return false;
        }
    }

    @Override
    public boolean isOptedIn() {
        return _isOptedIn;
    }

    @Override
    public boolean isOptedInTOTP() {
        return _isOptedInTOTP;
    }

    @Override
    public boolean isSMSDeliveryConfigured() {
        if (_systemDeliveryMethods != null) {
            return _systemDeliveryMethods.contains(TwoFactorDeliveryMethod.SMS);
        } else {
            return false;
        }
    }

    /**
     * Requires ADDRESSCHANGE, and also EditPersonalInformation only when the organization has
     * persistent to-do questionnaires. A null context, user or organization yields false.
     */
    private static boolean hasUpdateDemographicsSecurity(UserContext userContext) {
        boolean hasAddressChangeSecurity = false;
        if (userContext != null && userContext.getUser() != null && userContext.getOrganization() != null) {
            IPEUser user = userContext.getUser();
            IPEOrganization organization = userContext.getOrganization();
            hasAddressChangeSecurity = user.hasSecurityPoint("ADDRESSCHANGE") &&
                    (!organization.isFeatureAvailable(SupportedFeature.TO_DO_PERSISTENT_QUESTIONNAIRES) || user.hasSecurityPoint("EditPersonalInformation"));
        }
        return hasAddressChangeSecurity;
    }

    /**
     * Keeps input order and duplicates. Values for which fromValue returns null are skipped, so an
     * array of only unknown values yields an empty list.
     */
    private static ArrayList<TwoFactorDeliveryMethod> getDeliveryMethods(String[] values) {
        ArrayList<TwoFactorDeliveryMethod> deliveryMethods = new ArrayList<>();
        for (String value: values) {
            TwoFactorDeliveryMethod methodFromValue = TwoFactorDeliveryMethod.fromValue(value);
            if (methodFromValue != null) {
                deliveryMethods.add(methodFromValue);
            }
        }
        return deliveryMethods;
    }
}
