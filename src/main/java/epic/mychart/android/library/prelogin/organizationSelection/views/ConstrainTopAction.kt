/*
 * Anchors an item to its parent's top edge in a ConstraintLayout, leaving its horizontal position
 * and its size unset here.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope


internal object ConstrainTopAction : (ConstrainScope) -> Unit {
    fun constrainToTop(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top)
    }

    override fun invoke(p1: ConstrainScope) {
        constrainToTop(p1)
    }

}
