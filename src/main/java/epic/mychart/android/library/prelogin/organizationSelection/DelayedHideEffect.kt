package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Acts on focus only when visibleState is false (the sheet was hidden); a true value does nothing.
 */
internal class DelayedHideEffect(
    private val visibleState: MutableState<Boolean>,
    private val focusManager: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!visibleState.value) {
            // Waits 200 ms before touching focus; cancellation of the effect during this wait
            // skips the focus call.
            delay(200L)
            focusManager.requestFocus()
        }
    }
}
