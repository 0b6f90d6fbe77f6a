package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.ui.geometry.f
import androidx.compose.ui.platform.d4

/**
 * Tap handler; a null controller makes the tap a no-op.
 */
internal class TapFocusClearAction(private val keyboardController: d4?) : (f) -> Unit {
    override fun invoke(p1: f) {
        clearFocusOnTap(p1.x())
    }
    
    private fun clearFocusOnTap(offset: Long) {
        keyboardController?.b()
    }
}
