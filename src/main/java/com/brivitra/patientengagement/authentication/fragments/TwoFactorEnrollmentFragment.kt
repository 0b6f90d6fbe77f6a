/*
 * Shows a Compose screen for two-factor enrollment and moves the user onward by pushing fragments
 * through the host activity. newInstance stores the arguments in a Bundle, and each navigation
 * step reads them back through getTwoFactorInformationArg and getUserContextArg. onAttach captures
 * componentHost, and every navigation method returns without acting when it is null. onCreateView
 * picks an optional or a required view. Each button callback shows the onboarding loading
 * indicator before navigating, and only the warning dialog's cancel paths hide it again.
 */
package com.brivitra.patientengagement.authentication.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.authentication.utilities.TwoFactorFragmentFactory
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.compat.getSerializableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.AlertUtil

/**
 * Entry point for 2FA enrollment. May proceed directly to the 2FA enrollment fragment
 * or to demographics confirmation fragment if 2FA requires confirming demographics to enroll.
 */
internal class TwoFactorEnrollmentFragment : Fragment() {
    /**
     * Set only in onAttach, and only when the attaching context implements IComponentHost;
     * otherwise it stays null and no fragment is ever pushed.
     */
    private var componentHost: IComponentHost? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IComponentHost) {
            componentHost = context
        }
    }

    internal companion object {
        /**
         * Lets Java callers write TwoFactorEnrollmentFragment.newInstance(...) without going
         * through Companion.
         */
        @JvmStatic
        fun newInstance(userContext: UserContext?, twoFactorInformation: TwoFactorInformation?): TwoFactorEnrollmentFragment {
            val fragment = TwoFactorEnrollmentFragment()
            val bundle = Bundle()
            // These keys must match the ones read in getUserContextArg and
            // getTwoFactorInformationArg; null arguments are stored as null, so those getters then
            // return null.
            bundle.putParcelable("userContext", userContext)
            bundle.putSerializable("twoFactorInformation", twoFactorInformation)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Both indicator helpers do nothing when no onboarding component is registered under
         * ComponentAPIKey.Onboarding, because of the ?. call.
         */
        private fun hideLoadingIndicatorFor(context: Context) =
            ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
                ?.hideOnboardingLoadingIndicator(context)

        private fun showLoadingIndicatorFor(context: Context) =
            ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)
                ?.showOnboardingLoadingIndicator(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        val composeView = ComposeView(requireContext())
        // Ties disposal of the composition to the view leaving the window or being released from a
        // pooling container, rather than to the fragment's lifecycle.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool)
        composeView.setContent {
            Surface(modifier =  Modifier.fillMaxWidth(), content = {
                val onboardingComponentAPI = ComponentAPIProvider.getComponentAPI(
                    ComponentAPIKey.Onboarding,
                    IOnboardingComponentAPI::class.java
                )
                when {
                    // Without the onboarding component the enrollment screens cannot be shown
                    onboardingComponentAPI == null -> openReplacementEnrollment()
                    // Only an explicit true from allowOptIn gives the optional view with its
                    // third, warning callback; false or missing two-factor information falls
                    // through to the required view, which has no warning path.
                    getTwoFactorInformationArg()?.allowOptIn() == true -> onboardingComponentAPI.TwoFactorEnrollmentOptionalView(
                        { proceedToOptIn() },
                        { proceedToEnrollment() },
                        { showEnrollmentWarning() }
                    )
                    else -> onboardingComponentAPI.TwoFactorEnrollmentRequiredView(
                        { proceedToOptIn() },
                        { proceedToEnrollment() }
                    )
                }
            }
            )
        }
        return composeView
    }

    private fun proceedToEnrollment() {
        showLoadingIndicatorFor(requireContext())
        getTwoFactorInformationArg()?.let {
            // With information present, canUpdateDemographics decides between the demographics
            // screen and direct enrollment; with none, openEnrollmentFragment is called but
            // returns before pushing, because it also needs the information.
            if (it.canUpdateDemographics(getUserContextArg())) {
                openDemographicsEnrollment()
            } else {
                openEnrollmentFragment()
            }
        } ?: run {
            openEnrollmentFragment()
        }
    }

    private fun getTwoFactorInformationArg(): TwoFactorInformation? {
        return arguments?.getSerializableCompat("twoFactorInformation", TwoFactorInformation::class.java)
    }

    private fun getUserContextArg(): UserContext? {
        return arguments?.getParcelableCompat("userContext", UserContext::class.java)
    }

    private fun proceedToOptIn() {
        showLoadingIndicatorFor(requireContext())
        openOptInFlow()
    }

    private fun openOptInFlow() {
        val host = componentHost ?: return
        // The third argument is passed as null, and the user context may be null here, unlike in
        // openEnrollmentFragment.
        val optInFragment = TwoFactorOnboardingFragment.newInstance(
            getUserContextArg(),
            TwoFactorWorkflow.ENROLLMENT,
            null
        )
        host.pushFragment(optInFragment, NavigationType.DRILLDOWN)
    }

    private fun openEnrollmentFragment() {
        val host = componentHost ?: return
        val twoFactorInformation = getTwoFactorInformationArg() ?: return
        // The user context is required on this path: if it is missing, the method returns before
        // the factory is called and nothing is pushed.
        val fragment = TwoFactorFragmentFactory.createFragment(
            getUserContextArg() ?: return,
            TwoFactorWorkflow.ENROLLMENT,
            twoFactorInformation
        )
        host.pushFragment(fragment, NavigationType.DRILLDOWN)
    }

    /**
     * Uses REPLACEMENT rather than DRILLDOWN, so this screen swaps out the current one; the
     * two-factor information is only checked for presence, not passed on.
     */
    private fun openReplacementEnrollment() {
        val host = componentHost ?: return
        getTwoFactorInformationArg() ?: return
        host.pushFragment(
            TwoFactorOptInConfirmationFragment.newInstance(getUserContextArg(), TwoFactorWorkflow.ENROLLMENT),
            NavigationType.REPLACEMENT
        )
    }

    private fun openDemographicsEnrollment() {
        val host = componentHost ?: return
        val twoFactorInformation = getTwoFactorInformationArg() ?: return
        host.pushFragment(
            VerifyInfoFragment.newInstance(
                getUserContextArg(),
                twoFactorInformation,
                TwoFactorWorkflow.ENROLLMENT
            ),
            NavigationType.DRILLDOWN
        )
    }

    private fun showEnrollmentWarning() {
        val context = requireContext()
        // The indicator is shown before the dialog and is hidden only by the positive button or by
        // cancelling; the negative button leaves it shown while navigating.
        showLoadingIndicatorFor(context)
        val alertFragment = AlertUtil.createForOrganization(
            context,
            getUserContextArg(),
            getString(R.string.wp_two_factor_enrollment_warning_title),
            getString(R.string.wp_two_factor_enrollment_warning_message),
            true
        ).apply {
            // The positive button carries the cancel label and only hides the indicator, whereas
            // the negative button carries the confirm label and starts replacement enrollment.
            setPositiveButton(this@TwoFactorEnrollmentFragment.getString(R.string.wp_two_factor_enrollment_warning_cancel_button)) { _, _ ->
                hideLoadingIndicatorFor(context)
            }
            setNegativeButton(this@TwoFactorEnrollmentFragment.getString(R.string.wp_two_factor_enrollment_warning_confirm_button)) { _, _ ->
                openReplacementEnrollment()
            }
            setCancelListener { _ ->
                hideLoadingIndicatorFor(context)
            }
        }
        // The dialog is shown as an ALERT push through the host; with no host, nothing appears,
        // but the indicator shown above remains.
        componentHost?.pushFragment(
            alertFragment,
            NavigationType.ALERT
        )
    }
}
