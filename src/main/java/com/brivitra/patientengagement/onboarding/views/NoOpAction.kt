package com.brivitra.patientengagement.onboarding.views

/**
 * Action that does nothing.
 */
internal object NoOpAction : () -> Unit {

    /**
     * Fills a required callback slot where a call must have no effect.
     */
    override fun invoke() {
        // No-op
    }
}
