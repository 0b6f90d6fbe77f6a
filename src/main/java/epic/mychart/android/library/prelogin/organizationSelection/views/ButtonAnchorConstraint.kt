package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

// Links the start of the constrained element to the end of the given reference
internal class ButtonAnchorConstraint(private val anchor: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    /**
     * Places the constrained element so its start follows the anchor's end.
     */
    override fun invoke(constraint: ConstrainScope) {
        constraint.start.linkTo(anchor.end)
    }
}
