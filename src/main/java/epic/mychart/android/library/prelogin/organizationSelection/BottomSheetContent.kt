package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.layout.o
import androidx.compose.runtime.l
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionLocationSheetView

/**
 * Composable lambda body for the sheet content; the Int carries Compose change flags.
 */
internal class BottomSheetContent(private val onDismiss: () -> Unit, ) : Function3<o, l, Int, Unit> {
    override fun invoke(sheetContext: o, it: l, index: Int) {
        // Bits 0b1010001 compared to 0b0010000 mean no relevant input changed; skipping is allowed
        // only if the composer also reports it may skip.
        if (index and 0b1010001 != 0b0010000 || !it.r()) {
            // Trace markers are emitted only while composition tracing is enabled, and S and R
            // must stay paired.
            if (androidx.compose.runtime.o.G()) {
                androidx.compose.runtime.o.S(
                    -855744701,
                    index,
                    -1,
                    "epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity.onCreate.<anonymous>.<anonymous> (OrgSelectionActivity.kt:268)"
                )
            }
            // Bottom Sheet Content
            OrgSelectionLocationSheetView(onDismiss, it, 0)
            if (androidx.compose.runtime.o.G()) {
                androidx.compose.runtime.o.R()
            }
        } else {
            // Skipping reuses the previously composed sheet content.
            it.z()
        }
    }
}
