/*
 * Provides a shared semantics block that marks its node as a traversal group, so accessibility
 * traversal treats its subtree as one unit.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Sets a boolean semantics property to true.
 */
internal object ToggleableSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.isTraversalGroup = true
    }
}
