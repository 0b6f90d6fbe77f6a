/*
 * Constraint block that links an element's top and bottom to its parent's top and bottom, which
 * centres it vertically within the parent.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope

internal object FooterConstraints : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) = constrainFooter(p1)

    private fun constrainFooter(p1: ConstrainScope) {
        p1.bottom.linkTo(p1.parent.bottom)
        p1.top.linkTo(p1.parent.top)
    }
}
