/*
 * Clears the search text by storing an empty string in the shared org model's searchTerm; it
 * serves as the clear button's click handler.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

internal object ClearSearchTextAction : () -> Unit {
    fun clearSearchText() {
        OrgSelectionActivity.orgModel.searchTerm.value = ""
    }

    override fun invoke() {
        clearSearchText()
    }

}
