/*
 * Semantics block that hides the modified element from accessibility services. Its body matches
 * HeaderSemantics and differs only in name.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.semantics.hideFromAccessibility

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object SemanticsModifier : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(p1: SemanticsPropertyReceiver) = applySemantics(p1)

    private fun applySemantics(p1: SemanticsPropertyReceiver) {
        p1.hideFromAccessibility()
    }
}
