/*
 * Builds the organization selection page inside a composable slot that receives padding. Unless
 * skipped, it wraps a Scaffold whose modifier attaches the given FocusRequester, makes the page
 * focusable and installs TapDetectorEffect, so drags and taps hide the soft keyboard. The header
 * slot gets OrgListContent bound to onClose, and the bottom bar comes from
 * OrgSelectionComposables. The content slot gets OrgScaffoldContent bound to onRefresh, which
 * receives the Scaffold's own inner padding.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

internal class FocusableContainer(
    private val focusRequester: FocusRequester,
    private val onClose: () -> Unit,
    private val onRefresh: () -> Unit,
) : Function3<PaddingValues, Composer, Int, Unit> {
    override fun invoke(innerPadding: PaddingValues, body: Composer, item: Int) {
        // This uses the same skip rule as the sheet body: item 16 while the composer skips jumps
        // past the group, and any other masked value draws the scaffold.
        if (item and 0b1010001 != 0b0010000 || !body.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2059376364,
                    item,
                    -1,
                    "epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity.onCreate.<anonymous>.<anonymous> (OrgSelectionActivity.kt:271)"
                )
            }
            composeWith(body, 0) {
                // Hide the keyboard when the content is dragged or tapped
                val keyboardController = LocalSoftwareKeyboardController.current
                // Attaching the requester and making the node focusable lets code holding
                // focusRequester move focus onto the page itself.
                val focusable = Modifier
                    .focusRequester(focusRequester)
                    .focusable()
                // The pointer handler is rebuilt only when the keyboard controller changes.
                val pointerHandler = remember(keyboardController) { TapDetectorEffect(keyboardController) }
                // The pointer input is keyed on Unit, a constant, so no key change restarts the
                // gesture coroutine.
                Scaffold(
                    modifier = focusable.pointerInput(Unit, pointerHandler as suspend PointerInputScope.() -> Unit),
                    // Page Header
                    topBar = OrgListContent(onClose) as @Composable () -> Unit,
                    bottomBar = OrgSelectionComposables.getBottomBarContent(),
                    content = OrgScaffoldContent(onRefresh) as @Composable (PaddingValues) -> Unit
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            body.skipToGroupEnd()
        }
    }
}
