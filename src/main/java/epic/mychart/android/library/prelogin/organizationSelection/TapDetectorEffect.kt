package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.gestures.k
import androidx.compose.ui.input.pointer.i0
import androidx.compose.ui.platform.d4

/**
 * Pointer-input block that hides the keyboard on drags and taps over the content.
 */
internal class TapDetectorEffect(private val keyboardController: d4?) : suspend (i0) -> Unit {
    override suspend fun invoke(scope: i0) {
        // Handle drag gestures
        k.e(
            scope,
            onDragStart = FocusClearOffsetAction(keyboardController),
            onDrag = PointerFocusClearAction(keyboardController),
        )
        // Handle tap gestures
        androidx.compose.foundation.gestures.i0.j(
            scope,
            onTap = TapFocusClearAction(keyboardController)
        )
    }
}
