package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.e
import androidx.constraintlayout.compose.s
import androidx.constraintlayout.compose.u

/**
 * Anchors both sides of the element to the parent with zero margin and applies the width from
 * s.a_4.
 */
internal object ConstrainFullWidthAction : (e) -> Unit {
    fun constrainFullWidth(constrainAs: e) {
        u.a.a(constrainAs.f(), constrainAs.i().a(), 0.0f, 0.0f, 6, null)
        u.a.a(constrainAs.k(), constrainAs.i().e(), 0.0f, 0.0f, 6, null)
        // Set after both anchors, so the width applies to the span between the start and end
        // anchors.
        constrainAs.p(s.a_4.a())
    }

    override fun invoke(p1: e) {
        constrainFullWidth(p1)
    }

}
