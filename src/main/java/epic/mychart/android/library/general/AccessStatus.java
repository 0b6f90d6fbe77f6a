/*
 * Maps each server status text to a constant, and back through getValue; fromValue matches text in
 * any letter case.
 */
package epic.mychart.android.library.general;

import java.util.Locale;

/**
 * The status of a patient's MyChart account access, as the server names it.
 */
public enum AccessStatus {
    ACTIVE("active"),
    EXPIRING_SOON("expiringsoon");

    private final String value;

    AccessStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the status with the given server name (any case), or null if there is none.
     */
    public static AccessStatus fromValue(String value) {
        for (AccessStatus status : values()) {
            // The text is lowercased with Locale.US so the match does not depend on the device
            // locale; for example "ACTIVE" becomes "active" and returns ACTIVE. A null value
            // compares unequal to every constant, so the method returns null.
            if (status.value.equals(value == null ? null : value.toLowerCase(Locale.US))) {
                return status;
            }
        }
        return null;
    }
}
