package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.g
import androidx.compose.ui.semantics.t

/**
 * Sets a role on the semantics receiver.
 */
internal object SemanticsConfigurator : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Applies the role value from g.b through t.X; it sets nothing else on the receiver.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        t.X(semantics, g.b.a())
    }
}
