package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin

/**
 * Intent extra key read by SECONDARY_LOGIN_INCORRECT_PASSCODE for the remaining attempt count. It
 * is top-level so the enum constant initializers can use it; callers outside the file use the
 * companion alias RemainingPasscodeAttemptsKey.
 */
const val RemainingPasscodeAttemptsKeyInternal = "RemainingPasscodeAttemptsKey"

/**
 * Result codes for login
 */
enum class LoginResultCode(
        val value: Int,
        private val errorTitleKey: Int? = null,
        private val errorMessageKey: Int? = null,
        /**
         * ErrorMessageProviders can be used in order to dynamically construct an error string, usually based on values in the organization login.
         */
        private val errorMessageProvider: IErrorStringProvider? = null,
        private val errorTitleProvider: IErrorStringProvider? = null
) {
    /**
     * The default value
     */
    @SuppressWarnings("unused")
    UNKNOWN(-1),

    /**
     * Status indicating successful login
     */
    SUCCESS(1),

    /**
     * Status indicating an expired test library
     */
    EXPIRED_TEST_LIBRARY(2, errorMessageKey = R.string.wp_login_failed_test_library_expired),

    /**
     * Status indicating a webservice error from the operation
     */
    WEBSERVICE_ERROR(3, errorMessageProvider = { ctx, organizationLogin, intent ->
        GENERIC_ERROR.getErrorMessage(ctx, organizationLogin, intent)!!
    }),

    /**
     * Status indicating a generic error from the operation
     */

    GENERIC_ERROR(4, errorMessageKey = R.string.wp_login_failed_general),

    /**
     * Status indicating the number of maximum attempts exceeded
     */
    MAX_ATTEMPTS_EXCEEDED(5, errorMessageKey = R.string.wp_login_failed_maximum_attampts_exceeded_error),

    /**
     * Status indicating maximum password reset attempts reached.
     */
    MAX_PASSWORD_RESET_TRIES_REACHED(6, errorMessageProvider = { ctx, organizationLogin, intent ->
        ctx.resources.getString(R.string.wp_login_failed_wrong_password_cannotresetpassword,
                organizationLogin.getUsernameText(ctx),
                organizationLogin.getPasswordText(ctx))
    }),

    /**
     * Status indicating the server is in ReadOnly Mode
     */
    READ_ONLY_SERVER(7, errorMessageKey = R.string.wp_login_failed_readonly),

    /**
     * Status indicating an expired password.
     */
    PASSWORD_EXPIRED(8, errorMessageProvider = { ctx, organizationLogin, _ ->
        ctx.resources.getString(R.string.wp_login_failed_password_expired, organizationLogin.phonebookEntry.myChartBrandName)
    }),

    /**
     * Status indicating that a valid login session token was received but accepting terms and conditions failed from the local website.
     */
    TERMS_AND_CONDITION_FAILED(10, errorMessageKey = R.string.wp_login_failed_termsconditions),

    /**
     * Status indicating that a valid login session token was received but authenticating two factor failed from the local website.
     */
    TWO_FACTOR_FAILED(11, errorMessageProvider = { ctx, organizationLogin, intent ->
        GENERIC_ERROR.getErrorMessage(ctx, organizationLogin, intent)!!
    }),

    /**
     * Status indicating that a valid login session token was received but authenticating password expiration failed from the local website.
     */
    PASSWORD_EXPIRED_FAILED(12, errorMessageProvider = { ctx, organizationLogin, intent ->
        GENERIC_ERROR.getErrorMessage(ctx, organizationLogin, intent)!!
    }),

    /**
     * Status indicating that either username or password is invalid
     */
    USERNAME_PASSWORD_FAILED(13, errorMessageProvider = { ctx, organizationLogin, _ ->
        ctx.resources.getString(R.string.wp_login_failed_username_password,
                organizationLogin.getUsernameText(ctx),
                organizationLogin.getPasswordText(ctx))
    }),

    /**
     * Status indicating an inactive login.
     */
    LOGIN_INACTIVE(14, errorMessageKey = R.string.wp_login_failed_login_inactive),

    /**
     * Status indicating a deleted login.
     */
    LOGIN_DELETED(15, errorMessageKey = R.string.wp_login_failed_login_deleted_error),

    /**
     * Status indicating an expired login.
     */
    LOGIN_EXPIRED(16, errorMessageKey = R.string.wp_login_failed_login_expired_error),

    /**
     * Status indicating the log in attempt failed because the server is currently down.
     */
    LOGIN_SERVER_ERROR(17, errorMessageKey = R.string.wp_generic_failed_servererror),

    /**
     * Status indicating the user/password is a proxy only account
     */
    PROXY_ONLY(18, errorMessageKey = R.string.wp_login_failed_proxy_account_only_error),

    /**
     * Status indicating the app is too old
     */
    APP_VERSION_TOO_LOW(19, errorTitleKey = R.string.wp_login_failed_phonebook_min_version_title, errorMessageProvider = { ctx, organizationLogin, _ ->
        ctx.resources.getString(R.string.wp_login_failed_customer_min_version_error, organizationLogin.phonebookEntry.myChartBrandName)
    }),

    /**
     * A Login Result Code from a Secondary Login (eg. Passcode) where login failed due to an invalid auth token.
     */
    SECONDARY_LOGIN_INVALID_AUTH_TOKEN(20, errorMessageProvider = { ctx, organizationLogin, intent ->
        when (organizationLogin.lastAttemptType) {
            // Biometric and passcode attempts get their own messages; any other attempt type falls
            // back to the GENERIC_ERROR text. The !! holds only while GENERIC_ERROR keeps a
            // message key.
            OrganizationLogin.LoginAttemptType.Biometric -> ctx.resources.getString(R.string.wp_login_failed_biometric_error)
            OrganizationLogin.LoginAttemptType.Passcode -> ctx.resources.getString(R.string.wp_login_failed_passcode_login_error)
            else -> GENERIC_ERROR.getErrorMessage(ctx, organizationLogin, intent)!!
        }
    }),

    /**
     * A Login Result Code from a Secondary Login where login failed because the password has changed.
     */
    SECONDARY_LOGIN_PASSWORD_CHANGED(21, errorMessageProvider = { ctx, organizationLogin, intent ->
        when (organizationLogin.lastAttemptType) {
            // Both branches pass the username and password labels, so these format strings must
            // keep the same two placeholders in the same order.
            OrganizationLogin.LoginAttemptType.Biometric -> ctx.resources.getString(R.string.wp_login_failed_password_changed_biometric,
                    organizationLogin.getUsernameText(ctx),
                    organizationLogin.getPasswordText(ctx))
            OrganizationLogin.LoginAttemptType.Passcode -> ctx.resources.getString(R.string.wp_login_failed_password_changed_passcode,
                    organizationLogin.getUsernameText(ctx),
                    organizationLogin.getPasswordText(ctx))
            else -> GENERIC_ERROR.getErrorMessage(ctx, organizationLogin, intent)!!
        }
    }),

    /**
     * A Login Result Code from a Secondary Login where login failed due to exceeding attempts and password can be reset.
     */
    MAX_PASSWORD_EXCEEDED_CAN_RESET(22, errorMessageProvider = { ctx, organizationLogin, _ ->
        ctx.resources.getString(R.string.wp_login_max_attempts_exceeded_can_reset_password, organizationLogin.getPasswordText(ctx))
    }),

    /**
     * A Login Result Code from a Secondary Login where login failed due to exceeding attempts and password cannot be reset by user.
     */
    MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET(23, errorMessageProvider = { ctx, organizationLogin, _ ->
        ctx.resources.getString(R.string.wp_login_max_attempts_exceeded_cannot_reset_password, organizationLogin.getPasswordText(ctx))
    }),


    /**
     * This code sets both a title key and a message provider. getErrorTitle and getErrorMessage
     * resolve independently, so either may be null when its key and provider are both absent.
     */
    NETWORK_NOT_AVAILABLE(24, errorTitleKey = R.string.wp_login_no_network_title, errorMessageProvider = { ctx, _, _ ->
        ctx.resources.getString(R.string.wp_login_no_network)
    }),

    /**
     * Status indicating the user canceled the login
     */
    USER_CANCELED(25),

    /**
     * Status indicating that the server is overloaded and unable to process the login at this time.
     */
    SERVER_OVERLOAD(26, errorMessageProvider = { ctx, _, _ ->
        ctx.resources.getString(R.string.wp_login_failed_server_overload)
    }),

    /**
     * Status indicating that the user must do a password-based login.
     */
    MUST_USE_PASSWORD(7007, errorMessageProvider = { ctx, organizationLogin, _ ->
        ctx.resources.getString(R.string.wp_login_failed_secondary_login_password_expired, organizationLogin.getUsernameText(ctx), organizationLogin.getPasswordText(ctx))
    }),

    /**
     * An error status for an incorrect passcode; the remaining attempts may be passed in the intent extras.
     */
    SECONDARY_LOGIN_INCORRECT_PASSCODE(10000, errorMessageProvider = { ctx, organizationLogin, intent ->
        val remainingAttempts: Int = intent?.getIntExtra(RemainingPasscodeAttemptsKeyInternal, 0) ?: 0
        if (remainingAttempts > 0) {
            // The count is used twice: once to pick the plural form and once, as a string, to fill
            // the placeholder. For example, 2 remaining attempts selects the "other" form and
            // shows "2".
            ctx.resources.getQuantityString(R.plurals.wp_login_wrong_passcode_attempts, remainingAttempts, remainingAttempts.toString())
        } else {
            // A missing extra, a null intent, zero or a negative count all fall back to the
            // generic text rather than showing "0 attempts".
            GENERIC_ERROR.getErrorMessage(ctx, organizationLogin, intent)!!
        }
    }),

    /**
     * An error status for an incorrect passcode with no more tries remaining.
     */
    SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED(10001, errorMessageKey = R.string.wp_login_alert_passcode_wrong_no_more_tries),

    /**
     * An error status for a failed biometric authentication requiring a passcode login to re-enable biometric auth.
     */
    SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED(10002),

    /**
     * A status for a disabled biometric authentication requiring a passcode call to re-enable biometric auth.
     *
     *
     * When the user's phone biometric authentication settings have changed since last login.
     */
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED(10003),

    /**
     * An error status for a permanently locked out biometric service.
     */
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT(10004),

    /**
     * Status indicating that the terms and conditions could not be loaded during login.
     */
    TERMS_AND_CONDITION_LOAD_FAILED(10005, errorMessageKey = R.string.wp_terms_conditions_could_not_load),

    /**
     * Status indicating that the end user declined the terms and conditions displayed during login.
     */
    TERMS_AND_CONDITION_DECLINED(10006),

    /**
     * Status indicating that the secondary login method was disabled by the Organization (hospital)
     */
    SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION(10007, errorMessageKey = R.string.wp_login_secondary_login_method_disabled_by_organization);

    /**
     * This "getter" bases its error message on whether there is a Message Key or a Message Provider.
     * If there is no message key, then the message provider will be used.
     * This enables giving message keys as normal, but also for building custom error messages based on login metadata.
     *
     * @param context            The context of the application.
     * @param org                The organization <b>for the specific failed login attempt</b>. This is used for generating additional information.
     * @param additionalExtrasIntent Any additional metadata that may be available for the error response.
     * @return                   The error message
     */
    fun getErrorMessage(context: Context, org: OrganizationLogin, additionalExtrasIntent: Intent?) =
            errorMessageKey?.let { context.resources.getString(it) }
                    ?: errorMessageProvider?.getErrorString(context, org, additionalExtrasIntent)

    /**
     * Same precedence as getErrorMessage: a title key wins over a title provider. Codes with
     * neither return null, and callers must handle a null title.
     */
    fun getErrorTitle(context: Context, org: OrganizationLogin, additionalExtrasIntent: Intent?) =
            errorTitleKey?.let { context.resources.getString(it) }
                    ?: errorTitleProvider?.getErrorString(context, org, additionalExtrasIntent)

    /**
     * Codes with no key and no provider (UNKNOWN, SUCCESS, USER_CANCELED,
     * SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED and the other biometric and declined codes)
     * yield a null message from getErrorMessage.
     */
    companion object {
        // A const alias of the top-level key, so Java callers can read
        // LoginResultCode.RemainingPasscodeAttemptsKey.
        const val RemainingPasscodeAttemptsKey = RemainingPasscodeAttemptsKeyInternal
        @JvmStatic
        fun fromInt(value: Int): LoginResultCode{
            // Linear scan over the entries; any unmatched integer maps to UNKNOWN (-1) and never
            // throws. Values must stay unique, or the first declared match wins.
            return entries.firstOrNull { it.value == value } ?: UNKNOWN
        }
        @JvmStatic
        fun getCodeForStatus(status: LoginStatus?): LoginResultCode {
            // A null status and any status not listed, such as RequestForEncryptedPassword, fall
            // to GENERIC_ERROR.
            return when (status) {
                LoginStatus.Success -> SUCCESS
                LoginStatus.Failed -> USERNAME_PASSWORD_FAILED
                LoginStatus.PasswordExpired -> PASSWORD_EXPIRED
                LoginStatus.LoginInactive -> LOGIN_INACTIVE
                LoginStatus.LoginDeleted -> LOGIN_DELETED
                LoginStatus.LoginExpired -> LOGIN_EXPIRED
                // Remote, redirect and site-mismatch statuses all map to the server-error message,
                // so the user sees "server down" text for them.
                LoginStatus.UnauthorizedWebsite,
                LoginStatus.NonHomeAccess,
                LoginStatus.ReHomeOrMergeInProgress,
                LoginStatus.RemotelyAuthorized,
                LoginStatus.RemoteAuthorizationFailed,
                LoginStatus.RemoteProxyLogin,
                LoginStatus.RemoteProxySelfLogin,
                LoginStatus.PointerMisMatch,
                LoginStatus.RedirectToHome,
                LoginStatus.LoginServerError -> LOGIN_SERVER_ERROR
                // Each of these statuses maps one-to-one to its own result code with its own
                // message.
                LoginStatus.ProxyOnly -> PROXY_ONLY
                LoginStatus.MaxAttemptsExceeded -> MAX_ATTEMPTS_EXCEEDED
                LoginStatus.AppVersionTooLow -> APP_VERSION_TOO_LOW
                // Device-not-found, device-inactive and unknown secondary errors share the
                // invalid-auth-token code. Its message then depends on lastAttemptType.
                LoginStatus.SecondaryLoginDeviceNotFound,
                LoginStatus.SecondaryLoginDeviceInActive,
                LoginStatus.SecondaryLoginInvalidAuthToken,
                LoginStatus.SecondaryLoginUnknownError -> SECONDARY_LOGIN_INVALID_AUTH_TOKEN
                // Its message also depends on lastAttemptType: biometric, passcode, otherwise
                // generic.
                LoginStatus.SecondaryLoginPasswordChanged -> SECONDARY_LOGIN_PASSWORD_CHANGED
                // LoginStatus 4006 maps to result code 10007. The two enums use separate
                // numbering, so raw values must never be compared across them.
                LoginStatus.SecondaryLoginDisabledByOrganization -> SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION
                else -> GENERIC_ERROR
            }
        }
    }
}
