package com.brivitra.patientengagement.onboarding.views

import android.content.Context

/**
 * Callback that runs [openEula] with the captured context.
 */
internal class ContextFirstAction(private val context: Context) : () -> Unit {
    /**
     * Holds the context for the life of this object, so keep it scoped to the screen.
     */
    override fun invoke() = openEula(context)
}
