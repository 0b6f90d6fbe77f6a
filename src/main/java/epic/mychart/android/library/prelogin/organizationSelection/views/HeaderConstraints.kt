package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope

/**
 * Ties the header to edges of the parent reference from i().
 */
internal object HeaderConstraints : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) = constrainHeader(p1)

    private fun constrainHeader(p1: ConstrainScope) {
        p1.k().linkTo(p1.i().e())
        p1.g().linkTo(p1.i().b())
    }
}
