/*
 * Composable body for the location bottom sheet: unless skipped, it renders
 * OrgSelectionLocationSheetView with the dismiss callback, wrapped in trace markers.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionLocationSheetView

internal class BottomSheetContent(private val onDismiss: () -> Unit, ) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(sheetContext: ColumnScope, it: Composer, index: Int) {
        // The body runs unless the masked flags equal 0b0010000 while the composer is skipping.
        // With index 16 and skipping, it jumps to the group end. With index 17, bit 0 stays set,
        // the masked value is 17, which differs from 16, and the sheet is drawn.
        if (index and 0b1010001 != 0b0010000 || !it.skipping) {
            // Trace markers are emitted only while composition tracing is enabled, and start and
            // end must stay paired.
            if (isTraceInProgress()) {
                traceEventStart(
                    -855744701,
                    index,
                    -1,
                    "epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity.onCreate.<anonymous>.<anonymous> (OrgSelectionActivity.kt:268)"
                )
            }
            // Bottom Sheet Content
            OrgSelectionLocationSheetView(onDismiss, it, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            it.skipToGroupEnd()
        }
    }
}
