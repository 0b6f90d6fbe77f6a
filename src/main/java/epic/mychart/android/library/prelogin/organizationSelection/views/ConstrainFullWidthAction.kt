/*
 * Pins an item to its parent's top edge and stretches it across the parent's full width in a
 * ConstraintLayout.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension


internal object ConstrainFullWidthAction : (ConstrainScope) -> Unit {
    fun constrainFullWidth(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.top.linkTo(constrainAs.parent.top)
        constrainAs.end.linkTo(constrainAs.parent.end)
        // fillToConstraints makes the width span the start and end links instead of wrapping the
        // content.
        constrainAs.width = Dimension.fillToConstraints
    }

    override fun invoke(p1: ConstrainScope) {
        constrainFullWidth(p1)
    }

}
