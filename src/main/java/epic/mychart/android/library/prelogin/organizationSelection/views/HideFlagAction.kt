/*
 * Sets the shared org model's showLocationFilters to false, the reverse of what
 * ShowFlagClickListener sets when the secondary button is clicked.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

internal object HideFlagAction : () -> Unit {
    fun clearPendingFlag() {
        OrgSelectionActivity.orgModel.showLocationFilters.value = false
    }

    override fun invoke() {
        clearPendingFlag()
    }
}
