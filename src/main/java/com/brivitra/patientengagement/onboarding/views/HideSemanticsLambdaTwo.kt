package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.t

/**
 * Semantics block that applies [t.x] to its receiver.
 */
internal object HideSemanticsLambdaTwo : (SemanticsPropertyReceiver) -> Unit {

    /**
     * Applies t.x to whatever receiver it is given. It holds no state, so one shared object serves
     * every call.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        t.x(semantics)
    }
}
