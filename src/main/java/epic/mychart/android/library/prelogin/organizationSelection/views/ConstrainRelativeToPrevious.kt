/*
 * Constraint block that places an item in the gap between two sibling references and ties it to
 * the parent's top and vertical center.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstrainScope

internal class ConstrainRelativeToPrevious(private val previous: ConstrainedLayoutReference, private val next: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.centerVerticallyTo(scope.parent)
        scope.top.linkTo(scope.parent.top)
        // Both horizontal sides are linked, so a wrap-content item is centered between previous's
        // end and next's start.
        scope.start.linkTo(previous.end)
        scope.end.linkTo(next.start)
    }
}
