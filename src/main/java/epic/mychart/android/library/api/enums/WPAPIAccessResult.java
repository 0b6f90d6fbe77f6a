package epic.mychart.android.library.api.enums;

/**
 * Whether a feature can be used, and if not, why.
 */
public enum WPAPIAccessResult {
    ACCESS_ALLOWED,
    NOT_AUTHENTICATED,
    MISSING_SECURITY,
    MISSING_SERVER_UPDATE,
    MISSING_CLIENT_COMPONENT,
    UNKNOWN_ERROR
}
