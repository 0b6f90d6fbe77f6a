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

    /**
     * CustomAsyncTask stores a response here: the body as the selected value, the links that did
     * not succeed as the selections and the DXR link flag as whether there is a selection. Callers
     * read them back under the names below.
     */
    public void setResponseBody(String responseBody) {
        setSelectedValue(responseBody);
    }

    public void setNonSuccessfulLinks(List nonSuccessfulLinks) {
        setSelections(nonSuccessfulLinks);
    }

    public void setCommunityHasDxrLink(boolean communityHasDxrLink) {
        setHasSelection(communityHasDxrLink);
    }

    public String getResponseXml() {
        return getSelectedValue();
    }

    public String getContent() {
        return getSelectedValue();
    }

    public String getData() {
        return getSelectedValue();
    }

    public String getXml() {
        return getSelectedValue();
    }

    public String getProvidersXml() {
        return getSelectedValue();
    }

    public List getErrorList() {
        return getSelections();
    }

    public List getItems() {
        return getSelections();
    }

    public List getOrganizations() {
        return getSelections();
    }

    public List getOrgsNeedingLogon() {
        return getSelections();
    }

    public List getProviderRelatedItems() {
        return getSelections();
    }

    public boolean isCommunityEnabled() {
        return hasSelection();
    }

    public boolean hasMore() {
        return hasSelection();
    }
}
