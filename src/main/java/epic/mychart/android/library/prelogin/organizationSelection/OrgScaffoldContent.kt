package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.layout.j
import androidx.compose.foundation.layout.j0
import androidx.compose.foundation.layout.l0
import androidx.compose.runtime.e
import androidx.compose.runtime.j2
import androidx.compose.runtime.l
import androidx.compose.runtime.n3
import androidx.compose.ui.b
import androidx.compose.ui.g
import androidx.compose.ui.layout.u
import epic.mychart.android.library.prelogin.organizationSelection.views.LoadingView
import epic.mychart.android.library.prelogin.organizationSelection.views.orgSelectionContentView

internal class OrgScaffoldContent(
    private val onRefresh: () -> Unit,
) : Function3<l0, l, Int, Unit> {
    /**
     * Scaffold body placing the page content inside the padding with a loading overlay.
     */
    override fun invoke(innerPadding: l0, c: l, i: Int) {
        var index = i
        // When the caller left the padding's change bits unset, they are computed here: 0b0100 if
        // innerPadding changed, 0b0010 if equal.
        if (index and 0b1110 == 0) {
            index = index or if (c.P(innerPadding)) 0b0100 else 0b0010
        }
        // Skips only when the padding is unchanged and the composer can skip; otherwise the whole
        // box is recomposed.
        if (index and 0b1011011 != 0b0010010 || !c.r()) {
            if (androidx.compose.runtime.o.G()) {
                androidx.compose.runtime.o.S(
                    1095197482,
                    index,
                    -1,
                    "epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity.onCreate.<anonymous>.<anonymous>.<anonymous> (OrgSelectionActivity.kt:297)"
                )
            }
            // Main content box
            val modifier = j0.h(g.a_4, innerPadding)
            // Each c.e group opened here must be closed by a matching c.M or c.N below in reverse
            // order, or the slot table is corrupted.
            c.e(733328855)
            val measurePolicy = androidx.compose.foundation.layout.g.g(b.a_4.k(), false, c, 0)
            c.e(-1323940314)
            val compositeKeyHash = androidx.compose.runtime.i.a(c, 0)
            val localMap = c.D()
            val nodeCompanion = androidx.compose.ui.node.g.e_3
            val factory = nodeCompanion.a()
            val skippableUpdate = u.b(modifier)
            // The node must be emitted under the expected applier type; otherwise composition
            // fails immediately.
            if (c.t() !is e) {
                androidx.compose.runtime.i.c()
            }
            c.q()
            // While inserting, a new layout node is created from the factory; on recomposition the
            // existing node is reused.
            if (c.l()) {
                c.w(factory)
            } else {
                c.F()
            }
            val updater = n3.a(c)
            n3.c(updater, measurePolicy, nodeCompanion.c())
            n3.c(updater, localMap, nodeCompanion.e())
            val setKeyHash = nodeCompanion.b()
            // The key hash is rewritten only on first insertion or when it changed, avoiding
            // redundant node updates.
            if (updater.l() || updater.f() != compositeKeyHash) {
                updater.H(compositeKeyHash)
                updater.y(compositeKeyHash, setKeyHash)
            }
            skippableUpdate(j2.a(j2.b(c)), c, 0)
            c.e(2058660585)
            val mod = j.a

            // Page Content
            orgSelectionContentView(onRefresh, c, 0)

            // Group around the conditional overlay so its presence or absence keeps the slot table
            // stable.
            c.e(386650758)
            // Show loading indicator over page content while the sheet flag is set or no organizations are loaded
            if (OrgSelectionActivity.selectionState.sheetRequested.value || OrgSelectionActivity.selectionState.organizations.isEmpty()) {
                LoadingView(c, 0)
            }
            // Closes, in reverse, the overlay group, content group, node, layout group and box
            // group opened above.
            c.M()
            c.M()
            c.N()
            c.M()
            c.M()
            if (androidx.compose.runtime.o.G()) {
                androidx.compose.runtime.o.R()
            }
        } else {
            c.z()
        }
    }
}
