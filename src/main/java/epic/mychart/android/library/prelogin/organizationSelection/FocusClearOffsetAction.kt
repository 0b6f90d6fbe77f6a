package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.ui.geometry.f
import androidx.compose.ui.platform.d4

/**
 * Drag-start handler; the offset is ignored and the keyboard is hidden when a controller exists.
 */
internal class FocusClearOffsetAction(private val keyboardController: d4?) : (f) -> Unit {
    override fun invoke(p1: f) {
        clearFocus(p1.x())
    }
    
    private fun clearFocus(offset: Long) {
        keyboardController?.b()
    }
}
