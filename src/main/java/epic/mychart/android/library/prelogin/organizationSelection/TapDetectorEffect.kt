/*
 * Pointer input body that runs drag and tap detection side by side in two child coroutines, each
 * hiding the soft keyboard through its action class.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class TapDetectorEffect(private val keyboardController: SoftwareKeyboardController?) : suspend (PointerInputScope) -> Unit {
    /**
     * coroutineScope waits for both children, so invoke suspends while detection runs, and
     * cancelling it stops both.
     */
    override suspend fun invoke(scope: PointerInputScope) = coroutineScope {
        // Handle drag gestures
        launch {
            scope.detectDragGestures(
                onDragStart = FocusClearOffsetAction(keyboardController),
                onDrag = PointerFocusClearAction(keyboardController),
            )
        }
        // Handle tap gestures
        launch {
            scope.detectTapGestures(
                onTap = TapFocusClearAction(keyboardController)
            )
        }
        // The explicit Unit makes the block return Unit rather than the tap coroutine's Job.
        Unit
    }
}
