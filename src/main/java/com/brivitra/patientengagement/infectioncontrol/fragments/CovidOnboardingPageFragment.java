/*
 * Supplies the title, description and image for one page of the onboarding flow that runs before
 * login, on top of the shared OnboardingPageFragment base. The description depends on whether the
 * patient context allows viewing test results. Each time the page's view is created, the prelogin
 * onboarding is marked as acted on for that patient context.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import com.brivitra.patientengagement.core.onboarding.OnboardingPageFragment;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.utilities.InfectionControlUtilities;

/**
 * An onboarding page introducing the infection control features before login.
 */
public class CovidOnboardingPageFragment extends OnboardingPageFragment {

    /**
     * Creates an instance of the OnboardingPageFragment
     * @param patientContext the patient context
     * @param canGoBack whether this page has a previous page
     * @param isLast whether this page is the last page
     * @return OnboardingPageFragment
     */
    public static CovidOnboardingPageFragment newInstance(PatientContext patientContext, boolean canGoBack, boolean isLast){
        // The arguments come from the base class's createArguments, so the base fragment reads the
        // same keys it wrote; userContext below is assumed to be filled from them.
        CovidOnboardingPageFragment fragment = new CovidOnboardingPageFragment();
        fragment.setArguments(OnboardingPageFragment.createArguments(patientContext, canGoBack, isLast));
        return fragment;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.wp_infection_control_prelogin_onboarding_title);
    }

    @Override
    protected String getDescription() {
        // userContext is inherited from the base and is cast to PatientContext here, so it must
        // hold a PatientContext by the time the description is requested.
        if (InfectionControlUtilities.canViewTestResults((PatientContext) userContext)) {
            return getResources().getString(R.string.wp_infection_control_prelogin_onboarding_description);
        } else {
            return getResources().getString(R.string.wp_infection_control_prelogin_onboarding_description_no_test_results);
        }
    }

    @Override
    protected Drawable getImageDrawable() {
        // A null theme is passed, so the drawable is resolved without theme attributes.
        return ResourcesCompat.getDrawable(getResources(), R.drawable.covid_prelogin_new_login, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The mark runs after the base has built the view and runs again whenever the view is
        // recreated, for example after the page is revisited or the configuration changes.
        InfectionControlUtilities.markPreloginOnboardingActed((PatientContext) userContext);
        return view;
    }
}
