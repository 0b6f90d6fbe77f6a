package epic.mychart.android.library.api.enums;

/**
 * Whether a feature can be used, and if not, why. The names match the library's AccessResult,
 * which converts to this enum by name.
 */
public enum WPAPIAccessResult {
    /** The feature can be used. */
    ACCESS_ALLOWED,
    /** No user is logged in. */
    NOT_AUTHENTICATED,
    /** The organization's server does not offer the feature. */
    MISSING_SERVER_UPDATE,
    /** The person has no access to the feature. */
    MISSING_SECURITY,
    /** The app lacks an Android permission the feature needs. */
    MISSING_APP_PERMISSION,
    /** The device's Android version cannot run the feature. */
    DEVICE_VERSION_NOT_SUPPORTED,
    /** The feature is turned off for the person. */
    FEATURE_SETTING_DISABLED,
    /** The feature is no longer offered. */
    FEATURE_DEPRECATED,
    /** The component providing the feature is not part of the app. */
    MISSING_CLIENT_COMPONENT,
    /** The menus the feature is found through have not been loaded yet. */
    MENUS_NOT_LOADED,
    /** Something else went wrong. */
    UNKNOWN_ERROR,
    /** The person's security has not been loaded yet. */
    SECURITY_NOT_LOADED
}
