package epic.mychart.android.library.trackmyhealth;

/**
 * Enum representing the status of the flowsheet.
 */
/*package*/
enum FlowsheetStatus {
    /**
     * Indicates that the flowsheet is active.
     */
    ACTIVE(1),

    /**
     * Indicates that the flowsheet is completed.
     */
    COMPLETED(2);

    private final int _value;

    private FlowsheetStatus(int value) {
        this._value = value;
    }

    /**
     * @param value the value to convert
     * @return the FlowsheetStatus that corresponds to the given value or FlowsheetStatus.ACTIVE if none exists.
     */
    public static FlowsheetStatus toStatus(int value) {
        // Unknown codes, such as 0 or 3, fall back to ACTIVE.
        FlowsheetStatus[] values = values();
        for (FlowsheetStatus status : values) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return ACTIVE;
    }

    /**
     * @return the integer associated with this FlowsheetStatus
     */
    public int getValue() {
        return _value;
    }
}
