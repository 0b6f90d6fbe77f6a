/*
 * Hosts one feature as a child fragment inside a widget card and passes host calls upward.
 * newInstance packs the patient context, encounter context and feature into the arguments bundle,
 * and the private getters read them back, giving null when a key is absent. onCreateView fills or
 * hides the header from the feature's display name. onResume then asks the feature's activity type
 * for a launch fragment and places it in the holder view at most once. Navigation, retry and
 * failure calls go to the nearest IComponentHost, the parent fragment before the context, and do
 * nothing or return false when neither is one.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;

public class MyChartNowWidgetFragment extends Fragment implements IComponentHost
{
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.MyChartNowWidgetFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.MyChartNowWidgetFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_FEATURE = ".mychartnow.MyChartNowWidgetFragment.KEY_FEATURE";
    /**
     * Set once the child fragment is committed. It is a plain field, not saved state, so after the
     * fragment is recreated it starts false again and onResume relies on the holder lookup
     * instead.
     */
    private boolean launched;

    /**
     * Prefers the parent fragment over the hosting context, so a widget nested in a host fragment
     * reports to that fragment even when the activity is also a host. Returns null when neither
     * implements IComponentHost, and every caller checks for that.
     */
    private IComponentHost getComponentHost()
    {
        if(getParentFragment() instanceof IComponentHost){
            return (IComponentHost)getParentFragment();
        }
        if (getContext() instanceof IComponentHost) {
            return (IComponentHost)getContext();
        }
        return null;
    }

    /**
     * Returns null when there are no arguments or the key was never stored. newInstance always
     * stores the key, but the stored value itself may be null.
     */
    private EncounterContext getEncounterContext()
    {
        if (getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT))
        {
            return getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        return null;
    }

    private Feature getFeature()
    {
        if (getArguments() != null && getArguments().containsKey(KEY_FEATURE))
        {
            return getArguments().getParcelable(KEY_FEATURE);
        }
        return null;
    }

    /**
     * The three values go into arguments rather than fields so they survive the system recreating
     * the fragment. Any of them may be null, and onResume then launches nothing.
     */
    public static Fragment newInstance(PatientContext patientContext, EncounterContext encounterContext, Feature feature)
    {
        Fragment fragment = new MyChartNowWidgetFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putParcelable(KEY_FEATURE, feature);
        fragment.setArguments(args);
        return fragment;
    }

    private PatientContext getPatientContext()
    {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT))
        {
            return (PatientContext) getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    /**
     * Loading requests are ignored here rather than forwarded to the outer host.
     */
    @Override
    public void setLoading(boolean isLoading)
    {
    }

    /**
     * Messages are likewise dropped instead of being passed on.
     */
    @Override
    public void showMessage(String message)
    {
    }

    /**
     * Forwards to the outer host. With no host the navigation request is silently dropped.
     */
    @Override
    public void navigateTo(Fragment fragment, NavigationType navigationType, Pair<View, String>... sharedElements)
    {
        if(getComponentHost()!=null){
            getComponentHost().navigateTo(fragment, navigationType, sharedElements);
        }
    }

    /**
     * Returns false when there is no outer host, so the failed service call is not retried.
     */
    @Override
    public boolean shouldRetryServiceError(WebServiceFailedException ex)
    {
        return getComponentHost() != null && getComponentHost().shouldRetryServiceError(ex);
    }

    /**
     * Treats the error code as the id of a child fragment or its container, and removes that
     * fragment only if it is currently added. A code matching no child does nothing.
     */
    @Override
    public void showErrorCode(int errorCode)
    {
        Fragment fragment = getChildFragmentManager().findFragmentById(errorCode);
        if (fragment != null && fragment.isAdded())
        {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Same forwarding as navigateTo, without shared elements, and likewise dropped when there is
     * no host.
     */
    @Override
    public void pushFragment(Fragment fragment, NavigationType navigationType)
    {
        if(getComponentHost()!=null){
            getComponentHost().pushFragment(fragment, navigationType);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.wp_mychart_now_widget_fragment, container, false);
        Feature feature = getFeature();
        // The display name may fall back to the activity's default name; a null feature gives a
        // null name, which hides the header below.
        String featureDisplayName = feature == null ? null : feature.getDisplayName(view.getContext(), getPatientContext());
        TextView nameView = view.findViewById(R.id.wp_mychart_now_widget_header);
        // An empty or null name hides the header entirely instead of leaving a blank row.
        if (!StringUtils.isNullOrEmpty(featureDisplayName))
        {
            // The branded header colour is applied only when the patient's organization has a
            // theme; otherwise the layout's text colour stays.
            if(getPatientContext() != null && getPatientContext().getOrganization() != null && getPatientContext().getOrganization().getTheme() != null){
                nameView.setTextColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            }
            nameView.setText(featureDisplayName);
            // Shows the name in its own casing, overriding any all-caps style the header view may
            // carry.
            nameView.setAllCaps(false);
            nameView.setVisibility(View.VISIBLE);
        }
        else
        {
            nameView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Both checks are needed. launched covers the gap before the asynchronous commit puts the
        // child in place. The holder lookup covers a recreated fragment whose restored child is
        // already present while launched has reset to false.
        if (launched || getChildFragmentManager().findFragmentById(R.id.wp_mychart_now_widget_holder) != null)
        {
            //already launched
            return;
        }

        Feature feature = getFeature();
        if (feature == null)
        {
            //nothing to launch
            return;
        }

        PatientContext patientContext = getPatientContext();
        EncounterContext encounterContext = getEncounterContext();
        Context appContext = getContext();

        if (patientContext == null || encounterContext == null || appContext == null)
        {
            //need all of these
            return;
        }

        // getActivityType may return null, and then nothing is launched.
        MyChartNowFeatureType featureType = feature.getActivityType();
        if (featureType == null)
        {
            return;
        }
        // The launch fragment receives the same display name that the header shows.
        String displayName = feature.getDisplayName(appContext, patientContext);
        Fragment launchFragment = featureType.getLaunchFragment(patientContext, encounterContext, appContext, displayName);
        // When the feature type gives no fragment, the holder stays empty and launched stays
        // false, so the next onResume tries again.
        if (launchFragment == null)
        {
            return;
        }

        // commit only schedules the replace, which runs later on the main thread. That is why
        // launched is set straight after commit rather than after the child appears.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.wp_mychart_now_widget_holder, launchFragment);
        ft.commit();
        launched = true;

        // A child that supports auto refresh is handed over only when the outer host owns auto
        // refresh. Otherwise the child runs without registration.
        if (launchFragment instanceof IMyChartNowComponentAPI.AutoRefreshWidgette)
        {
            IComponentHost componentHost = getComponentHost();
            if (componentHost instanceof IMyChartNowComponentAPI.AutoRefreshOwner)
            {
                ((IMyChartNowComponentAPI.AutoRefreshOwner)componentHost).setAutoRefreshWidget((IMyChartNowComponentAPI.AutoRefreshWidgette)launchFragment);
            }
        }
    }

    /**
     * Returns false when there is no outer host, which reports the failure as unhandled.
     */
    @Override
    public boolean handleServiceFailure(WebServiceFailedException ex)
    {
        return getComponentHost() != null && getComponentHost().handleServiceFailure(ex);
    }
}
