package epic.mychart.android.library.trackmyhealth;

/**
 * Enum to keep track of the different entry modes of a flowsheet
 */
enum FlowsheetEntryMode
{
    NORMAL(1),
    DAY(2);

    private final int _value;

    FlowsheetEntryMode(int value)
    {
        _value = value;
    }

    public static FlowsheetEntryMode toEntryMode(int value)
    {
        for (FlowsheetEntryMode type : FlowsheetEntryMode.values())
        {
            if (type.getValue() == value)
            {
                return type;
            }
        }

        // Unknown or missing values fall back to NORMAL.
        return NORMAL;
    }

    public int getValue()
    {
        return _value;
    }
}
