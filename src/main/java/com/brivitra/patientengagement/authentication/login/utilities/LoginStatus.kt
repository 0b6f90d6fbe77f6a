package com.brivitra.patientengagement.authentication.login.utilities

/**
 * Potential status codes, usually to specify the end result of an attempted login.
 */
enum class LoginStatus(private val rawValue: Int) {
    /**
     * Status indicating successful login
     */
    Success(1),

    /**
     * Status indicating that either username or password is invalid
     */
    Failed(2),

    /**
     * Status indicating an expired password.
     */
    PasswordExpired(3),

    /**
     * Status indicating an inactive login.
     */
    LoginInactive(4),

    /**
     * Status indicating a deleted login.
     */
    LoginDeleted(5),

    /**
     * Status indicating an expired login.
     */
    LoginExpired(6),

    /**
     * Status indicating that the website does not allow access by the current user/device/location.
     */
    UnauthorizedWebsite(7),

    /**
     * Status indicating that remote access is not allowed.
     */
    NonHomeAccess(8),

    /**
     * Status indicating that a re-home or merge of this account is in progress.
     */
    ReHomeOrMergeInProgress(9),

    /**
     * Status indicating the login was remotely authorized.
     */
    RemotelyAuthorized(10),

    /**
     * Status indicating the login failed because the remote authorization failed.
     */
    RemoteAuthorizationFailed(11),

    /**
     * Status indicating a remote proxy login.
     */
    RemoteProxyLogin(12),

    /**
     * Status indicating a remote proxy self login.
     */
    RemoteProxySelfLogin(13),

    /**
     * Status indicating that the username/password entered matched on multiple sites.
     */
    PointerMisMatch(14),

    /**
     * Status indicating the user/password is a proxy only account
     */
    ProxyOnly(15),

    /**
     * Status indicating the number of maximum attempts exceeded
     */
    MaxAttemptsExceeded(16),

    /**
     * Status indicating a request to set the encrypted password.
     */
    RequestForEncryptedPassword(18),

    /**
     * Status indicating a site switch to the correct homesite.
     */
    RedirectToHome(40),

    /**
     * Status indicating the log in attempt failed because the server is currently down.
     */
    LoginServerError(50),

    /**
     * Status indicating the app is too old
     */
    AppVersionTooLow(60),

    /**
     * An unknown error from a secondary login.
     */
    SecondaryLoginUnknownError(4001),

    /**
     * An error indicating an invalid auth token was given in the request.
     */
    SecondaryLoginInvalidAuthToken(4002),

    /**
     * An error indicating that the password has been changed.
     */
    SecondaryLoginPasswordChanged(4003),

    /**
     * An error indicating that the device that attempted to log in/use this particular authentication resource is currently in-active, resulting in a general login failure.
     */
    SecondaryLoginDeviceInActive(4004),

    /**
     * An error indicating that the device that attempted to log in/use this particular authentication resource was not found, and login was unsuccessful.
     */
    SecondaryLoginDeviceNotFound(4005),

    /**
     * An error status indicating that this secondary login was disabled by the organization.
     */
    SecondaryLoginDisabledByOrganization(4006)
    /**
     * This semicolon ends the entry list so the companion object can follow. Raw value 17 is
     * absent, so fromInt(17) resolves to the fallback.
     */
    ;
    /**
     * Entries are matched by rawValue, not by ordinal, so new entries may be inserted anywhere
     * without shifting existing codes.
     */
    companion object {
        @JvmStatic
        fun fromInt(rawValue: Int): LoginStatus {
            // An unrecognised raw value becomes LoginServerError, not a distinct unknown status.
            // Through LoginResultCode.getCodeForStatus this shows the server-error message.
            return entries.firstOrNull { it.rawValue == rawValue } ?: LoginServerError
        }
    }
}
