/*
 * Drag-start callback that ignores the start offset and hides the soft keyboard. It does nothing
 * when the controller is null.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class FocusClearOffsetAction(private val keyboardController: SoftwareKeyboardController?) : (Offset) -> Unit {
    override fun invoke(p1: Offset) {
        clearFocus(p1)
    }
    
    private fun clearFocus(offset: Offset) {
        keyboardController?.hide()
    }
}
