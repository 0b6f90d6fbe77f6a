/*
 * Constraint block that pins an element to its parent's top-end corner by linking its top and end
 * edges to the parent.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope

internal object HeaderConstraints : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) = constrainHeader(p1)

    private fun constrainHeader(p1: ConstrainScope) {
        p1.top.linkTo(p1.parent.top)
        p1.end.linkTo(p1.parent.end)
    }
}
