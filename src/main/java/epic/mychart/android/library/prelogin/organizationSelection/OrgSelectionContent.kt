/*
 * Draws the bottom-bar content. invoke passes the Composer and change flags to renderContent. That
 * either reuses the previous group or emits OrgSelectionButtonView through composeWith, and it
 * wraps the work in trace start and end events while a trace is running.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionButtonView

internal object OrgSelectionContent : Function2<Composer, Int, Unit> {
    override fun invoke(
        p1: Composer,
        p2: Int
    ) {
        renderContent(p1, p2)
    }

    private fun renderContent(composer: Composer, changed: Int) {
        // Masking with 0x0b and getting 2 means no input changed; if the composer can also skip,
        // the whole group from the last composition is kept.
        if ((changed and 0x0b) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // The trace key is the same 910336306 used for the lambda in
                // OrgSelectionComposables, which ties the event to that lambda.
                traceEventStart(
                    910336306,
                    changed,
                    -1,
                    "epic.mychart.android.library.prelogin.organizationSelection.ComposableSingletons\$OrgSelectionActivityKt.lambda-1.<anonymous> (OrgSelectionActivity.kt:295)"
                )
            }

            composeWith(composer, 0) { OrgSelectionButtonView() }

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
