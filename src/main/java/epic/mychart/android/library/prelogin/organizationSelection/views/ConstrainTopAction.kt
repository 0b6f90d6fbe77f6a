package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.e
import androidx.constraintlayout.compose.u

/**
 * Anchors only the element's top to the parent with zero margin and leaves every other edge free.
 */
internal object ConstrainTopAction : (e) -> Unit {
    fun constrainToTop(constrainAs: e) {
        u.a.a(constrainAs.k(), constrainAs.i().e(), 0.0f, 0.0f, 6, null)
    }

    override fun invoke(p1: e) {
        constrainToTop(p1)
    }

}
