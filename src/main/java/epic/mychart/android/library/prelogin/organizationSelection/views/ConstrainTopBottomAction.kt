/*
 * Bounds an item vertically between its parent's top and the top of the given barrier in a
 * ConstraintLayout.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference


internal class ConstrainTopBottomAction(private val barrier: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    fun applyConstraints(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
        // No height is set here, so these links alone don't stretch the item to fill that span.
        constrainAs.bottom.linkTo(barrier.top)
    }

    override fun invoke(p1: ConstrainScope) {
        applyConstraints(p1)
    }

}
