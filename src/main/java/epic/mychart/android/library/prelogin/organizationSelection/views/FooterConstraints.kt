package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope

/**
 * Ties the footer to edges of the parent reference from i().
 */
internal object FooterConstraints : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) = constrainFooter(p1)

    private fun constrainFooter(p1: ConstrainScope) {
        p1.j().linkTo(p1.i().d())
        p1.k().linkTo(p1.i().e())
    }
}
