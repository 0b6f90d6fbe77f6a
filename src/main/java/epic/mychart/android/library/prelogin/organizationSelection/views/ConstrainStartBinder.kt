/*
 * Constraint block that pins a square item to the parent's end, centered vertically, with its size
 * taken from a shared dp state.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal class ConstrainStartBinder(private val width: MutableState<Dp>) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.end.linkTo(scope.parent.end)
        scope.centerVerticallyTo(scope.parent)
        // Width and height both read the same state value, so the item stays square. For example,
        // a stored 48.dp gives a 48×48 box.
        scope.width = Dimension.value(width.value)
        scope.height = Dimension.value(width.value)
    }
}
