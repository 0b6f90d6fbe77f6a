package epic.mychart.android.library.trackmyhealth;

/**
 * Enum which identifies the source of a flowsheet reading, if it was pulled from an external service.
 */

public enum FlowsheetReadingExternalSource {
    /**
     * These integers are what is written to parcels and read from XML, so changing one alters how
     * stored or sent readings decode.
     */
    UNKNOWN(-1),
    APPLE_HEALTH_KIT(1),
    WITHINGS(2),
    FITBIT(3),
    GOOGLE_FIT(4),
    FHIR(5),
    HEALTH_CONNECT(6);

    private final int _value;

    private FlowsheetReadingExternalSource(int value) {
        _value = value;
    }

    /**
     * Get the integer value for this external source
     * @return Integer value
     */
    public int getValue() {
        return _value;
    }

    /**
     * Return the string representation of an external source
     * @return String representing the value of the external source
     */
    public String getString() {
        return Integer.toString(_value);
    }

    /**
     * Get the {@link FlowsheetReadingExternalSource} from the value passed in.
     * @param value The value to search for
     * @return The {@link FlowsheetReadingExternalSource} associated to the value specified, UNKNOWN if not found
     */
    public static FlowsheetReadingExternalSource getExternalSource(int value) {
        // Values that match no constant, including unexpected integers from a parcel or XML, map
        // to UNKNOWN rather than throwing.
        for (FlowsheetReadingExternalSource externalSource : FlowsheetReadingExternalSource.values()) {
            if (externalSource.getValue() == value) {
                return externalSource;
            }
        }
        return UNKNOWN;
    }

}
