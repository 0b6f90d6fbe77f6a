package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.t

/**
 * Semantics block that applies [t.t] to its receiver.
 */
internal object MergeSemanticsLambda : (SemanticsPropertyReceiver) -> Unit {

    /**
     * Applies t.t to the receiver. It holds no state, so the single object can be reused by every
     * caller.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        t.t(semantics)
    }
}
