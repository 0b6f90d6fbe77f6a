/*
 * Shared constraint that pins an element's end edge to its parent's end edge.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope

internal object ButtonEndConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constraint: ConstrainScope) {
        constraint.end.linkTo(constraint.parent.end)
    }
}
