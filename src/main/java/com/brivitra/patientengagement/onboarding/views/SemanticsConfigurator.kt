package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Sets a role on the semantics receiver.
 */
internal object SemanticsConfigurator : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Applies the button role; it sets nothing else on the receiver.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.role = Role.Button
    }
}
