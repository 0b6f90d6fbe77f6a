/*
 * Hosts the medications screen for an encounter behind a context switcher from a component API,
 * swapping the content area between the encounter medications list and a bridging medications
 * fragment. onCreate reads the encounter context and title from the arguments. onViewCreated
 * builds the switcher, places its fragment and shows content for the switcher's current context,
 * and later onContextSwitched callbacks repeat the swap. As a component host for its children, it
 * forwards most calls to its own host, found as a parent fragment or the activity, and ignores
 * title and loading calls from children.
 */
package com.brivitra.patientengagement.medications.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.medications.R;

/**
 * Acts as IComponentHost so that child fragments looking for a parent host reach this fragment
 * first.
 */
public class EncounterSpecificMedicationsParentFragment extends Fragment implements IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener, IComponentHost, IComponentFragment {
    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.medications.EncounterSpecificMedicationsParentFragment.KEY_ACTIVITY_TITLE";
    private static final String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.medications.EncounterSpecificMedicationsParentFragment.KEY_ENCOUNTER_CONTEXT";

    private EncounterContext encounterContext;
    private String activityTitle;
    /**
     * Null until onViewCreated obtains one. It stays null when the component API or the switcher
     * is unavailable, and then neither container is filled.
     */
    private IMyChartNowComponentAPI.IMyChartNowSwitcher switcher;

    public static EncounterSpecificMedicationsParentFragment newInstance(EncounterContext encounterContext, String activityTitle) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, activityTitle);

        EncounterSpecificMedicationsParentFragment fragment = new EncounterSpecificMedicationsParentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks for a host in the parent fragment first, then the activity. It returns null when
     * neither implements IComponentHost, and the forwarding methods then do nothing or return
     * false.
     */
    private IComponentHost getComponentHost() {
        if(getParentFragment() instanceof IComponentHost) {
            return ((IComponentHost) getParentFragment());
        } else if(getActivity() instanceof IComponentHost) {
            return ((IComponentHost) getActivity());
        }

        return null;
    }

    /**
     * Sends the title through the host's showMessage when there is a host, else sets it on the
     * activity. It is called from onResume so the title is reapplied each time the screen returns.
     */
    private void updateTitle() {
        if(getComponentHost() != null) {
            getComponentHost().showMessage(activityTitle);
        } else if(getActivity() != null) {
            getActivity().setTitle(activityTitle);
        }
    }

    /**
     * Requires switcher to be set, and is only called from onViewCreated after the null check.
     */
    private void replaceSwitcherFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.wp_switcher_layout, switcher.getFragment());
        fragmentTransaction.commit();
    }

    @Override
    public boolean hasPendingChanges() {
        // Delegates to the fragment in the content area, and gives false when that area is empty
        // or holds no component fragment.
        Fragment contentFragment = getChildFragmentManager().findFragmentById(R.id.wp_content_layout);
        if(contentFragment instanceof IComponentFragment) {
            return ((IComponentFragment) contentFragment).hasPendingChanges();
        }

        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, both fields stay null.
        if(getArguments() != null) {
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
            activityTitle = getArguments().getString(KEY_ACTIVITY_TITLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_med_encounterspecific_parent_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Returns early when the component API is not registered, leaving both containers empty.
        IMyChartNowComponentAPI myChartNowCAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if(myChartNowCAPI == null) {
            return;
        }

        // The string names this feature to the switcher, and a null switcher also stops setup.
        switcher = myChartNowCAPI.createContextSwitcher(encounterContext, "WB_MEDICATIONS");
        if(switcher == null) {
            return;
        }

        replaceSwitcherFragment();
        // Applies the switcher's current context directly so the content area is filled on first
        // display.
        onContextSwitched(switcher.getSwitcherContext());
    }

    @Override
    public void onContextSwitched(IMyChartNowComponentAPI.MyChartNowSwitcherContext switcherContext) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The Encounter context shows the encounter medications list, and any other value shows
        // the bridging fragment.
        if(switcherContext == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter) {
            fragmentTransaction.replace(R.id.wp_content_layout, EncounterSpecificMedicationsFragment.newInstance(encounterContext));
        } else {
            IMedicationsBridgingComponentAPI bridgingAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MedicationsBridging, IMedicationsBridgingComponentAPI.class);
            // If the bridging API is missing, the begun transaction is left uncommitted and the
            // content area keeps its previous fragment.
            if(bridgingAPI == null) {
                return;
            }

            fragmentTransaction.replace(R.id.wp_content_layout, bridgingAPI.getMedicationsBridgeFragment());
        }

        fragmentTransaction.commit();
    }

    /**
     * Loading requests from children are ignored.
     */
    @Override
    public void setLoading(boolean isLoading) {
    }

    @Override
    public void navigateTo(Fragment fragment, NavigationType navigationType, Pair<View, String>... pairs) {
        if(getComponentHost() != null) {
            getComponentHost().navigateTo(fragment, navigationType, pairs);
        }
    }

    @Override
    public boolean shouldRetryServiceError(WebServiceFailedException exception) {
        if(getComponentHost() != null) {
            return getComponentHost().shouldRetryServiceError(exception);
        }

        return false;
    }

    @Override
    public void showErrorCode(int errorCode) {
        Fragment contentFragment = getChildFragmentManager().findFragmentById(R.id.wp_content_layout);
        // Matches only when errorCode equals the content fragment's id, and then reports this
        // fragment's own id to the host, so the outer host sees the error as coming from this
        // container.
        if(contentFragment != null && contentFragment.getId() == errorCode && getComponentHost() != null) {
            getComponentHost().showErrorCode(this.getId());
        }
    }

    @Override
    public boolean handleServiceFailure(WebServiceFailedException ex) {
        if(getComponentHost() != null) {
            return getComponentHost().handleServiceFailure(ex);
        }

        return false;
    }

    @Override
    public void setProgressVisible(boolean isVisible) {
        if(getComponentHost() != null) {
            getComponentHost().setProgressVisible(isVisible);
        }
    }

    /**
     * Child titles are dropped so the title set in updateTitle stays.
     */
    @Override
    public void showMessage(String title) {
    }

    @Override
    public void pushFragment(Fragment newFragment, NavigationType navigationType) {
        if(getComponentHost() != null) {
            getComponentHost().pushFragment(newFragment, navigationType);
        }
    }

    /**
     * There is nothing to release before unloading.
     */
    @Override
    public void prepareUnload() {
    }
}
