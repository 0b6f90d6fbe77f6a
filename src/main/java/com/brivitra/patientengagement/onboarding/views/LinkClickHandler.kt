/*
 * Receives a character offset into the text. Only offsets covered by a linkArea annotation start a
 * fetch; any other offset is ignored.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import androidx.compose.ui.text.AnnotatedString

/**
 * Handles clicks on the text that fall on a "linkArea" annotation.
 */
internal class LinkClickHandler(
    private val text: AnnotatedString,
    private val view: OrgTermsConditionsView,
    private val context: Context
) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        text.getStringAnnotations("linkArea", offset, offset).firstOrNull()
            ?.let {
                // Cleared before the fetch so that TermsContentLayout shows its spinner.
                view.isLoadingComplete.value = false
                view.fetchTermsConditions(context)
            }
    }
}
