/*
 * Builds the header item of the search results list: a centered help text whose accessibility
 * description also carries a result count. It reads the shared organization model to decide
 * whether the text becomes focusable and attaches the model's main focus requester, so focus can
 * be moved to it. The first check lets an unchanged call reuse its last output.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.search.SearchResult
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import epic.mychart.android.library.prelogin.organizationSelection.composeWith

internal class SearchResultsItemContent(
    private val context: Context,
    private val results: List<SearchResult>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        `$this$item`: LazyItemScope,
        composer: Composer,
        `$changed`: Int
    ) {
        // Skip recomposition when nothing relevant changed
        if (`$changed` and 0x51 == 0x10 && composer.skipping) {
            // Example: $changed 0x10 masks to 0x10 and skips when the composer allows it; 0x11
            // masks to 0x11, so the item is built.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) traceEventStart(2033952047, `$changed`, -1, "epic.mychart.android.library.prelogin.organizationSelection.views.SearchResultsView.<anonymous>.<anonymous>.<anonymous> (OrgSelectionContentView.kt:176)")
            // The same 8 dp is used above and below the text.
            val verticalPadding = 8f
            val semanticsModifier = Modifier
                .fillMaxWidth()
                .padding(top = verticalPadding.dp, bottom = verticalPadding.dp)
                .semantics(mergeDescendants = false) {
                    // The description is the help text, a space, then the count string filled with
                    // results.size, e.g. three results pass "3"; it uses the size of results as
                    // given, not a count of rows shown.
                    contentDescription = context.getString(R.string.wp_org_selection_multi_select_help_text) + " " +
                        context.getString(R.string.wp_org_selection_base_state_search_results_ax, results.size.toString())
                }
            // The help text only takes focus when organizations are already selected
            val modifier = semanticsModifier.then(
                if (!OrgSelectionActivity.orgModel.organizationsToAdd.isEmpty())
                    Modifier.focusRequester(OrgSelectionActivity.orgModel.mainViewFocusRequester).focusable()
                else
                    Modifier
            )
            // The visible text is only the help text; the count appears only in the semantics
            // description.
            val helpText = context.getString(R.string.wp_org_selection_multi_select_help_text)
            composeWith(composer, 0) { Text(helpText, modifier, textAlign = TextAlign.Center) }
            // Closes the trace section opened above when tracing is on.
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
