/*
 * Three levels, from no login to full authentication, for the current user.
 */
package epic.mychart.android.library.api.enums;

/**
 * The authentication status of the current user.
 */
public enum WPAPIAuthenticationStatus {
    NOT_AUTHENTICATED,
    LIMITED_AUTHENTICATION,
    FULLY_AUTHENTICATED
}
