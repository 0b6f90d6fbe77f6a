package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.runtime.l
import epic.mychart.android.library.prelogin.organizationSelection.views.showOrgSelectionHeader

/**
 * Composable body for the scaffold's top bar showing the page header.
 */
internal class OrgListContent(private val onClose: () -> Unit, ) : Function2<l, Int, Unit> {
    override fun invoke(it: l, i: Int) {
        // Mask 0b1011 equal to 0b0010 means the parameters are unchanged, allowing a skip when the
        // composer permits it.
        if (i and 0b1011 != 0b0010 || !it.r()) {
            if (androidx.compose.runtime.o.G()) {
                androidx.compose.runtime.o.S(
                    363943665,
                    i,
                    -1,
                    "epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (OrgSelectionActivity.kt:293)"
                )
            }
            showOrgSelectionHeader(onClose, it, 0)
            if (androidx.compose.runtime.o.G()) {
                androidx.compose.runtime.o.R()
            }
        } else {
            it.z()
        }
    }
}
