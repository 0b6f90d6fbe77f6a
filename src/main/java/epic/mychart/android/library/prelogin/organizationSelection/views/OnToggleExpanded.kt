/*
 * Checkbox change handler that stores the requested value, hides the soft keyboard and forwards
 * the value with its server to the activity's shared org model.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import epic.mychart.android.library.prelogin.WebServer

internal class OnToggleExpanded(
    private val expanded: MutableState<Boolean>,
    private val keyboardController: SoftwareKeyboardController?,
    private val server: WebServer
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // The value is assigned, not flipped. Repeating the same value leaves the state as it was
        // but still notifies the model each time.
        expanded.value = value
        keyboardController?.hide()
        OrgSelectionActivity.orgModel.setServerSelected(expanded.value, server)
    }
}
