package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Marks the node as a heading for accessibility.
 */
internal object HiddenSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(scope: SemanticsPropertyReceiver) {
        scope.heading()
    }
}
