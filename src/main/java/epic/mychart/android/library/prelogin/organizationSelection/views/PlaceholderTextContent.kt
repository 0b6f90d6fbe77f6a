/*
 * Renders the search bar's placeholder text from a localized string resource as a composable
 * content block. It skips recomposition when permitted and wraps the work in trace events when
 * tracing is on.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.composeWith

internal class PlaceholderTextContent(
    private val context: Context
) : Function2<Composer, Int, Unit> {
    fun renderPlaceholderText(composer: Composer, flags: Int) {
        // If the masked flags equal 2 and the composer can skip, nothing here changed, so the
        // group is skipped instead of rebuilding the Text.
        if ((flags and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(1564233275, flags, -1, "epic.mychart.android.library.prelogin.organizationSelection.views.SearchBarRow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrgSelectionHeaderView.kt:269)")
        }
        // The string is looked up again on every composition that isn't skipped.
        val text = context.getString(R.string.wp_org_selection_search_bar_placeholder)
        // Only the text is given; every other argument keeps its default.
        composeWith(composer, 0) { Text(text) }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
    override fun invoke(p1: Composer, p2: Int) {
        renderPlaceholderText(p1, p2)
    }
}
