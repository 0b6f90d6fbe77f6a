/*
 * Applies hideFromAccessibility to a semantics node, so the element it is attached to is kept out
 * of what accessibility services present.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.hideFromAccessibility


internal object SemanticsClearAction : (SemanticsPropertyReceiver) -> Unit {
    fun applySemantics(semantics: SemanticsPropertyReceiver) {
        semantics.hideFromAccessibility()
    }

    override fun invoke(p1: SemanticsPropertyReceiver) {
        applySemantics(p1)
    }

}
