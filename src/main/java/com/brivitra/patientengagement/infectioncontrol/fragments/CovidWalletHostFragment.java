/*
 * Runs a two-page onboarding flow for COVID wallet export. initAdapter builds a welcome page and a
 * confirmation page. It wires each page to the onboarding view as its listener and to the shared
 * component host, then gives the list to the view. newInstance stores the patient context in the
 * fragment arguments, and initAdapter casts userContext to PatientContext for both pages.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingPageFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingView;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;

public class CovidWalletHostFragment extends OnboardingHostFragment
{

    /**
     * Method for creating a new instance of this fragment
     * @param patientContext A {@link PatientContext} for the current user context
     * @return An instance of OnboardingHostFragment
     */
    public static CovidWalletHostFragment newInstance(PatientContext patientContext)
    {
        CovidWalletHostFragment fragment = new CovidWalletHostFragment();
        Bundle args = new Bundle();
        args.putParcelable("ONBOARDING.KEY_USER_CONTEXT", patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initAdapter(OnboardingView onboardingView) {
        ArrayList<Fragment> pages = new ArrayList<>();
        OnboardingPageFragment welcomeFragment = CovidOnboardingPageFragment.newInstance((PatientContext)userContext, true, false);
        welcomeFragment.setPageListener(onboardingView);
        welcomeFragment.setComponentHost(componentHost);
        pages.add(welcomeFragment);
        OnboardingConfirmationFragment confirmationFragment = OnboardingConfirmationFragment.newInstance((PatientContext) userContext, false, true);
        confirmationFragment.setPageFragmentListener(onboardingView);
        confirmationFragment.setComponentHost(componentHost);
        pages.add(confirmationFragment);
        onboardingView.setAdapterFragmentList(pages);
    }

    @Override
    public boolean hasPendingChanges() {
        // hasPendingChanges always returns true. When the base class reports no pending changes,
        // it first asks the onboarding view to finish with false, so callers never receive false
        // from this method.
        if (!super.hasPendingChanges()) {
            onboardingView.onFinish(false);
        }
        return true;
    }
}
