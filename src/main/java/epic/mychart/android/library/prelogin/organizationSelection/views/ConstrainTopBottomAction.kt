package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.e
import androidx.constraintlayout.compose.f
import androidx.constraintlayout.compose.u

/**
 * Places the element between the parent's top and the given barrier, with zero margins on both
 * anchors.
 */
internal class ConstrainTopBottomAction(private val barrier: f) : (e) -> Unit {
    fun applyConstraints(constrainAs: e) {
        u.a.a(constrainAs.k(), constrainAs.i().e(), 0.0f, 0.0f, 6, null)
        // The bottom anchor follows the barrier, so the element moves whenever the barrier moves.
        u.a.a(constrainAs.f(), barrier.a(), 0.0f, 0.0f, 6, null)
    }

    override fun invoke(p1: e) {
        applyConstraints(p1)
    }

}
