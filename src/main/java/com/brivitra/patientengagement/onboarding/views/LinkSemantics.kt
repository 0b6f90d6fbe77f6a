package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.Role

/**
 * Sets the content description and makes "image" the accessibility role.
 */
internal class LinkSemantics(private val text: String) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(scope: SemanticsPropertyReceiver) {
        // Same as ButtonSemantics but with the image role, so the row is read as one described image.
        scope.contentDescription = text
        scope.role = Role.Image
    }
}
