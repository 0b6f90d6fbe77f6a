/*
 * Maps the integer entry type to PATIENT_ENTERED (1) or DEVICE_SYNCED (2).
 */
package epic.mychart.android.library.trackmyhealth;

/**
 * Enum to keep track of the type of flowsheet entry
 */
enum FlowsheetEntryType
{
    PATIENT_ENTERED(1),
    DEVICE_SYNCED(2);

    private final int _value;

    FlowsheetEntryType(int value)
    {
        _value = value;
    }

    public static FlowsheetEntryType toEntryType(int value)
    {
        for (FlowsheetEntryType type : FlowsheetEntryType.values())
        {
            if (type.getValue() == value)
            {
                return type;
            }
        }

        // Any value other than 1 or 2 falls back to PATIENT_ENTERED.
        return PATIENT_ENTERED;
    }

    public int getValue()
    {
        return _value;
    }
}
