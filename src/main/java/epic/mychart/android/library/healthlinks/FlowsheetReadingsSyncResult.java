/*
 * Maps the server's status text for one uploaded row type to a constant. ExternalAccountService
 * also sets TIMEOUT itself when the upload request times out.
 */
package epic.mychart.android.library.healthlinks;

import java.util.Locale;

/**
 * What the server made of the readings sent for one data type.
 */
public enum FlowsheetReadingsSyncResult {
    SUCCESS,
    PARTIAL_SUCCESS,
    FAILURE,
    INVALID_DATA,
    DISCONNECTED,
    BAD_VERSION,
    TIMEOUT;

    /**
     * Reads a status as the server sends it ("SUCCESS", "PARTIAL-SUCCESS", "INVALID-DATA", …, in
     * any case); anything else is a failure.
     */
    public static FlowsheetReadingsSyncResult fromStatus(String status) {
        if (status == null) {
            return FAILURE;
        }
        // Example: " partial-success" becomes "PARTIAL_SUCCESS" and matches PARTIAL_SUCCESS.
        String name = status.trim().toUpperCase(Locale.ROOT).replace('-', '_');
        for (FlowsheetReadingsSyncResult result : values()) {
            if (result.name().equals(name)) {
                return result;
            }
        }
        return FAILURE;
    }
}
