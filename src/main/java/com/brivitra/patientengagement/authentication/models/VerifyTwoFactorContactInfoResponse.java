/*
 * Holds the server's verdict on two-factor contact details and turns its flags into localized
 * error text. getErrorMessage checks the flags in a fixed priority, and getTitleForErrorMessage
 * gives a title only for the forced-logout case.
 */
package com.brivitra.patientengagement.authentication.models;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.google.gson.annotations.SerializedName;

public class VerifyTwoFactorContactInfoResponse {
    @SerializedName("EmailInvalid")
    private boolean _emailInvalid;

    @SerializedName("MustLogout")
    private boolean _mustLogout;

    @SerializedName("PasswordVerified")
    private boolean _passwordVerified;

    @SerializedName("PhoneInvalid")
    private boolean _phoneInvalid;

    @SerializedName("Success")
    private boolean _success;

    /**
     * The first match wins: forced logout, then invalid email, then invalid phone, then a failed
     * password. A failed password counts only in post-login workflows. During login it falls
     * through to the generic message, as does a response with no flag set.
     */
    public String getErrorMessage(Context context, TwoFactorWorkflow workflow) {
        if (mustLogout()) {
            return context.getString(R.string.wp_two_factor_error_must_logout_message_password);
        }
        if (wasEmailInvalid()) {
            return context.getString(R.string.wp_two_factor_error_invalid_email);
        }
        if (wasPhoneInvalid()) {
            return context.getString(R.string.wp_two_factor_error_invalid_phone);
        }
        if (!wasPasswordVerified() && workflow.isPostLoginWorkflow()) {
            return context.getString(R.string.wp_two_factor_error_incorrect_password);
        }
        return context.getString(R.string.wp_two_factor_error_unknown);
    }

    public String getTitleForErrorMessage(Context context) {
        if (mustLogout()) {
            return context.getString(R.string.wp_two_factor_error_must_logout_title);
        }
       // Returns an empty string rather than null, so every error other than forced logout has no
       // title.
       return "";
    }

    public boolean mustLogout() {
        return _mustLogout;
    }

    public boolean wasEmailInvalid() {
        return _emailInvalid;
    }

    public boolean wasPasswordVerified() {
        return _passwordVerified;
    }

    public boolean wasPhoneInvalid() {
        return _phoneInvalid;
    }

    public boolean wasSuccessful() {
        return _success;
    }
}
