/*
 * Marks a semantics node as a heading, so screen readers can announce the element as a heading and
 * jump between headings.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading


internal object SemanticsHiddenAction : (SemanticsPropertyReceiver) -> Unit {
    fun applySemantics(semantics: SemanticsPropertyReceiver) {
        semantics.heading()
    }

    override fun invoke(p1: SemanticsPropertyReceiver) {
        applySemantics(p1)
    }

}
