/*
 * Semantics block that marks the header element as hidden from accessibility services, so screen
 * readers skip it. Its body is the same as SemanticsModifier's.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.semantics.hideFromAccessibility

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object HeaderSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(p1: SemanticsPropertyReceiver) = applyHeaderSemantics(p1)

    private fun applyHeaderSemantics(p1: SemanticsPropertyReceiver) {
        p1.hideFromAccessibility()
    }
}
