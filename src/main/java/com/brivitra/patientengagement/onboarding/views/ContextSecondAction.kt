package com.brivitra.patientengagement.onboarding.views

import android.content.Context

/**
 * Callback that runs [openPrivacyPolicy] with the captured context.
 */
internal class ContextSecondAction(private val context: Context) : () -> Unit {
    /**
     * Holds the context for the life of this object, so keep it scoped to the screen.
     */
    override fun invoke() = openPrivacyPolicy(context)
}
