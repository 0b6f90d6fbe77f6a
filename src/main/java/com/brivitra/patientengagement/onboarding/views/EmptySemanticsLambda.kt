package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Semantics block that sets no properties.
 */
internal object EmptySemanticsLambda : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Passing this keeps the semantics node present without setting any properties.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
    }
}
