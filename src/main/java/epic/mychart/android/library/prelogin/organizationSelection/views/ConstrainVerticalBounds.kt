/*
 * Stateless constraint block that pins an item to the parent's top-start corner. It holds no
 * references, so a single shared object serves.
 */
package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope

internal object ConstrainVerticalBounds : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.top.linkTo(scope.parent.top)
    }
}
