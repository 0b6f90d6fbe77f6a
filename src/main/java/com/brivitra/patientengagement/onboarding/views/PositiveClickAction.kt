/*
 * Zero-argument click callback bound to one view and context, which delegates to acceptOrgTerms on
 * that view.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context

/**
 * Handles clicks on the positive button.
 */
internal class PositiveClickAction(private val view: OrgTermsConditionsView, private val context: Context) : () -> Unit {
    override fun invoke() {
        view.acceptOrgTerms(context)
    }
}
