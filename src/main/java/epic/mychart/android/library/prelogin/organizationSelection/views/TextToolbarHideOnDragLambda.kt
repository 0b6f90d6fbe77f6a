package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Drag handler that hides the keyboard; the offset is not used.
 */
internal class TextToolbarHideOnDragLambda(
    private val textToolbar: SoftwareKeyboardController?
) : Function1<Offset, Unit> {
    override fun invoke(offset: Offset) {
        // When no controller is available, a drag does nothing here.
        textToolbar?.hide()
    }
}
