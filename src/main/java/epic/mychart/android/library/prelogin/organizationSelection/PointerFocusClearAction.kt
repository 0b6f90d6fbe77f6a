package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.ui.geometry.f
import androidx.compose.ui.input.pointer.z
import androidx.compose.ui.platform.d4

/**
 * Per-drag-event handler; both the pointer change and offset are ignored, so every drag step
 * requests the keyboard hide.
 */
internal class PointerFocusClearAction(private val keyboardController: d4?) : (z, f) -> Unit {
    override fun invoke(p1: z, p2: f) {
        clearFocusOnPointer(p2.x())
    }
    
    private fun clearFocusOnPointer(offset: Long) {
        keyboardController?.b()
    }
}
