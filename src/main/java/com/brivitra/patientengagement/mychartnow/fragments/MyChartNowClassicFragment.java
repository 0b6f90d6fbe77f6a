/*
 * Hosts the screen for a patient's current encounter. On view creation it loads NowInfo through
 * the component API, and on success builds a bedside encounter context, splits the encounter's
 * features into widgets, button-plus features and activities, and replaces its header, activity
 * and widget child fragments in one transaction. It acts as an IComponentHost for those children
 * by forwarding navigation and service-failure calls to its own host, the parent fragment or else
 * the context. A welcome popup is launched after content loads, unless a shared preference records
 * that it was dismissed for this context ID and encounter. An instance-state flag stops the popup
 * from being launched twice.
 */
package com.brivitra.patientengagement.mychartnow.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;

import java.util.ArrayList;
import java.util.Collections;

public class MyChartNowClassicFragment extends Fragment implements IComponentHost
{

    @NonNull
    public static Fragment getInstance(@NonNull final PatientContext patientContext) {
        Fragment fragment = new MyChartNowClassicFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.wp_mychart_now_classic_fragment, container, false);

        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saving the flag stops a recreated fragment from launching a second popup while one is
        // still open.
        super.onSaveInstanceState(outState);

        //Save whether or not you're showing the welcome message
        outState.putBoolean(KEY_IS_SHOWING_WELCOME_MESSAGE, showingWelcomeMessage);
    }

    //To prevent duplicates from recreating, we keep track of this.
    private boolean showingWelcomeMessage;
    private static final String KEY_IS_SHOWING_WELCOME_MESSAGE = ".mychartnow.fragments.MyChartNowClassicFragment._isShowingWelcomeMessage";

    @Override
    public void onViewCreated(@NonNull View fragmentView, @Nullable Bundle savedInstanceState) {
        //Retrieve whether or not you're showing the welcome message.
        if(savedInstanceState != null) {
            // Restored before loadInfo runs, so maybeShowWelcomeMessage sees the saved value when
            // the result arrives.
            showingWelcomeMessage = savedInstanceState.getBoolean(KEY_IS_SHOWING_WELCOME_MESSAGE);
        }

        // Falls back to a new API instance when none is registered for MyChartNow.
        MyChartNowComponentAPI componentAPI = (MyChartNowComponentAPI) ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, MyChartNowComponentAPI.class);
        if(componentAPI == null) {
            componentAPI = new MyChartNowComponentAPI();
        }

        // Runs on every view creation, so a recreated view reloads and rebuilds its children; a
        // null result is ignored.
        componentAPI.loadInfo(getPatientContext(), new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object result) {
                if (result != null) {
                    handleInfo((NowInfo) result);
                }
            }

            void handleInfo(@NonNull NowInfo info){
                showInfo(info);
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(@NonNull WebServiceFailedException ex) {
                reportError(ex);
            }
        });
    }

    @Override
    public boolean handleServiceFailure(@NonNull WebServiceFailedException ex) {
        // Returns false when there is no host to forward to.
        IComponentHost first = getComponentHost();
        return first != null && first.handleServiceFailure(ex);
    }

    @Override
    public void setLoading(boolean isLoading) {
        //do nothing
    }

    @Override
    public boolean shouldRetryServiceError(@NonNull WebServiceFailedException ex) {
        IComponentHost first = getComponentHost();
        return first != null && first.shouldRetryServiceError(ex);
    }

    @Override
    public void showErrorCode(int errorCode) {
        // Looks up a child fragment by the given ID and removes it if it is currently added;
        // nothing is displayed.
        Fragment loadingFragment = getChildFragmentManager().findFragmentById(errorCode);
        if(loadingFragment != null){
            if(loadingFragment.isAdded()){
                getChildFragmentManager().beginTransaction().remove(loadingFragment).commit();
            }
        }
    }

    @Override
    public void showMessage(@NonNull String keyCode) {
        //do nothing
    }

    @Override
    public void pushFragment(@NonNull Fragment fragment, @NonNull NavigationType navigationType) {
        // Navigation from children is forwarded to this fragment's own host, and it is dropped
        // when there is none.
        IComponentHost first = getComponentHost();
        if(first != null) {
            first.pushFragment(fragment, navigationType);
        }
    }

    @Override
    public void navigateTo(@NonNull Fragment fragment, @NonNull NavigationType navigationType, Pair[] arguments) {
        IComponentHost first = getComponentHost();
        if(first != null) {
            first.navigateTo(fragment, navigationType, arguments);
        }
    }

    /**
     * Adds the header fragment
     */
    private void addHeaderFragment(FragmentTransaction ft, @NonNull NowInfo info, @NonNull ArrayList<Feature> features){
        // The header receives only the button-plus features, along with the loaded info.
        Fragment fragment = NowHeaderFragment.newInstance(getPatientContext(), info, features);
        ft.replace(R.id.header_fragment_holder, fragment);
    }

    /**
     * Adds an activities fragment
     */
    private void addActivityFragment(FragmentTransaction ft, @NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, @NonNull ArrayList<Feature> features){
        // The label stays null unless the stored info, its encounter and its context ID are all
        // present; a null label makes the activity fragment hide its header.
        CharSequence headerLabel = null;

        // Reads the field that showInfo sets before it calls this method.
        NowInfo nowInfo = this.nowInfo;
        if(nowInfo != null) {
            NowEncounter nowEncounter = nowInfo.getEncounter();

            if (nowEncounter != null) {
                NowContextID nowContextID = nowEncounter.getNowContextId();

                if (nowContextID != null) {
                    headerLabel = nowContextID.getActivityHeader(getContext(), patientContext);
                }
            }
        }

        Fragment fragment = MyChartNowClassicActivityFragment.newInstance(patientContext, encounterContext, features, headerLabel);
        // replace swaps out any activity fragment left from an earlier load.
        ft.replace(R.id.activity_fragment_holder, fragment);
    }

    /**
     * Adds a widgets fragment
     */
    private void addWidgetFragment(FragmentTransaction ft, @NonNull PatientContext patientContext, @NonNull EncounterContext encounterContext, @NonNull Feature widget){
        Fragment fragment = NowWidgetFragment.newInstance(patientContext, encounterContext, widget);
        // newInstance can return null, and then the widget is skipped; add is used because several
        // widgets share one container.
        if(fragment != null) {
            ft.add(R.id.widget_fragments, fragment);
        }
    }

    /**
     * Returns the component host of this fragment
     * @return Component host
     */
    @Nullable
    private IComponentHost getComponentHost()
    {
        // The parent fragment takes priority over the context; null when neither implements
        // IComponentHost.
        IComponentHost componentHost = null;

        if (getParentFragment() instanceof IComponentHost)
        {
            componentHost = (IComponentHost) getParentFragment();
        }
        else if (getContext() instanceof IComponentHost)
        {
            componentHost = (IComponentHost) getContext();
        }
        return componentHost;
    }

    /**
     * Notifies the host to retry network call
     */
    private void reportError(@NonNull WebServiceFailedException ex){
        // The host decides whether to retry; otherwise it is asked to handle the failure.
        IComponentHost host = getComponentHost();
        // With no host the error is dropped, and when the host chooses to retry, nothing further
        // is done here.
        if(host != null && !host.shouldRetryServiceError(ex)) {
            host.handleServiceFailure(ex);
        }
    }

    /**
     * Null until the first successful load; it is read by the activity header and welcome-message
     * methods.
     */
    @Nullable
    private NowInfo nowInfo;

    /**
     * Populates the view with the content
     */
    private void showInfo(@NonNull NowInfo info) {
        PatientContext patientContext = getPatientContext();
        NowEncounter nowEncounter = info.getEncounter();

        // With no patient context the info is not stored at all.
        if (patientContext == null) {
            return;
        }

        // Stored before the view check, so the welcome methods can use it even if the view is
        // gone.
        nowInfo = info;

        View rootView = getView();
        if (rootView == null) {
            return;
        }

        // The single encounter is registered with ContextProvider before the bedside context is
        // built from it.
        ContextProvider.getInstance().setEncounters(
                patientContext.getOrganization(),
                patientContext.getUser(),
                patientContext.getPatient(),
                Collections.singletonList(nowEncounter));

        BedsideContext bedsideContext = ContextProvider.getInstance().createBedsideContext(
                patientContext.getOrganization(),
                patientContext.getUser(),
                patientContext.getPatient(),
                nowEncounter);

        // Without a bedside context, no child fragments are built and the footer and welcome
        // message are skipped.
        if (bedsideContext == null) {
            return;
        }

        ArrayList<Feature> activities = new ArrayList<>();
        ArrayList<Feature> widgets = new ArrayList<>();
        ArrayList<Feature> buttonPlusFeatures = new ArrayList<>();
        // A widget type wins over button-plus, and anything that is neither goes to the activity
        // grid.
        for (Feature feature : nowEncounter.getFeatures()) {
            if (feature.getActivityType().isWidget()) {
                widgets.add(feature);
            } else if (feature.getActivityType().isButtonPlus()) {
                buttonPlusFeatures.add(feature);
            } else {
                activities.add(feature);
            }
        }

        //BEGIN - FRAGMENT TRANSACTION

        //Sets up the header
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Header, activities and widgets all change in one transaction, so they update together.
        addHeaderFragment(ft, info, buttonPlusFeatures);

        //Adds activities
        addActivityFragment(ft, patientContext, bedsideContext, activities);

        // Remove any existing widgets
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof NowWidgetFragment) {
                ft.remove(fragment);
            }
        }

        // Show widgets
        for (Feature widget : widgets) {
            // Widgets are security-filtered here, while activities are filtered inside the
            // activity fragment.
            if (widget.getActivityType().hasSecurityForEncounter(bedsideContext)) {
                addWidgetFragment(ft, patientContext, bedsideContext, widget);
            }
        }

        // This runs from an asynchronous callback that may arrive after state is saved, and
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit would throw.
        ft.commitAllowingStateLoss();

        //END - FRAGMENT TRANSACTION

        ImageView footerLeftImageView = rootView.findViewById(R.id.footerImageLeft);
        // Both footer images come from the info's context ID as drawable resource IDs.
        footerLeftImageView.setImageResource(info.getContextId().getFooterImageLeft());

        ImageView footerRightImageView = rootView.findViewById(R.id.footerImageRight);
        footerRightImageView.setImageResource(info.getContextId().getFooterImageRight());

        // Runs last so the popup appears over populated content.
        maybeShowWelcomeMessage();
    }

    /**
     * Get's the patient context from the fragment arguments
     *
     * @return patient context
     */
    private static final String KEY_PATIENT_CONTEXT = "MyChartNowClassicFragment.KEY_PATIENT_CONTEXT";
    /**
     * Returns null when there are no arguments or the key is absent.
     */
    private PatientContext getPatientContext() {
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            return getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        return null;
    }

    /**
     * Flip a preference bit so we won't show this message again.
     */
    private void dismissWelcomeMessage() {
        // Returns silently if any piece of the key is missing, so nothing is recorded.
        if(getContext() == null || nowInfo == null || nowInfo.getEncounter() == null || nowInfo.getEncounter().getNowContextId() == null ||  nowInfo.getEncounter() == null) return;
        NowContextID nowContextID = nowInfo.getEncounter().getNowContextId();

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("MyChartNow", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key combines the context ID's unique identifier and the encounter identifier; for
        // example, "A" and "42" give the prefix followed by "A_42", so dismissal is tracked per
        // context and encounter.
        editor.putBoolean("com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_"
                + nowContextID.uniqueIdentifier()
                + "_" + nowInfo.getEncounter().getIdentifier(), true);
        // apply writes the preference asynchronously without blocking the UI thread.
        editor.apply();
    }

    /**
     * Checks to see whether or not we should show the welcome message.
     *
     * @param nowContextID the context we want to show it for.
     * @return true if we should show it.
     */
    private boolean shouldShowWelcomeMessage(NowContextID nowContextID) {
        // Missing data means "show", and the caller must ensure nowInfo is non-null because it is
        // dereferenced here.
        if(getContext() == null || nowContextID == null || nowInfo.getEncounter() == null) return true;

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("MyChartNow", Context.MODE_PRIVATE);
        // Reads the same key that dismissWelcomeMessage writes; it defaults to false, so a message
        // never dismissed is shown.
        boolean alreadyDismissed = sharedPreferences.getBoolean("com.brivitra.patientengagement.mychartnow.welcomeMessageDismissed_"
                + nowContextID.uniqueIdentifier()
                + "_" + nowInfo.getEncounter().getIdentifier(), false);

        return !alreadyDismissed;
    }

    /**
     * Checks whether we need to show the welcome message. If we do, run it with the MyChartNowWelcomeFragment
     */
    private void maybeShowWelcomeMessage() {
        // Blocks a second launch while a popup is open, including after restoring from saved
        // state.
        if(showingWelcomeMessage) return;
        if(nowInfo == null) return;

        NowContextID nowContextID = nowInfo.getContextId();

        if(shouldShowWelcomeMessage(nowContextID)){
            // Set before launching so a reload during the popup does not launch another one.
            showingWelcomeMessage = true;
            // Request code 1 must match the check in onActivityResult.
            MyChartNowWelcomeFragment.launchWelcomePopup(this, getPatientContext(), nowInfo, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent results) {
        //Check to see if this was a welcome message result
        if(requestCode == 1){
            // Only result codes 1 and 2 record a dismissal; any other result lets the popup appear
            // again on a later load.
            if(resultCode == 1 || resultCode == 2){
                dismissWelcomeMessage();
            }

            // Cleared for every result of this request, so the next showInfo can show the popup
            // again if it was not dismissed.
            showingWelcomeMessage = false;
        }else{
            // Other request codes go to the default handling.
            super.onActivityResult(requestCode, resultCode, results);
        }
    }
}
