/*
 * Maps the integer SAML login result codes 0 to 26 onto enum constants and turns each into a
 * user-facing message from Android string resources. Callers convert a received code with
 * toSamlError, which falls back to UNKNOWN_ERROR for codes it does not know. They then ask the
 * constant for getErrorMessage or getErrorMessageWithCode. Constants without a body use the
 * generic default message. The others override it, and some choose between a generic string and
 * one that names the identity system, depending on whether the title is blank.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public enum SamlError {
    /**
     * SUCCESS returns an empty message, which also makes getErrorMessageWithCode return an empty
     * string instead of formatting a code.
     */
    SUCCESS(0) {
        public String getErrorMessage(Context context, String identitySystemTitle) {
            // success is not an error.
            return "";
        }
    },
    /**
     * PENDING and the other constants declared without a body fall back to the shared default
     * message in the enum's own getErrorMessage.
     */
    PENDING(1),
    INVALID_CONFIGURATION(2) {
        public String getErrorMessage(Context context, String identitySystemTitle) {
            // A blank title selects the generic string; otherwise the title is passed as the
            // format argument of the string that names the identity system.
            if (StringUtils.isBlank(identitySystemTitle)) {
                return context.getString(R.string.wp_login_saml_error_default_generic_identity_system);
            } else {
                return context.getString(R.string.wp_login_saml_error_default_identity_system, identitySystemTitle);
            }
        }
    },
    CONFIGURATION_ABSENT(3),
    /**
     * Uses the same two strings as INVALID_CONFIGURATION and UNKNOWN_ERROR, so the user sees the
     * same text for all three and only the code added by getErrorMessageWithCode tells them apart.
     */
    INVALID_CREDENTIAL(4) {
        public String getErrorMessage(Context context, String identitySystemTitle) {
            if (StringUtils.isBlank(identitySystemTitle)) {
                return context.getString(R.string.wp_login_saml_error_default_generic_identity_system);
            } else {
                return context.getString(R.string.wp_login_saml_error_default_identity_system, identitySystemTitle);
            }
        }
    },
    SESSION_EXPIRED(5) {
        public String getErrorMessage(Context context, String identitySystemTitle) {
            return context.getString(R.string.wp_login_saml_error_session_expire);
        }
    },
    REPLAY_ATTACK(6) {
        public String getErrorMessage(Context context, String identitySystemTitle) {
            if (StringUtils.isBlank(identitySystemTitle)) {
                return context.getString(R.string.wp_login_saml_error_replay_attack_generic_identity_system);
            } else {
                return context.getString(R.string.wp_login_saml_error_replay_attack_identity_system, identitySystemTitle);
            }
        }
    },
    UNKNOWN_ERROR(7) {
        public String getErrorMessage(Context context, String identitySystemTitle) {
            if (StringUtils.isBlank(identitySystemTitle)) {
                return context.getString(R.string.wp_login_saml_error_default_generic_identity_system);
            } else {
                return context.getString(R.string.wp_login_saml_error_default_identity_system, identitySystemTitle);
            }
        }
    },
    NO_PATIENT_ACCOUNT(8) {
        public String getErrorMessage(Context context, String identitySystemTitle) {
            return context.getString(R.string.wp_login_saml_error_no_account);
        }
    },
    /**
     * Shares the no-account string with NO_PATIENT_ACCOUNT, so only the numeric code distinguishes
     * the two.
     */
    NO_MYCHART_ACCOUNT(9){
        public String getErrorMessage(Context context, String identitySystemTitle) {
            return context.getString(R.string.wp_login_saml_error_no_account);
        }
    },
    NO_LOGIN_TOKEN(10),
    INVALID_IDP(11),
    PATIENT_ON_OTHER_DEPLOYMENT(12),
    DB_IN_SRO(13){
        public String getErrorMessage(Context context, String identitySystemTitle) {
            return context.getString(R.string.wp_login_saml_error_readonly);
        }
    },
    LOGIN_FAILURE(14){
        public String getErrorMessage(Context context, String identitySystemTitle) {
            return context.getString(R.string.wp_login_saml_error_login_failure);
        }
    },
    PASSWORD_EXPIRED(15),
    LOGIN_INACTIVE(16){
        public String getErrorMessage(Context context, String identitySystemTitle) {
            return context.getString(R.string.wp_login_saml_error_login_inactive);
        }
    },
    LOGIN_DELETED(17){
        public String getErrorMessage(Context context, String identitySystemTitle) {
            return context.getString(R.string.wp_login_saml_alert_login_deleted_error);
        }
    },
    LOGIN_EXPIRED(18){
        public String getErrorMessage(Context context, String identitySystemTitle) {
            return context.getString(R.string.wp_login_saml_alert_login_expired_error);
        }
    },
    UNAUTHORIZED_WEB_SITE(19){
        public String getErrorMessage(Context context, String identitySystemTitle) {
            return context.getString(R.string.wp_login_saml_error_unauthorized_website);
        }
    },
    NON_HOME_ACCESS(20){
        public String getErrorMessage(Context context, String identitySystemTitle) {
            return context.getString(R.string.wp_login_saml_error_non_home_access);
        }
    },
    REHOME_OR_MERGE_IN_PROGRESS(21){
        public String getErrorMessage(Context context, String identitySystemTitle) {
            return context.getString(R.string.wp_login_saml_error_rehome_or_merge_in_progress);
        }
    },
    REMOTELY_AUTHORIZED(22),
    REMOTE_AUTHORIZATION_FAILED(23){
        public String getErrorMessage(Context context, String identitySystemTitle) {
            return context.getString(R.string.wp_login_saml_error_remote_authorization_failed);
        }
    },
    PROXY_ACCOUNT_ONLY(24){
        public String getErrorMessage(Context context, String identitySystemTitle) {
            return context.getString(R.string.wp_login_saml_alert_proxy_account_only_error);
        }
    },
    MAXIMUM_ATTEMPTS_EXCEEDED(25){
        public String getErrorMessage(Context context, String identitySystemTitle) {
            return context.getString(R.string.wp_login_saml_alert_maximum_attampts_exceeded_error);
        }
    },
    SAME_DEPLOYMENT_PROXY_LOGIN(26);

    /**
     * Numeric code carried by each constant; the declared codes run from 0 to 26 with no repeats,
     * so toSamlError can match at most one constant.
     */
    private final int value;

    private SamlError(int type) {
        value = type;
    }

    /**
     * Scans values() in declaration order and compares codes; for example, 13 returns DB_IN_SRO
     * and 25 returns MAXIMUM_ATTEMPTS_EXCEEDED.
     */
    public static SamlError toSamlError(int value) {
        for (SamlError errorType : SamlError.values()) {
            if (errorType.getValue() == value) {
                return errorType;
            }
        }

        // A code outside 0 to 26, such as -1 or 27, maps to UNKNOWN_ERROR rather than null, so
        // callers always get a constant that can produce a message.
        return UNKNOWN_ERROR;
    }

    /**
     * Default for constants without an override; it ignores identitySystemTitle and always returns
     * the generic default string.
     */
    public String getErrorMessage(Context context, String identitySystemTitle) {
        return context.getString(R.string.wp_login_saml_error_default);
    }

    /**
     * Wraps the constant's message with its numeric code through the code format string, passing
     * the message first and the value second; for example, DB_IN_SRO supplies its read-only
     * message and 13.
     */
    public String getErrorMessageWithCode(Context context, String identitySystemTitle) {
        String errorMessage = getErrorMessage(context, identitySystemTitle);
        // A blank message, as SUCCESS gives, yields an empty string, so no text containing only a
        // code is produced.
        if(StringUtils.isBlank(errorMessage)) {
            return "";
        }

        return String.format(context.getString(R.string.wp_login_saml_error_code), errorMessage, value);
    }

    public int getValue() {
        return value;
    }
}
