package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.t
import androidx.compose.ui.semantics.v

/**
 * Applies semantics to hide elements from the accessibility tree.
 */
internal object HiddenSemantics : (v) -> Unit {
    /**
     * Everything under this node is left out of the accessibility tree, so decorative content is
     * not read aloud.
     */
    override fun invoke(scope: v) {
        t.t(scope)
    }
}
