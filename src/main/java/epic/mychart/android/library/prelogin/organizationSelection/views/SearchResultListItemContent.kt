/*
 * Builds one row of a lazy list of search results for organization selection. For a given index it
 * reads the result and emits nothing for organizations already in the shared preferred list. Any
 * other organization gets its card wrapped in a focusable Box whose focus events may re-scroll the
 * list for screen reader users. The opening flag checks decide whether the row can reuse its
 * previous output instead of being rebuilt.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import android.content.Context
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusEvent
import com.brivitra.patientengagement.core.search.SearchResult
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity
import epic.mychart.android.library.prelogin.organizationSelection.composeWith
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
        // $dirty starts from the caller's flags and gains bits for any argument the caller left
        // unflagged.
        var `$dirty`: Int = `$changed`
        if (`$changed` and 0xe == 0) {
            // When the caller's flags hold nothing under mask 0xe for the item scope, the composer
            // is asked: 0x4 if it changed, 0x2 if not.
            `$dirty` = (if (composer.changed(`$this$items`)) 0x4 else 0x2) or `$changed`
        }
        if (`$changed` and 0x70 == 0) {
            // Same for the index under mask 0x70; example: with $changed 0 and nothing changed,
            // $dirty is 0x12, not 0x92, so the row is built, while $changed 0x80 gives 0x92 and
            // allows a skip.
            `$dirty` = `$dirty` or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // Anything other than 0x92 under mask 0x2db, or a composer that cannot skip, makes the row
        // get built.
        if (`$dirty` and 0x2db != 0x92 || !composer.skipping) {
            // Starts a trace section only while tracing is on; the matching end follows the row.
            if (isTraceInProgress()) traceEventStart(-632812321, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
            // index comes from the lazy list and must lie within results, or get throws.
            val sr: SearchResult = results.get(index) as SearchResult
            // Organizations already added emit nothing, so their index still exists but the row
            // stays empty.
            if (!OrgSelectionActivity.orgModel.preferredOrganizations.contains(sr.resultObject)) {
                // The focus modifier is made on each build of the row and captures scope,
                // alreadyFocused, context and listState from the constructor.
                val modifier = Modifier.focusable().onFocusEvent {
                    // onFocusEvent runs on every focus state change, and scrollToItem suspends, so
                    // the work is launched on the supplied scope.
                    scope.launch {
                        // Keep the list position for screen reader users when focus first arrives
                        if (!alreadyFocused && AccessibilityUtil.isScreenReaderActive(context)) {
                            // Scrolling to the index already first visible keeps the row, e.g.
                            // index 4 stays at 4, while the offset inside it is reset to zero.
                            val firstIndex = listState.firstVisibleItemIndex
                            listState.scrollToItem(firstIndex)
                        }
                    }
                }
                // Box layout wrapping the card
                composeWith(composer, 0) {
                    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
                        // The card receives null as its first argument, plus the result's
                        // resultObject cast to WebServer and the whole result.
                        orgSelectionCard(null, sr.resultObject as WebServer, sr)
                    }
                }
            }
            if (isTraceInProgress()) traceEventEnd()
        } else {
            // A skipped row keeps what it emitted last time.
            composer.skipToGroupEnd()
        }
    }
}
