/*
 * Draws the Scaffold's main area: a box padded by the inner padding that holds
 * OrgSelectionContentView wired to onRefresh, with LoadingView on top when the model held on
 * OrgSelectionActivity calls for it. The padding is a real input, so invoke first folds whether it
 * changed into the flags, then decides whether to skip.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import epic.mychart.android.library.prelogin.organizationSelection.views.LoadingView
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionContentView

internal class OrgScaffoldContent(
    private val onRefresh: () -> Unit,
) : Function3<PaddingValues, Composer, Int, Unit> {
    override fun invoke(innerPadding: PaddingValues, c: Composer, i: Int) {
        var index = i
        // When bits 1 to 3 say nothing about innerPadding, the composer is asked directly: a
        // changed padding sets 0b0100 and an unchanged one sets 0b0010.
        if (index and 0b1110 == 0) {
            index = index or if (c.changed(innerPadding)) 0b0100 else 0b0010
        }
        // Skipping needs the masked flags to equal 0b0010010. With i = 16 and unchanged padding,
        // index becomes 18 and may skip. With changed padding it becomes 20, masks to 16 and
        // redraws.
        if (index and 0b1011011 != 0b0010010 || !c.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1095197482,
                    index,
                    -1,
                    "epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (OrgSelectionActivity.kt:297)"
                )
            }
            // Main content box, top-start aligned, inside the scaffold padding
            composeWith(c, 0) {
                Box(modifier = Modifier.padding(innerPadding), contentAlignment = Alignment.TopStart) {
                    // Page Content
                    OrgSelectionContentView(onRefresh)

                    // Show loading indicator over page content while the sheet flag is set or no
                    // organizations are loaded
                    val model = OrgSelectionActivity.orgModel
                    if (model.showLocationFilters.value || model.organizationList.isEmpty()) {
                        LoadingView()
                    }
                }
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            c.skipToGroupEnd()
        }
    }
}
