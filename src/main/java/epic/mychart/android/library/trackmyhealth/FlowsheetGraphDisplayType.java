package epic.mychart.android.library.trackmyhealth;

/**
 * Enum to keep track of the display state of a flowsheet graph
 */
enum FlowsheetGraphDisplayType
{
    /**
     * Only this value shows readings; the rest are distinct empty states.
     */
    DATA_DISPLAYED,
    EMPTY_NO_DATA_IN_RANGE,
    EMPTY_TAP_TO_ADD_READINGS,
    EMPTY_NO_DATA;
}
