package com.brivitra.patientengagement.onboarding.views

import android.view.View

/**
 * [View.OnClickListener] adapter converting a lambda with no parameters and no return value to an
 * [View.OnClickListener].
 */
internal class ClickListenerAdapter(
    private val action: () -> Unit
) : View.OnClickListener {
    /**
     * The clicked view is ignored, and may be null; the lambda runs on every click.
     */
    override fun onClick(view: View?) {
        action()
    }
}
