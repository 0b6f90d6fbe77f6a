package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Sets a boolean semantics property to true.
 */
internal object ClickableSemantics : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Marks the node as a traversal group.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.isTraversalGroup = true
    }
}
