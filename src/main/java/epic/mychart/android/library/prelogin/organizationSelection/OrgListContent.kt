/*
 * Header slot for the scaffold: unless skipped, it calls showOrgSelectionHeader with onClose,
 * wrapped in trace markers.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import epic.mychart.android.library.prelogin.organizationSelection.views.showOrgSelectionHeader

internal class OrgListContent(private val onClose: () -> Unit, ) : Function2<Composer, Int, Unit> {
    override fun invoke(it: Composer, i: Int) {
        // The header is redrawn unless (i and 0b1011) equals 0b0010 while the composer skips. With
        // i = 2 it skips. With i = 3, bit 0 stays set, the masked value is 3, and the header
        // renders.
        if (i and 0b1011 != 0b0010 || !it.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    363943665,
                    i,
                    -1,
                    "epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (OrgSelectionActivity.kt:293)"
                )
            }
            showOrgSelectionHeader(onClose, it, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            it.skipToGroupEnd()
        }
    }
}
