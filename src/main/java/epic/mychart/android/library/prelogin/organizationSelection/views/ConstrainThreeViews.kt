/*
 * Constraint block that places an item below the first reference and spans it across the gap from
 * the second reference's end to the third's start.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal class ConstrainThreeViews(
    private val first: ConstrainedLayoutReference,
    private val second: ConstrainedLayoutReference,
    private val third: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(first.bottom)
        scope.start.linkTo(second.end)
        scope.end.linkTo(third.start)
        // fillToConstraints makes the width exactly that gap, so the item never extends past
        // either horizontal neighbour.
        scope.width = Dimension.fillToConstraints
    }
}
