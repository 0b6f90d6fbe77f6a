package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.Composable

/**
 * Composable content set up in [OrgTermsConditionsView]'s onCreate.
 */
internal class ComposeContentLambda(private val view: OrgTermsConditionsView) {

    /**
     * Hands composition to the view's OrgTermsConditionsComposeView, which is the single entry point for the
     * screen.
     */
    @Composable
    operator fun invoke() {
        view.OrgTermsConditionsComposeView()
    }
}
