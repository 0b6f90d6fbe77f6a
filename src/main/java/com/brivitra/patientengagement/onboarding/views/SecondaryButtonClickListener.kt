package com.brivitra.patientengagement.onboarding.views

import android.view.View

/**
 * Lambda click listener for the secondary button.
 */
internal class SecondaryButtonClickListener(private val onClick: () -> Unit) : View.OnClickListener {

    /**
     * Ignores the clicked view and runs the supplied callback on every click.
     */
    override fun onClick(it: View) {
        onClick()
    }
}
