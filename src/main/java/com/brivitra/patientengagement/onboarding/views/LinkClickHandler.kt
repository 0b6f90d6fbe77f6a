package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import kotlin.collections.r

/**
 * Handles clicks on the text that fall on a "linkArea" annotation.
 */
internal class LinkClickHandler(
    private val text: androidx.compose.ui.text.d,
    private val view: OrgTermsConditionsView,
    private val context: Context
) : (Int) -> Unit {
    override fun invoke(offset: Int) {
        // Only the first annotation tagged "linkArea" covering the tapped offset counts; taps
        // outside any such range do nothing.
        r.e0(text.h("linkArea", offset, offset))
            ?.let {
                // The loading flag is cleared before the link is handled, so the spinner shows
                // while the link content loads.
                view.isLoadingComplete.value = false
                view.handleLinkClick(context)
            }
    }
}
