package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.foundation.layout.w0
import androidx.compose.runtime.i
import androidx.compose.runtime.j2
import androidx.compose.runtime.l
import androidx.compose.runtime.n3
import androidx.compose.runtime.o
import androidx.compose.ui.g
import androidx.compose.ui.layout.u

/**
 * Composable body that lays out the supplied content in a Box that fills the available width.
 */
internal class SearchBarRowContent(
    private val content: (l, Int) -> Unit,
    private val changed: Int
) : Function2<l, Int, Unit> {
    fun renderSearchBarRow(composer: l, flags: Int) {
        // Skips the body when the parent reports that no inputs changed and the composer allows
        // skipping.
        if ((flags and 0xb) == 2 && composer.r()) {
            composer.z()
            return
        }
        // Tracing runs only when a composition trace is active and is closed by the matching o.R()
        // at the end.
        if (o.G()) {
            o.S(210098594, flags, -1, "epic.mychart.android.library.prelogin.organizationSelection.views.SearchBarRow.<anonymous>.<anonymous>.<anonymous>.<anonymous> (OrgSelectionHeaderView.kt:264)")
        }
        val modifier = w0.h(g.a_4, 0.0f, 1, null)
        // Every composer.e group opened here is closed by the composer.M() calls at the end; keep
        // them balanced.
        composer.e(733328855)
        val measurePolicy = androidx.compose.foundation.layout.g.g(androidx.compose.ui.b.a_4.k(), false, composer, 0)
        composer.e(-1323940314)
        val compositeKeyHash = i.a(composer, 0)
        val compositionLocals = composer.D()
        val companion = androidx.compose.ui.node.g.e_3
        val nodeFactory = companion.a()
        val setContent = u.b(modifier)
        if (composer.t() !is androidx.compose.runtime.e) {
            i.c()
        }
        composer.q()
        // Inserts a new layout node on first composition and reuses the existing node otherwise.
        if (composer.l()) {
            composer.w(nodeFactory)
        } else {
            composer.F()
        }
        val composerNode = n3.a(composer)
        n3.c(composerNode, measurePolicy, companion.c())
        n3.c(composerNode, compositionLocals, companion.e())
        val setCompositeKeyHash = companion.b()
        // The key hash is rewritten only for a new node or when the hash has changed.
        if (composerNode.l() || composerNode.f() != compositeKeyHash) {
            composerNode.H(compositeKeyHash)
            composerNode.y(compositeKeyHash, setCompositeKeyHash)
        }
        setContent(j2.a(j2.b(composer)), composer, 0)
        composer.e(2058660585)
        // Only the lowest bits of the captured changed flags are forwarded to the content.
        content(composer, changed and 0xe)
        composer.M()
        composer.N()
        composer.M()
        composer.M()
        if (o.G()) {
            o.R()
        }
    }

    override fun invoke(p1: l, p2: Int) {
        renderSearchBarRow(p1, p2)
    }
}
