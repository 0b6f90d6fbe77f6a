/*
 * Supplies a ConstraintLayout constraint block that centres an element horizontally in its parent
 * and places its top directly below the bottom edge of the given reference.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class AnchoredConstraints(
    private val reference: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) = constrainAnchored(p1)

    private fun constrainAnchored(p1: ConstrainScope) {
        p1.centerHorizontallyTo(p1.parent)
        p1.top.linkTo(reference.bottom)
    }
}
