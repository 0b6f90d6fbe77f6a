/*
 * On click, hides the soft keyboard if a controller was supplied, then sets the shared org model's
 * showLocationFilters to true.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.platform.SoftwareKeyboardController

import android.view.View
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

internal class ShowFlagClickListener(private val keyboardController: SoftwareKeyboardController?) : View.OnClickListener {
    override fun onClick(view: View) {
        // With a null controller, the keyboard step is skipped and the flag is still set.
        keyboardController?.hide()
        OrgSelectionActivity.orgModel.showLocationFilters.value = true
    }
}
