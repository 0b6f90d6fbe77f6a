/*
 * Supplies the title, description and health wallet image for one onboarding page; the inherited
 * OnboardingPageFragment builds the view and the navigation from these overrides and from the
 * arguments made in newInstance.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.onboarding.OnboardingPageFragment;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.infectioncontrol.R;

public class CovidWalletExportFragment extends OnboardingPageFragment {

    /**
     * Creates a new instance of this fragment.
     *
     * @param userContext User context.
     * @param canGoBack Can this fragment go back?
     * @param isLast Is this the last fragment?
     */
    public static CovidWalletExportFragment newInstance(@NonNull PatientContext userContext, boolean canGoBack, boolean isLast) {
        CovidWalletExportFragment instance = new CovidWalletExportFragment();
        // Arguments are built by the base class helper, so the base page can read the user context
        // and its navigation flags.
        Bundle args = OnboardingPageFragment.createArguments(userContext, canGoBack, isLast);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds nothing to the base view; the page content comes entirely from the three getters
        // below.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String getDescription() {
        return getString(R.string.wp_infection_control_wallet_export_description);
    }

    @Override
    protected Drawable getImageDrawable() {
        return getResources().getDrawable(R.drawable.health_wallet);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.wp_infection_control_wallet_export_title);
    }
}
