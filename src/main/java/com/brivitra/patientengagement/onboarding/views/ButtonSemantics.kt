/*
 * Wraps a fixed label in a function object of the semantics-lambda type, so it can be passed where
 * an inline semantics block is expected. Every invocation writes the same two properties.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.Role

/**
 * Sets the content description and makes "button" the accessibility role.
 */
internal class ButtonSemantics(private val text: String) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(scope: SemanticsPropertyReceiver) {
        scope.contentDescription = text
        scope.role = Role.Button
    }
}
