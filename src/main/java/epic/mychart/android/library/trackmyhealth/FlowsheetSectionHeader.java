package epic.mychart.android.library.trackmyhealth;

/**
 * A flowsheet entry that only carries a section title.
 */
/*package*/ class FlowsheetSectionHeader extends Flowsheet {

    private final String title;

    /**
     * Carries only a title; none of the flowsheet data is set here.
     */
    public FlowsheetSectionHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
