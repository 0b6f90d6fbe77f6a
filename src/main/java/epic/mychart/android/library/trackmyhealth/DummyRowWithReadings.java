package epic.mychart.android.library.trackmyhealth;

/**
 * A placeholder {@link FlowsheetRowWithReadings} that only carries a label.
 */
final class DummyRowWithReadings extends FlowsheetRowWithReadings {

    private String label;

    DummyRowWithReadings(String label) {
        this.label = label;
    }

    String getLabel() {
        return label;
    }
}
