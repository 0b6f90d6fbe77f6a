package epic.mychart.android.library.sharedmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a selected value, whether something is selected, and the list of selections.
 */
public class SelectionState {


    private String selectedValue = "";
    private boolean hasSelection = false;
    /**
     * Raw list; callers choose the element type and setSelections replaces the reference without
     * copying.
     */
    private List selections = new ArrayList<Object>();

    public String getSelectedValue() {
        return selectedValue;
    }

    public List getSelections() {
        return selections;
    }

    public boolean hasSelection() {
        return hasSelection;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public void setSelections(List selections) {
        this.selections = selections;
    }

    public void setHasSelection(boolean hasSelection) {
        this.hasSelection = hasSelection;
    }
}
