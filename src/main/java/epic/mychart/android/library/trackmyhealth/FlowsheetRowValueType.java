package epic.mychart.android.library.trackmyhealth;

/**
 * Enum representing the type of value which the row accepts
 */
public enum FlowsheetRowValueType {

    /**
     * Indicates that the flowsheet row is of type numeric
     */
    NUMERIC(1),

    /**
     * Indicates that the flowsheet row is of type string
     */
    STRING(2),

    /**
     * Indicates that the flowsheet row is of type CustomList
     */
    CUSTOM_LIST(8);

    private final int _value;

    private FlowsheetRowValueType(int value) {
        this._value = value;
    }

    /**
     * @param value the value to convert
     * @return the FlowsheetRowValueType that corresponds to the given value or FlowsheetRowValueType.NUMERIC if none exists.
     */
    public static FlowsheetRowValueType toRowValueType(int value) {
        // Codes are 1, 2 and 8, not ordinals, so lookup scans values(). Any other code, such as 4,
        // falls back to NUMERIC.
        FlowsheetRowValueType[] values = values();
        for (FlowsheetRowValueType type : values) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return NUMERIC;
    }

    /**
     * @return the integer associated with this FlowsheetRowValueType
     */
    public int getValue() {
        return _value;
    }
}
