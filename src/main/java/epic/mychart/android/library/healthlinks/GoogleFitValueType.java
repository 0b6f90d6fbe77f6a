/*
 * Maps Google Fit's two numeric value kinds to the JSON key, intVal or fpVal, under which a data
 * point's value is stored.
 */
package epic.mychart.android.library.healthlinks;

/**
 * How Google Fit stores a data point's value, and the JSON key it is read from.
 */
public enum GoogleFitValueType {
    INTEGER_VALUE("intVal"),
    FLOAT_POINT_VALUE("fpVal");

    private final String valueTypeString;

    GoogleFitValueType(String valueTypeString) {
        this.valueTypeString = valueTypeString;
    }

    public String getValueTypeString() {
        return valueTypeString;
    }
}
