package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.foundation.FocusableKt
import androidx.compose.foundation.layout.j0
import androidx.compose.foundation.layout.w0
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.m2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.p
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.t
import androidx.compose.ui.text.style.i
import com.brivitra.patientengagement.core.search.SearchResult
import epic.mychart.android.library.R
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity

/**
 * Renders the help line above the results; results is read only for its size.
 */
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
        if (`$changed` and 0x51 == 0x10 && composer.r()) {
            composer.z()
        } else {
            if (isTraceInProgress()) traceEventStart(2033952047, `$changed`, -1, "epic.mychart.android.library.prelogin.organizationSelection.views.SearchResultsView.<anonymous>.<anonymous>.<anonymous> (OrgSelectionContentView.kt:176)")
            val verticalPadding = 8f
            // The spoken label joins the help text and the result count, so with 3 results the
            // count string receives "3".
            val semanticsModifier = androidx.compose.ui.semantics.m.c(
                j0.m(
                    w0.h(Modifier, 0.0f, 1, null),
                    0.0f,
                    androidx.compose.ui.unit.h.k(verticalPadding),
                    0.0f,
                    androidx.compose.ui.unit.h.k(verticalPadding),
                    5,
                    null
                ),
                false,
                { semantics: SemanticsPropertyReceiver ->
                    t.Q(semantics, context.getString(R.string.wp_org_selection_multi_select_help_text) + " " +
                        context.getString(R.string.wp_org_selection_base_state_search_results_ax, results.size.toString()))
                },
                1,
                null
            )
            // The help text only takes focus when organizations are already selected
            val modifier = semanticsModifier.then(
                if (!OrgSelectionActivity.orgModel.selectedOrgs.isEmpty())
                    FocusableKt.b(p.a(Modifier, OrgSelectionActivity.orgModel.focusRequester), false, null, 3, null)
                else
                    Modifier
            )
            // Only the help text is shown on screen; the result count is heard only through the
            // semantics label above.
            val helpText = context.getString(R.string.wp_org_selection_multi_select_help_text)
            m2.b(helpText, modifier, 0L, 0L, null, null, null, 0L, null, i.h(i.b.a()), 0L, 0, false, 0, 0, null, null, composer, 0, 0, 130556)
            if (isTraceInProgress()) traceEventEnd()
        }
    }
}
