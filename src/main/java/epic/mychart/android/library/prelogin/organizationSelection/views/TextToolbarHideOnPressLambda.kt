package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Press handler that hides the keyboard; the pointer change and offset are not used.
 */
internal class TextToolbarHideOnPressLambda(
    private val textToolbar: SoftwareKeyboardController?
) : Function2<PointerInputChange, Offset, Unit> {
    override fun invoke(change: PointerInputChange, offset: Offset) {
        // When no controller is available, a press does nothing here.
        textToolbar?.hide()
    }
}
