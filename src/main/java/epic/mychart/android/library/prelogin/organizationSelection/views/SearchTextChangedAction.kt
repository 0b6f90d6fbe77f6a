/*
 * Records user edits in the shared org model, setting searchTermEdited to true before storing the
 * new text in searchTerm.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

internal object SearchTextChangedAction : (String) -> Unit {
    fun onSearchTextChanged(text: String) {
        OrgSelectionActivity.orgModel.searchTermEdited.value = true
        OrgSelectionActivity.orgModel.searchTerm.value = text
    }

    override fun invoke(p1: String) {
        onSearchTextChanged(p1)
    }

}
