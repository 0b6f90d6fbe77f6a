/*
 * Hosts a context switcher and a content pane for the problem list. onViewCreated gets the
 * switcher from the component provider, puts its fragment in the switcher slot, then fills the
 * content slot for the switcher's current context. The Encounter context gets the encounter
 * problem list, and any other context gets the health summary fragment. onContextSwitched follows
 * that same path for later switches, and onResume sets the title through a component host or,
 * failing that, the activity.
 */
package com.brivitra.patientengagement.problemlist.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IHealthSummaryBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.problemlist.R;

/**
 * Displays encounter specific problem list info for the selected encounter to the user.
 *
 *
 */
public class ProblemListParentFragment extends Fragment implements  IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener{

    /**
     * newInstance writes these argument keys and onCreate reads them.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.problemlist.encounterspecific.ProblemListParentFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.problemlist.encounterspecific.ProblemListParentFragment.KEY_ACTIVITY_TITLE";
    private EncounterContext encounterContext;
    /**
     * Set in onViewCreated; it stays null when the switching component or its switcher is
     * unavailable, which leaves both slots empty.
     */
    private IMyChartNowComponentAPI.IMyChartNowSwitcher switcher;

    private String activityTitle;

    public static ProblemListParentFragment newInstance(EncounterContext encounterContext, String activityTitle) {
        ProblemListParentFragment fragment = new ProblemListParentFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both fields stay null, and a null encounter context is then passed to
        // the switcher and to the encounter list.
        if(getArguments() != null)
        {
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_problemlist_parent_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        IMyChartNowComponentAPI iMyChartNowComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if(iMyChartNowComponentAPI == null)
        {
            return;
        }

        switcher = iMyChartNowComponentAPI.createContextSwitcher(encounterContext, "WB_PROBLEMS");
        if(switcher == null)
        {
            return;
        }

        // Attaching the switcher does not depend on the content step below, which may return early
        // without committing.
        attachSwitcherFragment();

        // Show the content for the switcher's current context
        onContextSwitched(switcher.getSwitcherContext());
    }

    private void attachSwitcherFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.wp_problemlist_parent_fragment_switcher_layout, this.switcher.getFragment());
        transaction.commit();
    }

    @Override
    public void onContextSwitched(IMyChartNowComponentAPI.MyChartNowSwitcherContext myChartNowSwitcherContext) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Only the Encounter value shows the encounter list; every other context value goes to the
        // health summary branch.
        if(myChartNowSwitcherContext == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter){
            transaction.replace(R.id.wp_problemlist_parent_fragment_content_layout,EncounterSpecificProblemListFragment.newInstance(encounterContext));
        }
        else{
            IHealthSummaryBridgingComponentAPI healthSummaryAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HealthSummaryBridging, IHealthSummaryBridgingComponentAPI.class);
            if(healthSummaryAPI == null)
            {
                // Returning here leaves the begun transaction uncommitted, so the content slot
                // keeps its previous fragment.
                return;
            }

            transaction.replace(R.id.wp_problemlist_parent_fragment_content_layout, healthSummaryAPI.getHealthSummaryFragment(getContext()));
        }
        transaction.commit();
    }

    /**
     * Unlike the child list fragment, the fallback host here is the activity rather than the
     * context.
     */
    private IComponentHost getComponentHost()
    {
        if(getParentFragment() instanceof IComponentHost)
        {
            return (IComponentHost)getParentFragment();
        }

        else if(getActivity() instanceof IComponentHost)
        {
            return (IComponentHost)getActivity();
        }

        return null;
    }

    private void updateActivityTitle() {
        // A host receives the title through showMessage; the activity title is set only when there
        // is no host.
        if(getComponentHost() != null){
            getComponentHost().showMessage(activityTitle);
        }
        else if(getActivity() != null){
            getActivity().setTitle(activityTitle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the title is restored each time the fragment comes back to
        // the foreground.
        updateActivityTitle();
    }
}
