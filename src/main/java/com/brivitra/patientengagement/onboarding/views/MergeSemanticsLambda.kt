package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Semantics block that applies [heading] to its receiver.
 */
internal object MergeSemanticsLambda : (SemanticsPropertyReceiver) -> Unit {

    /**
     * Applies heading to the receiver. It holds no state, so the single object can be reused by every
     * caller.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.heading()
    }
}
