package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.t

/**
 * Sets a boolean semantics property to true.
 */
internal object ToggleableSemantics : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Same call as the clickable and selectable variants, kept as its own object.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        t.k0(semantics, true)
    }
}
