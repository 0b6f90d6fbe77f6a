/*
 * Hosts one feature inside a page. newInstance packs a patient context, an encounter context and a
 * feature into the arguments; onCreateView shows the feature's display name as a themed title, and
 * onResume adds the feature's launch fragment as a child in the holder view. As the IComponentHost
 * for that child, it forwards navigation, push and service-error calls to the nearest host above
 * it: the parent fragment if that is a host, otherwise its Context. With no host, those calls are
 * dropped.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;

/**
 * Widget on the Now page that shows a feature's title and hosts the feature's launch fragment.
 */
public class NowWidgetFragment extends Fragment implements IComponentHost {
    /**
     * Argument keys written by newInstance; each getter returns null when its key is absent.
     */
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.MyChartNowClassicWidgetFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.MyChartNowClassicWidgetFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_FEATURE = ".mychartnow.MyChartNowClassicWidgetFragment.KEY_FEATURE";
    // Set once the feature's launch fragment has been added
    private boolean launched;

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void showMessage(String message) {

    }

    /**
     * The parent fragment takes precedence over the Context; returns null when neither implements
     * IComponentHost.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            return (IComponentHost) getContext();
        } else {
            return null;
        }
    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType navigationType, Pair[] sharedElements) {
        // Dropped silently when there is no host above this fragment.
        if (getComponentHost() != null) {
            getComponentHost().navigateTo(fragment, navigationType, sharedElements);
        }
    }

    @Override
    public boolean shouldRetryServiceError(WebServiceFailedException e) {
        // Returns false with no host, so the error is neither retried nor treated as handled.
        return getComponentHost() != null && getComponentHost().shouldRetryServiceError(e);
    }

    @Override
    public boolean handleServiceFailure(WebServiceFailedException e) {
        return getComponentHost() != null && getComponentHost().handleServiceFailure(e);
    }

    @Override
    public void showErrorCode(int i) {
        // Looks up a child fragment by the given int as its id and removes it only if it is
        // currently added; nothing happens when none matches.
        Fragment fragment = getChildFragmentManager().findFragmentById(i);
        if (fragment != null && fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void pushFragment(Fragment fragment, NavigationType navigationType) {
        // Pushes go up to the outer host rather than into this widget's own child container.
        if (getComponentHost() != null) {
            getComponentHost().pushFragment(fragment, navigationType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_mychart_now_widget_fragment, container, false);

        Feature feature = getFeature();
        // A missing feature gives a null title, which hides the header view below.
        String title = feature == null ? null : feature.getDisplayName(rootView.getContext(), getPatientContext());

        TextView titleView = (TextView) rootView.findViewById(R.id.wp_mychart_now_widget_header);
        if (!StringUtils.isBlank(title)) {
            // The branded color applies only when the patient context, its organization and its
            // theme all exist.
            if (getPatientContext() != null && getPatientContext().getOrganization() != null
                    && getPatientContext().getOrganization().getTheme() != null) {
                titleView.setTextColor(getPatientContext().getOrganization().getTheme().getBrandedColor(
                        getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The launch runs at most once per instance, because launched is set only after a commit.
        // When an argument, the Context or the launch fragment is missing, launched stays false
        // and the next onResume tries again.
        if (!launched) {
            Feature feature = getFeature();
            if (feature == null) {
                return;
            }

            PatientContext patientContext = getPatientContext();
            EncounterContext encounterContext = getEncounterContext();
            Context context = getContext();
            if (patientContext == null || encounterContext == null || context == null) {
                return;
            }

            // The launch fragment gets the feature's display name as its title; replace swaps out
            // any child already in the holder.
            Fragment fragment = feature.getActivityType().getLaunchFragment(patientContext, encounterContext, context, feature.getDisplayName(context, patientContext));
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.wp_mychart_now_widget_holder, fragment);
                fragmentTransaction.commit();
                launched = true;
            }
        }
    }

    /**
     * Packs all three arguments into a Bundle so they survive recreation; a null feature means no
     * title and no launch.
     */
    public static Fragment newInstance(PatientContext patientContext, EncounterContext encounterContext, Feature feature) {
        NowWidgetFragment fragment = new NowWidgetFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putParcelable(KEY_FEATURE, feature);
        fragment.setArguments(args);
        return fragment;
    }

    private EncounterContext getEncounterContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        return null;
    }

    private Feature getFeature() {
        if (getArguments() != null && getArguments().containsKey(KEY_FEATURE)) {
            return getArguments().getParcelable(KEY_FEATURE);
        }
        return null;
    }

    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }
}
