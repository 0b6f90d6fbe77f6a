/*
 * Shows a patient's springboard: a scrolling column that hosts child fragments for the Now list,
 * goals, care team, activities and campaigns. Content refreshes once the fragment is both resumed
 * and visible to the user. A patient with a Now context id first loads activities through the Now
 * component API. Its result, an error, or a missing component all lead to loadActivities, which
 * either fetches goals, care team and campaigns through SpringboardDataCache or adds only the
 * activities fragment. Async callbacks hold the fragment weakly and act only while it is added.
 * Child fragments are reused from fields or from tags built with the patient index, so repeated
 * refreshes do not add duplicates.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.campaigns.CampaignsService;
import epic.mychart.android.library.campaigns.PatientCampaignsFragment;
import epic.mychart.android.library.clinical.ClinicalInfoService;
import epic.mychart.android.library.clinical.Goal;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

public class PatientSpringboardFragment extends HostedFragment implements PatientCampaignsFragment.CampaignsDismissListener {
    /**
     * Read from the arguments in onCreate. Its patient index makes the child fragment tags unique
     * per patient, and its Now context id chooses the loading path.
     */
    private PatientAccess patient;
    private ViewGroup rootView;
    /**
     * Holds the child fragment containers and stays null until onCreateView. showLoading and
     * hideLoadingIndicator swap its visibility with loadingContainer, so only one of the two is
     * visible at a time.
     */
    private LinearLayout linearLayout;
    private View loadingContainer;

    /**
     * Cached child fragments, kept across refreshes. Each one is looked up by tag before a new
     * instance is created, and it is added only when not already added.
     */
    private Fragment myChartNowFragment;
    private PatientCampaignsFragment campaignsFragment;
    private CareTeamFragment careTeamFragment;
    private PatientGoalsFragment goalsFragment;
    private PatientActivitiesFragment activitiesFragment;

    private ScrollView scrollView;
    /**
     * A public no-argument constructor lets the framework recreate the fragment; all its data
     * comes from the arguments set in newInstance.
     */
    public PatientSpringboardFragment()
    {

    }

    /**
     * The key written here must match the one read in onCreate.
     */
    public static PatientSpringboardFragment newInstance(PatientAccess patient){
        PatientSpringboardFragment fragment = new PatientSpringboardFragment();
        Bundle args = new Bundle();
        args.putParcelable(".springboard.WPPatientFragment#_patient", patient);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance.
        patient = getArguments().getParcelable(".springboard.WPPatientFragment#_patient");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = (ViewGroup) inflater.inflate(R.layout.wp_spr_patient_fragment, container, false);
        linearLayout = rootView.findViewById(R.id.wp_fragment_pt_linearlayout);
        loadingContainer = rootView.findViewById(R.id.Loading_Container);

        scrollView = rootView.findViewById(R.id.wp_fragment_pt_scrollview);

        // Every scroll change asks an attached campaigns fragment to audit the campaigns viewed so
        // far.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                refreshCampaigns();
            }
        });

        // Without a current theme, the layout's own background stays.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Show/hide loading indicator as needed.
        hideLoadingIndicator();

        // Schedules a check for 100 ms later. It re-adds the root view to the container if the
        // fragment still owns that view, the view has no parent, and the container does not
        // already hold it.
        ensureViewAttached(container);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Works together with setUserVisibleHint: content refreshes when the fragment is both
        // resumed and visible, whichever of the two happens last.
        if (getUserVisibleHint()) {
            refreshContent();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only if the fragment is already resumed; otherwise onResume does it.
        if (isVisibleToUser && isResumed()) {
            refreshContent();
        }
    }

    //region Data Aggregation

    private void refreshContent(){
        // linearLayout is null before onCreateView, so an early call does nothing.
        if (linearLayout != null) {
            // A blank Now context id skips the Now component and loads with no supported
            // activities list.
            if (!StringUtils.isBlank(patient.getNowContextId())) {
                loadActivitiesFromApi(linearLayout);
            } else {
                loadActivities(linearLayout, null);
            }
        }
    }

    /**
     * Loads activities via the MyChartNow API
     */
    private void loadActivitiesFromApi(final LinearLayout linearLayout) {
        IMyChartNowComponentAPI myChartNowComponentAPI = (IMyChartNowComponentAPI) ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        // Without the component, this falls back to loading with a null activities list.
        if (myChartNowComponentAPI != null) {
            showLoading();
            // The listener holds the fragment weakly and reports back through showActivitiesList
            // or showErrorAndReload.
            IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded myChartNowActivitiesLoaded = new ActivitiesLoadedListener(PatientSpringboardFragment.this);
            myChartNowComponentAPI.loadMyChartNowActivities(ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), patient), myChartNowActivitiesLoaded);
        } else {
            loadActivities(linearLayout, null);
        }
    }

    /**
     * Handler for when activities data has been loaded.
     * @param supportedActivities The list of supported activities.
     */
    private void showActivitiesList(List supportedActivities) {
        // Passes the list to loadActivities, which forwards it either to the data fetch or
        // straight to the activities fragment.
        loadActivities(linearLayout, supportedActivities);
    }


    /**
     * Loads the springboard data when clinical info or campaigns are available, otherwise adds
     * only the activities fragment.
     */
    private void loadActivities(final LinearLayout listView, final List supportedActivities) {

        // This transaction is committed only in the activities-only branch. The fetch branch
        // leaves it unused, and onActivitiesResult begins a new one when the data arrives.
        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction transact = fm.beginTransaction();

        if (ClinicalInfoService.isClinicalInfoAvailable() || CampaignsService.isCampaignsFeatureAvailable()) {
            //fetch clinical info and add fragments
            showLoading();
            // A full fetch is keyed by patient index. The callback carries supportedActivities
            // along so the activities fragment still receives the list.
            SpringboardDataCache.fetchAll(patient.getPatientIndex(), supportedActivities, new ActivitiesResultCallback(PatientSpringboardFragment.this, supportedActivities));
        } else {
            // No clinical info or campaigns - only need the activity fragment
            hideLoadingIndicator();
            addActivitiesFragment(listView, fm, transact, supportedActivities);
            transact.commit();
        }
    }

    /**
     * The 100 ms delayed runnable captures the root view created in this onCreateView call. It
     * acts only if that view is still the fragment's view, so a view from a later onCreateView is
     * left alone.
     */
    private void ensureViewAttached(final ViewGroup container) {
        final View view = rootView;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // re-add the root view if the container no longer holds it
                if (isAdded() && getView() == view && view.getParent() == null
                        && container != null && container.indexOfChild(view) < 0) {
                    container.addView(view);
                }
            }
        }, 100L);
    }

    //region Activities Handlers

    /**
     * Passes the loaded springboard data back to the fragment.
     */
    private static class ActivitiesResultCallback implements SpringboardDataCache.DataCallback {

        /**
         * Because of the weak reference, a pending fetch does not keep a destroyed fragment
         * reachable; the activities list is stored so it can be handed back with the results.
         */
        private final WeakReference<PatientSpringboardFragment> fragmentRef;
        private final List activities;

        ActivitiesResultCallback(PatientSpringboardFragment fragment, List supportedActivities) {
            fragmentRef = new WeakReference<>(fragment);
            activities = supportedActivities;
        }

        @Override
        public void onDataLoaded(List goalList,
                                 List careTeamList,
                                 List campaignList,
                                 List dismissedCampaignIds,
                                 boolean errorLoadingData) {
            // Checks that the fragment is still added, since onActivitiesResult uses the child
            // fragment manager and views.
            PatientSpringboardFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.onActivitiesResult(goalList, careTeamList, campaignList, dismissedCampaignIds, activities, errorLoadingData);
            }
        }
    }

    /**
     * Hides the loader and begins one transaction, which addFragments fills and commits.
     * errorLoadingCareTeam is the cache's errorLoadingData flag, and it forces new care team and
     * campaigns fragments.
     */
    public void onActivitiesResult(List goalLst, List careTeamList, List campaignList, List dismissedCampaignIds, List supportedActivities, boolean errorLoadingCareTeam) {
        hideLoadingIndicator();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transact = fm.beginTransaction();
        addFragments(goalLst, careTeamList, campaignList, dismissedCampaignIds, fm, transact, linearLayout, supportedActivities, errorLoadingCareTeam);
    }

    private static class ActivitiesLoadedListener implements IMyChartNowComponentAPI.OnMyChartNowActivitiesLoaded {

        /**
         * Held weakly, like the result callback; both methods drop the result once the fragment is
         * gone or no longer added.
         */
        private final WeakReference<PatientSpringboardFragment> fragmentRef;

        ActivitiesLoadedListener(PatientSpringboardFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void myChartNowActivitiesLoaded(List activities) {
            PatientSpringboardFragment fragment = fragmentRef.get();
            if (fragment != null  && fragment.isAdded()) {
                fragment.showActivitiesList(activities);
            }
        }

        @Override
        public void myChartNowActivitiesError(int reason) {
            PatientSpringboardFragment fragment = fragmentRef.get();
            if (fragment != null  && fragment.isAdded()) {
                // An activities error still reloads, so the rest of the springboard appears.
                fragment.showErrorAndReload(reason);
            }
        }
    }

    /**
     * Handler for when an error occurred attempting to retrieve activities data
     */
    private void showErrorAndReload(int reason){
        Context context = getContext();
        // The reason code goes straight to ToastUtil. The toast is skipped when there is no
        // context, but the reload still runs.
        if (context != null) {
            ToastUtil.makeToast(context, reason, Toast.LENGTH_SHORT).show();
        }
        loadActivities(linearLayout, null);
    }

    //endregion

    private void showLoading(){
        linearLayout.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator(){
        linearLayout.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }

    //endregion

    //region Campaigns
    private void refreshCampaigns() {
        // Does nothing until a campaigns fragment exists and is attached.
        if (campaignsFragment != null && campaignsFragment.isAdded()) {
            campaignsFragment.auditViewedCampaigns();
        }
    }

    //endregion

    //region Fragments
    private void addFragments(List<Goal> goals, List careTeamMembers, List campaigns, List dismissedCampaignIds, FragmentManager fm, FragmentTransaction transact, final LinearLayout listView, List supportedActivities, boolean errorLoadingCareTeam) {
        if (Session.isNonProductionWarningShown()){
            showNonPrdWarning();
        }

        if (!TextUtils2.isEmpty(patient.getNowContextId())){
            addMyChartNowFragment(fm, transact);
        }
        // Goals and care team are added only when both lists arrived, so goals present with a null
        // care team list adds neither. Activities are always added, and campaigns whenever their
        // list is non-null.
        if (goals != null && careTeamMembers != null) {
            addGoalsFragment(goals, listView, fm, transact);
            addCareTeamFragment(careTeamMembers, dismissedCampaignIds, listView, fm, transact, errorLoadingCareTeam);
        }
        addActivitiesFragment(listView, fm, transact, supportedActivities);
        if (campaigns != null) {
            addCampaignsFragment(campaigns, listView, fm, transact, errorLoadingCareTeam);
        }

        // commitAllowingStateLoss lets a late async result commit even after state was saved,
        // where commit would throw. executePendingTransactions then attaches the children at once,
        // so isAdded checks on the next refresh see them.
        if (!transact.isEmpty()) {
            transact.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    public void showNonPrdWarning() {
        // Does nothing when there is no view yet or the layout lacks the warning view.
        if (getView() == null){
            return;
        }
        View nonPrd = getView().findViewById(R.id.wp_spr_non_prd_warning);
        if (nonPrd != null) {
            nonPrd.setVisibility(View.VISIBLE);
            IPETheme theme = ContextProvider.getCurrentTheme();
            if (theme != null) {
                nonPrd.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR));
            }
        }
    }

    private void addMyChartNowFragment(FragmentManager fm, FragmentTransaction transact) {
        // Attempt to get an existing instance of this fragment and add if necessary.
        if (myChartNowFragment == null) {
            // The tag is the prefix followed by the patient index, so patient index 2 ends in "2".
            // This lets each patient's fragment be found again after recreation.
            myChartNowFragment = fm.findFragmentByTag(".springboard.WPPatientFragment#_myChartNowFragment".concat(String.valueOf(patient.getPatientIndex())));
        }

        if (myChartNowFragment == null) {
            IMyChartNowComponentAPI myChartNowAPI = (IMyChartNowComponentAPI) ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowAPI != null) {
                // With no component API, nothing is created and no Now fragment is added.
                myChartNowFragment = myChartNowAPI.getMyChartNowListFragment(ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), patient));
            }
        }

        if (myChartNowFragment != null && !myChartNowFragment.isAdded()) {
            transact.add(R.id.wp_fragment_mychart_now, myChartNowFragment, ".springboard.WPPatientFragment#_myChartNowFragment".concat(String.valueOf(patient.getPatientIndex())));
        }
    }

    private void addActivitiesFragment(final LinearLayout listView, FragmentManager fm, FragmentTransaction transact, List supportedActivities) {

        // This method always ends with a fragment. supportedActivities reaches it only when a new
        // instance is created here, so a reused instance keeps its earlier list.
        if (activitiesFragment == null) {
            activitiesFragment = (PatientActivitiesFragment) fm.findFragmentByTag(".springboard.WPPatientFragment#_activitiesFragment".concat(String.valueOf(patient.getPatientIndex())));
        }

        if (activitiesFragment == null) {
            activitiesFragment = PatientActivitiesFragment.newInstance(patient, supportedActivities);
        }
        if(!activitiesFragment.isAdded())
            transact.add(R.id.wp_fragment_pt_activities, activitiesFragment, ".springboard.WPPatientFragment#_activitiesFragment".concat(String.valueOf(patient.getPatientIndex())));
    }

    private void addCampaignsFragment(List campaigns, final LinearLayout listView, FragmentManager fm, FragmentTransaction transact, boolean errorLoadingCareTeam) {
        // An empty list returns without touching the transaction, so an existing campaigns
        // fragment stays as it is.
        if (campaigns.isEmpty()) {
            return;
        }
        String campaignTag = ".springboard.WPPatientFragment#_campaignsFragment".concat(String.valueOf(patient.getPatientIndex()));
        // Attempt to get an existing instance of this fragment and add if necessary.
        if (campaignsFragment == null) {
            campaignsFragment = (PatientCampaignsFragment) fm.findFragmentByTag(campaignTag);
            if (campaignsFragment != null) {
                // A fragment restored by tag is given the dismiss listener again, so
                // onAllCampaignsDismissed still reaches this fragment.
                campaignsFragment.setDismissListener(this);
            }
        }
        // On a load error, the old instance is queued for removal, and a new one built from the
        // current campaigns takes its place under the same tag in this transaction.
        if (campaignsFragment == null || errorLoadingCareTeam) {
            if (campaignsFragment != null && campaignsFragment.isAdded()) {
                transact.remove(campaignsFragment);
            }
            campaignsFragment = PatientCampaignsFragment.newInstance(patient, campaigns);
            campaignsFragment.setDismissListener(this);
        }

        if (!campaignsFragment.isAdded()) {
            transact.add(R.id.wp_fragment_pt_campaigns, campaignsFragment, campaignTag);
        }
    }

    private void addCareTeamFragment(Collection careTeamMembers, List dismissedCampaignIds, final LinearLayout listView, FragmentManager fm, FragmentTransaction transact, boolean errorLoadingCareTeam) {
        if (careTeamFragment == null) {
            careTeamFragment = (CareTeamFragment) fm.findFragmentByTag(".springboard.WPPatientFragment#_careTeamFragment".concat(String.valueOf(patient.getPatientIndex())));
        }
        // With a non-empty list, a load error replaces the container's content with a fresh
        // fragment; otherwise the reused or new fragment is added if it is not attached.
        if (careTeamMembers.size() > 0) {
            if (careTeamFragment != null && errorLoadingCareTeam) {
                careTeamFragment = CareTeamFragment.newInstance(careTeamMembers, dismissedCampaignIds);
                transact.replace(R.id.wp_fragment_pt_careteam, careTeamFragment, ".springboard.WPPatientFragment#_careTeamFragment".concat(String.valueOf(patient.getPatientIndex())));
            } else {
                if (careTeamFragment == null) {
                    careTeamFragment = CareTeamFragment.newInstance(careTeamMembers, dismissedCampaignIds);
                }
                if (!careTeamFragment.isAdded()) {
                    transact.add(R.id.wp_fragment_pt_careteam, careTeamFragment, ".springboard.WPPatientFragment#_careTeamFragment".concat(String.valueOf(patient.getPatientIndex())));
                }
            }
        } else {
            // If there are no care team members, we're missing the care team section,
            // and we might have previously had one.
            if (careTeamFragment != null) {
                // The field still holds the removed fragment, so the next refresh with members
                // re-adds that same instance through the add path unless the error flag is set.
                transact.remove(careTeamFragment);
            }
        }
    }

    /**
     * Create the fragment for goals and add it to the active list
     *
     * @param goals        list of goals associated to the patient
     * @param listView     LinearLayout to place the goals within
     */
    private void addGoalsFragment(Collection<Goal> goals, final LinearLayout listView, FragmentManager fm, FragmentTransaction transact) {
        // An empty goal list adds nothing and leaves any existing goals fragment in place.
        if (goals.size() > 0) {
            if (goalsFragment == null) {
                goalsFragment = (PatientGoalsFragment) fm.findFragmentByTag(".springboard.WPPatientFragment#_goalsFragment".concat(String.valueOf(patient.getPatientIndex())));
            }
            if (goalsFragment == null) {
                // A reused goals fragment keeps the goals it was created with.
                goalsFragment = PatientGoalsFragment.newInstance(goals);
            }
            if (!goalsFragment.isAdded())
                transact.add(R.id.wp_fragment_pt_goals, goalsFragment, ".springboard.WPPatientFragment#_goalsFragment".concat(String.valueOf(patient.getPatientIndex())));
        }
    }

    //when campaigns are dismissed, remove the campaigns fragment
    @Override
    public void onAllCampaignsDismissed(){
        // The field keeps the removed instance, so a later refresh with campaigns re-adds that
        // same instance unless the load error flag is set.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(campaignsFragment);
        transaction.commit();
    }
    //endregion
}
