package com.brivitra.patientengagement.core.mychartweb

import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.onboarding.OnboardingPageFragment
import com.brivitra.patientengagement.core.session.UserContext

/**
 * The onboarding step fragment for Print
 */
class PrintOnboardingFragment : OnboardingPageFragment() {

    /**
     * The print menu label is passed as a format argument so the description names the option as
     * it appears in the menu.
     */
    override fun getDescription(): String = getString(R.string.wp_print_onboarding_description, getString(R.string.wp_menu_print_option))

    override fun getCompleteButtonTitle(): String = getString(R.string.wp_print_onboarding_confirm_text)

    /**
     * Throws if the drawable resource cannot be loaded.
     */
    override fun getImageDrawable(): Drawable = ResourcesCompat.getDrawable(resources, R.drawable.print_onboarding_image_android, null)!!

    override fun getTitle(): String = getString(R.string.wp_print_onboarding_title)

    companion object {
        /**
         * Creates a new instance of the onboarding fragment
         * @param userContext The UserContext the onboarding fragment will be displayed with
         * @param canGoBack Whether the onboarding fragment can return to the previous screen using Back
         * @param isLast Whether this is the last step in the onboarding workflow
         */
        fun newInstance(userContext: UserContext?,
                        canGoBack: Boolean,
                        isLast: Boolean): PrintOnboardingFragment {
            // Settings go through arguments so they survive the fragment being recreated.
            return PrintOnboardingFragment().apply {
                arguments = createArguments(userContext, canGoBack, isLast)
            }
        }
    }
}
