package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.g
import androidx.compose.ui.semantics.t
import androidx.compose.ui.semantics.v

/**
 * Sets the content description and makes "link" the accessibility role.
 */
internal class LinkSemantics(private val text: String) : (v) -> Unit {
    override fun invoke(scope: v) {
        // Same as ButtonSemantics but with the link role, so screen readers announce it as a link.
        t.Q(scope, text)
        t.X(scope, g.b.d())
    }
}
