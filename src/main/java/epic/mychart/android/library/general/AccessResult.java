/*
 * Lists the possible outcomes of a feature access check. It converts each outcome to the constant
 * with the same name in two other result enums, and falls back to UNKNOWN_ERROR with a log entry
 * when no such constant exists.
 */
package epic.mychart.android.library.general;

import android.util.Log;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;

// Results of a feature access check
public enum AccessResult {
    ACCESS_ALLOWED,

    NOT_AUTHENTICATED,
    MISSING_SERVER_UPDATE,
    MISSING_SECURITY,
    MISSING_APP_PERMISSION,
    DEVICE_VERSION_NOT_SUPPORTED,
    FEATURE_SETTING_DISABLED,
    FEATURE_DEPRECATED,
    MISSING_CLIENT_COMPONENT,
    MENUS_NOT_LOADED,
    UNKNOWN_ERROR,
    SECURITY_NOT_LOADED,;

    /**
     * The result starts as UNKNOWN_ERROR and is replaced only when valueOf finds a constant with
     * the same name. A missing name throws IllegalArgumentException and leaves the default in
     * place.
     */
    public WPAPIAccessResult apiValue() {
        WPAPIAccessResult result = WPAPIAccessResult.UNKNOWN_ERROR;
        try {
            result = WPAPIAccessResult.valueOf(name());
        }catch (IllegalArgumentException iae) {
            Log.e("MyChartError", "AccessResult - invalid value (" + name() + "cast to WPAPIAccessResult");
        }
        return result;
    }

    /**
     * This follows the same name-matching fallback as apiValue, but targets ComponentAccessResult.
     */
    public ComponentAccessResult componentValue() {
        ComponentAccessResult result = ComponentAccessResult.UNKNOWN_ERROR;
        try {
            result = ComponentAccessResult.valueOf(name());
        }catch (IllegalArgumentException iae) {
            Log.e("MyChartError", "AccessResult - invalid value (" + name() + "cast to ComponentAccessResult");
        }
        return result;

    }
}
