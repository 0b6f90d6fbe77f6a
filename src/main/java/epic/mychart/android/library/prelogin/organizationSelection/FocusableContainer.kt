package epic.mychart.android.library.prelogin.organizationSelection

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.l0
import androidx.compose.material.t1
import androidx.compose.runtime.internal.c
import androidx.compose.runtime.l
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.o
import androidx.compose.ui.input.pointer.i0
import androidx.compose.ui.input.pointer.q0
import androidx.compose.ui.platform.d4
import androidx.compose.ui.platform.i1

/**
 * Root scaffold wrapper that makes the content focusable and hides the keyboard on pointer input.
 */
internal class FocusableContainer(
    private val focusRequester: o,
    private val onClose: () -> Unit,
    private val onRefresh: () -> Unit,
) : Function3<l0, l, Int, Unit> {
    override fun invoke(innerPadding: l0, body: l, item: Int) {
        if (item and 0b1010001 != 0b0010000 || !body.r()) {
            if (androidx.compose.runtime.o.G()) {
                androidx.compose.runtime.o.S(
                    2059376364,
                    item,
                    -1,
                    "epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity.onCreate.<anonymous>.<anonymous> (OrgSelectionActivity.kt:271)"
                )
            }
            // Hide the keyboard when the content is dragged or tapped
            val keyboardController = body.A(i1.l()) as d4?
            val focusable = Modifier
                .focusRequester(focusRequester)
                .focusable()
            // Remembered-value group: the pointer handler is rebuilt only when the keyboard
            // controller changes or nothing was stored yet.
            body.e(1157296644)
            val keyboardChanged = body.P(keyboardController)
            var pointerHandler = body.f()
            // The empty sentinel means the first composition; a new handler is created and stored
            // for later recompositions.
            if (keyboardChanged || pointerHandler == l.a_4.a()) {
                pointerHandler = TapDetectorEffect(keyboardController)
                body.H(pointerHandler)
            }
            body.M()
            // Scaffold call whose trailing Int arguments are Compose change and default masks
            // matching this positional argument list; reordering arguments requires updating them.
            t1.b(
                q0.d(focusable, Unit, pointerHandler as suspend i0.() -> Unit),
                null,
                // Page Header
                c.b(body, 363943665, true, OrgListContent(onClose)),
                OrgSelectionComposables.getBottomBarContent(),
                null,
                null,
                0,
                false,
                null,
                false,
                null,
                0.0f,
                0L,
                0L,
                0L,
                0L,
                0L,
                c.b(body, 1095197482, true, OrgScaffoldContent(onRefresh)),
                body,
                3456,
                12582912,
                131058
            )
            if (androidx.compose.runtime.o.G()) {
                androidx.compose.runtime.o.R()
            }
        } else {
            body.z()
        }
    }
}
