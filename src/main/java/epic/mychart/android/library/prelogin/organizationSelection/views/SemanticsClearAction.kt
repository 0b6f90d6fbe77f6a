package epic.mychart.android.library.prelogin.organizationSelection.views

import androidx.compose.ui.semantics.t
import androidx.compose.ui.semantics.v

/**
 * Semantics lambda that passes the receiver to t.x and sets nothing else.
 */
internal object SemanticsClearAction : (v) -> Unit {
    fun applySemantics(semantics: v) {
        t.x(semantics)
    }

    override fun invoke(p1: v) {
        applySemantics(p1)
    }

}
