package com.brivitra.patientengagement.core.mychartweb

import android.os.Bundle
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment
import com.brivitra.patientengagement.core.onboarding.OnboardingView
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.PrintUtil

/**
 * A class to display the Print Onboarding UI
 */
class PrintOnboardingHostFragment : OnboardingHostFragment() {

    override fun initAdapter(onboardingView: OnboardingView) {
        // A single page, so Back cannot leave it and it is marked last.
        onboardingView.setAdapterFragmentList(listOf(PrintOnboardingFragment.newInstance(userContext, canGoBack = false, isLast = true)))
    }

    override fun onComplete(wasCompleted: Boolean) {
        super.onComplete(wasCompleted)
        // Runs after the base completion handling, whether or not onboarding was completed.
        PrintUtil.markPrintOnboardingComplete()
    }

    override fun hasPendingChanges(): Boolean {
        // With no real pending changes the listener is told onboarding finished uncompleted; true
        // is always returned.
        if (!super.hasPendingChanges()) {
            onComplete(false)
        }

        return true
    }

    companion object {

        /**
         * Creates a new instance of PrintOnboardingHostFragment
         * @param userContext The UserContext the UI will be displayed with
         * @return A new instance of the PrintOnboardingHostFragment
         */
        fun newInstance(userContext: UserContext): PrintOnboardingHostFragment = PrintOnboardingHostFragment().apply {
            arguments = Bundle().apply {
                // The key string must match the one the base host reads for its user context.
                this.putParcelable("ONBOARDING.KEY_USER_CONTEXT", userContext)
            }
        }
    }

}
