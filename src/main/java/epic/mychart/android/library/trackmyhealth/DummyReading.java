package epic.mychart.android.library.trackmyhealth;

/**
 * A placeholder reading holding a fixed text, "-" by default.
 * It is never abnormal and reports itself as editable.
 */
class DummyReading extends FlowsheetReading {

    private String text;
    public DummyReading() {
        this("-");
    }

    public DummyReading(String text) {
        this.text = text;
    }

    @Override
    public String getStringValue() {
        return text;
    }

    @Override
    public FlowsheetRowValueType getValueType() {
        return FlowsheetRowValueType.STRING;
    }

    @Override
    public boolean isAbnormal() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
