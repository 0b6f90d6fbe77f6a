/*
 * Drag callback that ignores both the pointer change and the drag amount and hides the soft
 * keyboard on every drag event. It does nothing with a null controller.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class PointerFocusClearAction(private val keyboardController: SoftwareKeyboardController?) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(p1: PointerInputChange, p2: Offset) {
        clearFocusOnPointer(p2)
    }
    
    private fun clearFocusOnPointer(offset: Offset) {
        keyboardController?.hide()
    }
}
