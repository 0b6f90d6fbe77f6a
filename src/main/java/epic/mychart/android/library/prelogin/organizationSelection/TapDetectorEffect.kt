package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.SoftwareKeyboardController

/**
 * Pointer-input block that hides the keyboard on drags and taps over the content.
 */
internal class TapDetectorEffect(private val keyboardController: SoftwareKeyboardController?) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        // Handle drag gestures
        scope.detectDragGestures(
            onDragStart = FocusClearOffsetAction(keyboardController),
            onDrag = PointerFocusClearAction(keyboardController),
        )
        // Handle tap gestures
        scope.detectTapGestures(
            onTap = TapFocusClearAction(keyboardController)
        )
    }
}
