/*
 * Tap handler that hides the soft keyboard, flips the shared selection flag and passes the new
 * flag with its server to the activity's shared org model.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import epic.mychart.android.library.prelogin.WebServer

internal class OnTapToggle(
    private val context: Context,
    private val keyboardController: SoftwareKeyboardController?,
    private val searchToggle: MutableState<Boolean>,
    private val server: WebServer
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        val isScreenReaderActive = AccessibilityUtil.isScreenReaderActive(context)

        // While a screen reader is active the tap does nothing, so neither the flag nor the model
        // changes.
        if (!isScreenReaderActive) {
            keyboardController?.hide()
            // The model receives the value after the flip. For example, false becomes true and
            // setServerSelected(true, server) follows.
            searchToggle.value = !searchToggle.value
            OrgSelectionActivity.orgModel.setServerSelected(searchToggle.value, server)
        }
    }
}
