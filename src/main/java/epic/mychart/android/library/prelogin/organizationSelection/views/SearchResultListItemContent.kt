package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.foundation.FocusableKt
import androidx.compose.foundation.layout.g
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.e
import androidx.compose.runtime.i
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.j2
import androidx.compose.runtime.n3
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.u
import androidx.compose.ui.node.ComposeUiNode
import com.brivitra.patientengagement.core.search.SearchResult
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Draws one search result row; results must hold a SearchResult at every index.
 */
class SearchResultListItemContent(
    private val results: List<SearchResult>,
    private val scope: CoroutineScope,
    private val alreadyFocused: Boolean,
    private val context: Context,
    private val listState: LazyListState
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        composer: Composer,
        `$changed`: Int
    ) {
        // Starts from the caller's change bits and fills in only the fields left unset.
        var `$dirty`: Int = `$changed`
        // When the scope bits under 0xe are unset, the composer is asked: true sets 0x4, false
        // sets 0x2.
        if (`$changed` and 0xe == 0) {
            `$dirty` = (if (composer.P(`$this$items`)) 0x4 else 0x2) or `$changed`
        }
        // The index bits under 0x70 work the same way: true sets 0x20, false sets 0x10.
        if (`$changed` and 0x70 == 0) {
            `$dirty` = `$dirty` or (if (composer.h(index)) 0x20 else 0x10)
        }
        // Anything other than 0x92 under mask 0x2db, or a false composer.r(), makes the row get
        // built.
        if (`$dirty` and 0x2db != 0x92 || !composer.r()) {
            if (isTraceInProgress()) traceEventStart(-632812321, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
            // The cast and lookup throw if the index is out of range or the item is not a
            // SearchResult.
            val sr: SearchResult = results.get(index) as SearchResult
            // Only the two-bit scope field is kept for the card's flags.
            val itemDirty = `$dirty` and 0xe
            // Excluded organizations emit nothing, so their index still exists but the row stays
            // empty.
            if (!OrgSelectionActivity.orgModel.excludedOrgs.contains(sr.resultObject)) {
                val modifier = androidx.compose.ui.focus.b.a(FocusableKt.b(Modifier, false, null, 3, null)) {
                    // The scroll work is launched on the captured scope, so the focus callback
                    // returns at once.
                    scope.launch {
                        // Keep the list position for screen reader users when focus first arrives
                        if (!alreadyFocused && AccessibilityUtil.isScreenReaderActive(context)) {
                            val firstIndex = listState.p()
                            listState.I(firstIndex)
                        }
                    }
                }
                // Box layout wrapping the card
                composer.e(733328855)
                val measurePolicy = g.g(Alignment.k(), false, composer, 0)
                composer.e(-1323940314)
                val compositeKeyHash = i.a(composer, 0)
                val localMap = composer.D()
                val nodeFactory = ComposeUiNode.a()
                val content = u.b(modifier)
                if (composer.t() !is e<*>) {
                    i.c()
                }
                composer.q()
                if (composer.l()) {
                    composer.w(nodeFactory)
                } else {
                    composer.F()
                }
                val updater = n3.a(composer)
                n3.c(updater, measurePolicy, ComposeUiNode.c())
                n3.c(updater, localMap, ComposeUiNode.e())
                val setCompositeKeyHash = ComposeUiNode.b()
                if (updater.l() || updater.f() != compositeKeyHash) {
                    updater.H(compositeKeyHash)
                    updater.y(compositeKeyHash, setCompositeKeyHash)
                }
                content(j2.a(j2.b(composer)), composer, 0)
                composer.e(2058660585)
                // The cast assumes every shown result wraps a WebServer; anything else throws.
                orgSelectionCard(
                    null,
                    sr.resultObject as WebServer,
                    sr,
                    composer,
                    (SearchResult.`$stable` shl 6) or 0x40 or ((itemDirty shl 3) and 0x380),
                    1
                )
                composer.M()
                composer.N()
                composer.M()
                composer.M()
            }
            if (isTraceInProgress()) traceEventEnd()
        } else {
            composer.z()
        }
    }
}
