package com.brivitra.patientengagement.onboarding.views

/**
 * An action that does nothing.
 */
internal object NoOpAction : () -> Unit {
    /**
     * Used where a callback is required but nothing should happen.
     */
    override fun invoke() = Unit
}
