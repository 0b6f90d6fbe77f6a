package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.runtime.k1
import androidx.compose.ui.focus.o
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Acts on focus only when visibleState is false; a true value does nothing.
 */
internal class DelayedHideEffect(
    private val visibleState: k1<Boolean>,
    private val focusManager: o
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!visibleState.value) {
            // Waits 200 ms before touching focus; cancellation of the effect during this wait
            // skips the focus call.
            delay(200L)
            focusManager.e()
        }
    }
}
