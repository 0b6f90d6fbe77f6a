package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.g
import androidx.compose.ui.semantics.t
import androidx.compose.ui.semantics.v

/**
 * Sets the content description and makes "button" the accessibility role.
 */
internal class ButtonSemantics(private val text: String) : (v) -> Unit {
    /**
     * Runs once per semantics scope; the description is the given text as passed, so an empty
     * string gives an empty description.
     */
    override fun invoke(scope: v) {
        t.Q(scope, text)
        t.X(scope, g.b.a())
    }
}
