/*
 * Click listener that first turns off the shared model's location-filter flag, then calls the
 * supplied dismiss callback, in that order.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.view.View
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

internal class DismissOnClickListener(
    private val onDismiss: () -> Unit
) : View.OnClickListener {
    override fun onClick(view: View) {
        OrgSelectionActivity.orgModel.showLocationFilters.value = false
        onDismiss()
    }
}
