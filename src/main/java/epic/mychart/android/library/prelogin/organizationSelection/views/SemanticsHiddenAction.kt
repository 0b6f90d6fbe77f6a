package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.semantics.t
import androidx.compose.ui.semantics.v

/**
 * Semantics lambda that passes the receiver to t.t and sets nothing else.
 */
internal object SemanticsHiddenAction : (v) -> Unit {
    fun applySemantics(semantics: v) {
        t.t(semantics)
    }

    /**
     * Function-type entry point, so the object can be handed straight to a semantics modifier.
     */
    override fun invoke(p1: v) {
        applySemantics(p1)
    }

}
