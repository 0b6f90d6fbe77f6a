package epic.mychart.android.library.healthlinks;

/**
 * What the server made of the readings sent for one data type.
 */
public enum FlowsheetReadingsSyncResult {
    SUCCESS(1),
    PARTIAL_SUCCESS(2),
    INVALID_DATA(3),
    DISCONNECTED(4),
    BAD_VERSION(5),
    TIMEOUT(6),
    FAILURE(0);

    private final int code;

    FlowsheetReadingsSyncResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The result for a status code from the server; an unknown code is a failure. */
    public static FlowsheetReadingsSyncResult fromCode(int code) {
        for (FlowsheetReadingsSyncResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return FAILURE;
    }
}
