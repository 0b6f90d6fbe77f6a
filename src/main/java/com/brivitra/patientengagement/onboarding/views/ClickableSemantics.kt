package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.t

/**
 * Sets a boolean semantics property to true.
 */
internal object ClickableSemantics : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Sets the flag through t.k0; it is called for clickable nodes.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        t.k0(semantics, true)
    }
}
