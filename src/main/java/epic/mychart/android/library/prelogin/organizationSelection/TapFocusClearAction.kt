/*
 * Tap callback that ignores the tap position and hides the soft keyboard. With a null controller,
 * a tap does nothing.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class TapFocusClearAction(private val keyboardController: SoftwareKeyboardController?) : (Offset) -> Unit {
    override fun invoke(p1: Offset) {
        clearFocusOnTap(p1)
    }
    
    private fun clearFocusOnTap(offset: Offset) {
        keyboardController?.hide()
    }
}
