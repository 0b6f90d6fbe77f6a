package com.brivitra.patientengagement.authentication.enums;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.google.gson.annotations.SerializedName;

/**
 * Represents the status of the two factor authentication workflow.
 */
public enum TwoFactorAuthenticationStatus {
    @SerializedName("0") Unknown(0),
    @SerializedName("1") Success(1),
    @SerializedName("2") Failure(2),
    @SerializedName("3") AccountDisabled(3),
    @SerializedName("4") RecordLocked(4),
    @SerializedName("5") CodeExpired(5),
    @SerializedName("6") MustLogout(6);

    private int _value;
    TwoFactorAuthenticationStatus(int val) {
        _value = val;
    }

    /**
     * Returns null for a code that has no constant, so callers must check for null.
     */
    public static TwoFactorAuthenticationStatus fromValue(int val) {
        for (TwoFactorAuthenticationStatus e : values()) {
            if (e.getValue() == val)
                return e;
        }
        return null;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Provides an error message based on the authentication status
     *
     * @param context {@link Context} used to retrieve from string resources based on an enum value.
     * @param workflow {@link TwoFactorWorkflow} used to retrieve the correct error message.
     * @return The error message to be displayed depending on the status code and the current workflow
     */
    public String getErrorMessage(Context context, TwoFactorWorkflow workflow) {
        switch (this) {
            case MustLogout:
                // During enrollment MustLogout shows the same message as AccountDisabled.
                if (workflow == TwoFactorWorkflow.ENROLLMENT) {
                    return context.getString(R.string.wp_two_factor_error_account_disabled_message);
                }
                return context.getString(R.string.wp_two_factor_error_must_logout_message_code);
            case AccountDisabled:
                return context.getString(R.string.wp_two_factor_error_account_disabled_message);
            case Failure:
                return context.getString(R.string.wp_two_factor_error_wrong_code);
            case CodeExpired:
                return context.getString(R.string.wp_two_factor_error_code_expired);
        }
        // Success, Unknown and RecordLocked all fall through to the generic unknown error message.
        return context.getString(R.string.wp_two_factor_error_unknown);
    }

    /**
     * Provides an error message title based on the authentication status
     *
     * @param context {@link Context} used to retrieve from string resources based on an enum value.
     * @return The error message title to be displayed depending on the status code
     */
    public String getTitleForErrorMessage(Context context) {
        switch (this) {
            case MustLogout:
                return context.getString(R.string.wp_two_factor_error_must_logout_title);
            case AccountDisabled:
                return context.getString(R.string.wp_two_factor_error_account_disabled_title);
        }
        // Only MustLogout and AccountDisabled have a title; every other status gives an empty
        // string, never null.
        return "";
    }
}
