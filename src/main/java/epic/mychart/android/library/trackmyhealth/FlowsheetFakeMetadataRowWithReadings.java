/*
 * Adds no behavior of its own: its constructor only narrows the parent's to accept a
 * FlowsheetFakeMetadataRow, so these readings are built only from that row type.
 */
package epic.mychart.android.library.trackmyhealth;

/**
 * The readings of a {@link FlowsheetFakeMetadataRow}: the meal timing or test type that goes with
 * the readings of the row before it.
 */
class FlowsheetFakeMetadataRowWithReadings extends FlowsheetRowWithReadings {

    FlowsheetFakeMetadataRowWithReadings(FlowsheetFakeMetadataRow row) {
        super(row);
    }
}
