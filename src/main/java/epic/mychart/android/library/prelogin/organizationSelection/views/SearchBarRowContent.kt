/*
 * Wraps caller-supplied composable content in a full-width Box aligned to the top start,
 * forwarding part of the caller's change flags. The content lambda and the changed value are fixed
 * at construction, while the composer and flags arrive with each invocation.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import epic.mychart.android.library.prelogin.organizationSelection.composeWith

internal class SearchBarRowContent(
    private val content: (Composer, Int) -> Unit,
    private val changed: Int
) : Function2<Composer, Int, Unit> {
    fun renderSearchBarRow(composer: Composer, flags: Int) {
        // Skips when the masked flags equal 2 and the composer allows skipping.
        if ((flags and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Tracing runs only when a composition trace is active and is closed by the matching
        // traceEventEnd() at the end.
        if (isTraceInProgress()) {
            traceEventStart(210098594, flags, -1, "epic.mychart.android.library.prelogin.organizationSelection.views.SearchBarRow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrgSelectionHeaderView.kt:264)")
        }
        val modifier = Modifier.fillMaxWidth()
        composeWith(composer, 0) {
            Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
                // Only bits 1 to 3 of changed pass through: for example, changed = 0x1F becomes
                // 0xE, and changed = 5 becomes 4, so bit 0 and all higher bits are dropped.
                content(currentComposer, changed and 0xe)
            }
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
    override fun invoke(p1: Composer, p2: Int) {
        renderSearchBarRow(p1, p2)
    }
}
