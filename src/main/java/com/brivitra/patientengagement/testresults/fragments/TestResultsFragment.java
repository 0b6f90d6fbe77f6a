/*
 * Shows a paged list of test results for a patient or for one encounter, along with loading,
 * empty, refresh-banner and organization-error states. onCreate resolves the context from the
 * arguments, reads the HAPPY_TOGETHER feature flag and registers a broadcast receiver.
 * onCreateView builds the views and the adapter, and onViewCreated may attach a context switcher
 * before it starts the first load. loadPage chooses one of three web-service paths. Each response
 * passes through onPageResponse into handleResponse, which drops stale replies by request id,
 * stores paging state, appends results and rebinds the adapter. Later pages are requested when the
 * adapter calls onLoadNextPage.
 */
package com.brivitra.patientengagement.testresults.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.IntentCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.TestResultsServiceFactory;
import com.brivitra.patientengagement.testresults.interfaces.TestResultListener;
import com.brivitra.patientengagement.testresults.models.IncrementalLoadingTracker;
import com.brivitra.patientengagement.testresults.models.TestResult;
import com.brivitra.patientengagement.testresults.models.TestResultListResponse;
import com.brivitra.patientengagement.testresults.viewadapters.TestResultsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

/**
 * This fragment is used to display a list of the logged-in user's or patients test results.
 * If this test result list is to be displayed in the context of a particular encounter, use
 * {@link TestResultsFragment#newEncounterInstance(EncounterContext, String)}. If this test result list is to be displayed in the context of the logged-in
 * user (a patient), use {@link TestResultsFragment#newPatientInstance(PatientContext, String)}.
 */
public class TestResultsFragment extends Fragment implements IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener, TestResultListener, IRemoteOrganizationSupport {

    /**
     * Argument keys written by the two factory methods. Only one of the two context keys is set
     * per instance, and getActivePatientContext reads them lazily.
     */
    private final static String KEY_ENCOUNTER_CONTEXT = "com.brivitra.patientengagement.testresults.fragments.TestResultsFragment.KEY_ENCOUNTER_CONTEXT";
    private final static String KEY_PATIENT_CONTEXT = "com.brivitra.patientengagement.testresults.fragments.TestResultsFragment.KEY_PATIENT_CONTEXT";

    private static final String KEY_ACTIVITY_TITLE = "com.brivitra.patientengagement.testresults.fragments.TestResultsFragment.KEY_ACTIVITY_TITLE";

    /**
     * Broadcast actions the receiver listens for. createBroadcastFilter registers exactly these
     * three, and onReceive switches on them.
     */
    private static final String ACTION_UPDATE_COMMUNITY_REFRESH_BANNER = "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER";
    private static final String ACTION_COMMUNITY_CONNECTION_UPDATE = "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE";
    private static final String ACTION_REFRESH_H2G_DATA = "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA";
    private static final String EXTRA_COMMUNITY_REFRESH_BANNER_INFO = "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO";

    private TestResultsAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private View h2gErrorBanner;

    private String title;
    private String preText;
    private String postText;

    /**
     * Page token used only when paging does not go through trackers. resetLoadState sets it to
     * empty, and handleResponse replaces it with the response's next link.
     */
    private String continuationToken;
    private EncounterContext encounterContext;
    private PatientContext patientContext;
    /**
     * Set in onCreate from the organization's feature list and left false when there is no
     * organization. Together with isEncounterMode it picks the request path in loadPage and the
     * paging rule in supportsPaging.
     */
    private boolean happyTogetherEnabled;
    /**
     * Starts true when the resolved context is an EncounterContext, and is overwritten on every
     * context switch.
     */
    private boolean isEncounterMode;
    /**
     * Whether the refresh banner should show. Only handleResponse sets it true, in patient mode
     * when the response reports a DXR link. loadPage clears it on reloads.
     */
    private boolean bannerVisible;
    private IMyChartNowComponentAPI.IMyChartNowSwitcher myChartNowSwitcher;

    /**
     * Accumulates results across pages, because handleResponse appends to it. Only resetAndReload
     * and onContextSwitched start a new list.
     */
    private List results = new ArrayList<>();

    private View loadingView;
    private View switcherLayout;
    private CommunityDataSourceRefreshView refreshBanner;
    private IComponentHost componentHost;

    /**
     * Receives the three actions listed in createBroadcastFilter. It is registered in onCreate and
     * unregistered in onDestroy, so it can fire while no view exists; such broadcasts are ignored,
     * as creating the view reloads the list anyway.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getView() == null) {
                return;
            }
            switch (BroadcastGlobalsKt.getActionOrEmpty(intent)) {
                case ACTION_COMMUNITY_CONNECTION_UPDATE:
                    resetAndReload();
                    break;
                case ACTION_REFRESH_H2G_DATA:
                    // Resets the banner and then lets updateH2GBanner reapply visibility from
                    // bannerVisible.
                    refreshBanner.resetBanner();
                    updateH2GBanner();
                    break;
                case ACTION_UPDATE_COMMUNITY_REFRESH_BANNER:
                    CommunityDataSourceRefreshView.CommunityDataRefreshInfo refreshInfo = IntentCompat.getParcelableExtra(intent, EXTRA_COMMUNITY_REFRESH_BANNER_INFO,
                            CommunityDataSourceRefreshView.CommunityDataRefreshInfo.class);
                    // Refresh info is applied only while the current load cycle has turned the
                    // banner on, so a broadcast alone cannot reveal it.
                    if (refreshInfo != null && bannerVisible) {
                        refreshBanner.setRefreshInfo(refreshInfo);
                        refreshBanner.setVisibility(View.VISIBLE);
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Guards loadPage. A new request starts only from NOT_LOADED, ERROR or PARTIALLY_DONE.
     */
    private LoadStatus loadStatus = LoadStatus.NOT_LOADED;

    /**
     * Per-organization paging state from the last tracker-based response. It is sent back as the
     * previous trackers on the next request, and hasMorePages and filterOrganizations read it.
     */
    private List<IncrementalLoadingTracker> trackers = new ArrayList<>();

    /**
     * Incremented for each request started. A response whose captured id no longer matches is
     * ignored, so when two loads overlap only the later one is applied.
     */
    private int requestId = 1;

    /**
     * Creates an instance of TestResultsFragment
     *
     * @param encounterContext The EncounterContext for which this Fragment should track test results
     * @param title            The title for this Fragment
     * @return An instance of this Fragment
     */
    public static TestResultsFragment newEncounterInstance(EncounterContext encounterContext, String title) {
        TestResultsFragment testResultsFragment = new TestResultsFragment();
        Bundle args = new Bundle();
        // Only the encounter is stored. getActivePatientContext later also uses it as the patient
        // context.
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_ACTIVITY_TITLE, title);
        testResultsFragment.setArguments(args);
        return testResultsFragment;
    }

    /**
     * Creates an instance of TestResultsFragment
     *
     * @param patientContext The patientContext for which this Fragment should track results
     * @param title          The title for this Fragment
     * @return An instance of this Fragment
     */
    public static TestResultsFragment newPatientInstance(PatientContext patientContext, String title) {
        TestResultsFragment testResultsFragment = new TestResultsFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putString(KEY_ACTIVITY_TITLE, title);
        testResultsFragment.setArguments(args);
        return testResultsFragment;
    }

    // Lifecycle Methods
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is optional. Without one, updateTitle falls back to the activity title.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Besides returning the context, this call caches encounterContext and patientContext from
        // the arguments.
        OrganizationContext activePatientContext = getActivePatientContext();
        if (activePatientContext == null) {
            // With no context at all, the mode and feature flags stay false and no receiver is
            // registered.
            return;
        }
        // An EncounterContext is also a PatientContext here (getActivePatientContext assigns one
        // to the other), so this test tells the two modes apart.
        isEncounterMode = activePatientContext instanceof EncounterContext;
        if (getArguments() != null) {
            if (getArguments().containsKey(KEY_ACTIVITY_TITLE)) {
                title = getArguments().getString(KEY_ACTIVITY_TITLE);
            }
        }

        IPEOrganization org = activePatientContext.getOrganization();
        if (org != null) {
            happyTogetherEnabled = org.isFeatureAvailable(SupportedFeature.HAPPY_TOGETHER);
        }

        // Registered only while a Context is available. onDestroy unregisters it the same way.
        Optional.ofNullable(getContext()).ifPresent(context -> BroadcastManager.register(context, broadcastReceiver, createBroadcastFilter()));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_testresults_list_fragment, container, false);
        IPETheme theme = null;
        // The theme stays null without an organization, and setupRecyclerView then skips its
        // background color.
        if (getActivePatientContext() != null && getActivePatientContext().getOrganization() != null) {
            theme = getActivePatientContext().getOrganization().getTheme();
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        recyclerView = view.findViewById(R.id.wp_testreults_recyclerview);
        // The list stays hidden until hideLoadingIndicator or bindAdapter shows it.
        recyclerView.setVisibility(View.GONE);
        // The adapter is built here with the title from the arguments, before the organization's
        // custom title below replaces the field.
        setupRecyclerView(theme);

        emptyView = view.findViewById(R.id.wp_testresults_empty_view);
        emptyView.setText(R.string.wp_test_results_no_data);
        emptyView.setVisibility(View.GONE);

        loadingView = view.findViewById(R.id.wp_testresults_loading);
        switcherLayout = view.findViewById(R.id.wp_testresults_parent_fragment_switcher_layout);

        refreshBanner = view.findViewById(R.id.wp_h2g_refresh_banner);
        // Installs the banner's tap action once and applies the current bannerVisible.
        updateH2GBanner();
        h2gErrorBanner = view.findViewById(R.id.wp_testresults_h2g_error_banner_container);
        h2gErrorBanner.setVisibility(View.GONE);

        IPEOrganization org = getActivePatientContext().getOrganization();
        if (org != null) {
            preText = org.getCustomString(getActivity(), IPEOrganization.OrganizationCustomString.TEST_RESULTS_PRE_TEXT);
            postText = org.getCustomString(getActivity(), IPEOrganization.OrganizationCustomString.TEST_RESULTS_POST_TEXT);
            // In patient mode the organization's custom string replaces the argument title.
            // Encounter mode keeps the argument title.
            if (!isEncounterMode) {
                title = org.getCustomString(getActivity(), IPEOrganization.OrganizationCustomString.TEST_RESULTS);
            }
        }
        // If both sources leave the title blank, the string resource is used.
        if (StringUtils.isBlank(title)) {
            title = getString(R.string.wp_test_results_activity_title);
        }


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Optional.ofNullable(getContext()).ifPresent(context -> BroadcastManager.unregister(context, broadcastReceiver));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so the title and the current results are shown again after
        // returning to this fragment.
        updateTitle();
        bindAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // encounterContext is non-null only when the fragment was built with newEncounterInstance.
        if (encounterContext != null) {
            IMyChartNowComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (api != null) {
                myChartNowSwitcher = api.createContextSwitcher(encounterContext, "WB_RESULTS");
                if (myChartNowSwitcher != null) {
                    attachSwitcherFragment();
                    // This starts a load in the switcher's current mode, and the refresh below
                    // starts another. The second one bumps requestId, so only its response is
                    // handled.
                    onContextSwitched(myChartNowSwitcher.getSwitcherContext());
                }
            }
        } else {
            switcherLayout.setVisibility(View.GONE);
        }
        refresh(true);
    }

    // Helper Methods
    private void attachSwitcherFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hosts the switcher's own fragment inside the switcher container through the child
        // fragment manager.
        fragmentTransaction.replace(R.id.wp_testresults_parent_fragment_switcher_layout, myChartNowSwitcher.getFragment());
        fragmentTransaction.commit();
    }

    /**
     * Clears paging state so the next load starts from the first page. An empty token makes
     * loadNextPage append the literal text "(null)".
     */
    private void resetLoadState() {
        loadStatus = LoadStatus.NOT_LOADED;
        continuationToken = "";
        trackers = new ArrayList<>();
        h2gErrorBanner.setVisibility(View.GONE);
    }

    private void showLoadError() {
        Context context = getContext();
        // When detached, it returns before loadStatus changes, so the status stays IN_PROGRESS.
        if (context == null) {
            return;
        }

        hideLoadingIndicator();
        // ERROR does not block loadPage, so a later refresh or next-page request can retry.
        loadStatus = LoadStatus.ERROR;
        ToastUtil.makeServerErrorToast(context, Toast.LENGTH_LONG)
                .show();
    }

    private IntentFilter createBroadcastFilter() {
        ArrayList<String> actions = new ArrayList<>();
        actions.add(ACTION_COMMUNITY_CONNECTION_UPDATE);
        actions.add(ACTION_REFRESH_H2G_DATA);
        actions.add(ACTION_UPDATE_COMMUNITY_REFRESH_BANNER);
        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    /**
     * Resolves the context lazily from the arguments and caches it in the two fields. An encounter
     * takes precedence and also fills patientContext when no patient key was given. For example,
     * an instance from newEncounterInstance returns its encounter for both. It returns null only
     * when neither key is present.
     */
    private PatientContext getActivePatientContext() {
        PatientContext context = null;
        if (encounterContext == null && getArguments() != null && getArguments().containsKey(KEY_ENCOUNTER_CONTEXT)) {
            encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        if (patientContext == null && getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        }
        if (patientContext == null && encounterContext != null) {
            patientContext = encounterContext;
        }
        if (encounterContext != null) {
            context = encounterContext;
        } else {
            context = patientContext;
        }
        return context;
    }

    /**
     * Requests encounter results that continue from priorTrackers. csn and uci come from the
     * encounter and stay null when it has none. The same values go both to the factory and to the
     * request parameters.
     */
    private void loadEncounterResults(EncounterContext ctx, IncrementalLoadingTracker[] priorTrackers, OnWebServiceCompleteListener onCompleteListener, OnWebServiceErrorListener onErrorListener) {
        @Nullable IPEEncounter encounter = ctx.getEncounter();
        @Nullable String csn = null;
        @Nullable String uci = null;
        if (encounter != null) {
            csn = encounter.getIdentifier();
            uci = encounter.getContactSerialNumber();
        }
        WebService<TestResultListResponse> refreshService = (WebService<TestResultListResponse>) TestResultsServiceFactory.getInstance().createEncounterListRequest(ctx, priorTrackers,
                true, csn, uci, true);
        // The complete listener is wrapped, so onEncounterResponse attaches the service's unlinked
        // organizations before the fragment sees the response.
        refreshService.putParameter("NowEncounterCSN", csn).putParameter("NowEncounterUCI", uci)
                .putParameter("nextLabMaps", priorTrackers).putParameter("showExternal", true)
                .setCompleteListener(response -> onEncounterResponse(refreshService, onCompleteListener, response))
                .setErrorListener(onErrorListener)
                .run();
    }

    /**
     * Patient-mode tracker request. The wrapped listener adds the unlinked organizations and the
     * DXR link flag before calling completeListener.
     */
    private void loadPatientResults(PatientContext context, IncrementalLoadingTracker[] trackers, OnWebServiceCompleteListener completeListener, OnWebServiceErrorListener errorListener) {
        WebService<TestResultListResponse> webService = (WebService<TestResultListResponse>) TestResultsServiceFactory.getInstance().createPatientListRequest(context, trackers, true, true);
        webService.putParameter("nextLabMaps", trackers).putParameter("showExternal", true)
                .setCompleteListener(response -> onPatientResponse(webService, completeListener, response))
                .setErrorListener(errorListener)
                .run();
    }

    /**
     * Tracker-based paging applies when the feature is on or the list is for an encounter. Plain
     * patient mode pages by continuation token, which matches the loadNextPage branch in loadPage.
     */
    private boolean supportsPaging() {
        return happyTogetherEnabled || isEncounterMode;
    }

    /**
     * Token-based paging: the page token is appended directly to the request URL. The listeners
     * are not wrapped, so this path sets no unlinked organizations or DXR flag on the response.
     */
    private void loadNextPage(PatientContext context, String pageToken, OnWebServiceCompleteListener completeListener,
                              OnWebServiceErrorListener errorListener) {
        IWebService service = TestResultsServiceFactory.getInstance().createTestListRequest(context)
                .setCompleteListener(completeListener)
                .setErrorListener(errorListener);
        // The URL is changed only when the service is a WebService. Otherwise the request runs
        // with its URL as created.
        if (service instanceof WebService) {
            service.setUrl(((WebService) service).getUrl() + (StringUtils.isBlank(pageToken) ? "(null)" : pageToken));
        }
        service.run();
    }

    private void handleResponse(@NonNull TestResultListResponse response, int requestId) {
        // Skips stale responses, where a newer load has started, and any response arriving after
        // the fragment is detached.
        if (requestId == this.requestId && getContext() != null) {
            hideLoadingIndicator();
            continuationToken = response.getNextLabLink();
            if (supportsPaging()) {
                trackers = Arrays.asList(response.getNextLabMap());
                // For example, one tracker with an empty next item id gives DONE. Two trackers
                // with one not done give PARTIALLY_DONE.
                loadStatus = !hasMorePages() ? LoadStatus.DONE : LoadStatus.PARTIALLY_DONE;
            } else {
                // Trackers are cleared in token mode, so filterOrganizations returns nothing and
                // no error banner appears in that mode.
                trackers = new ArrayList<>();
                // An empty next link means the last page has arrived.
                loadStatus = continuationToken.equals("") ? LoadStatus.DONE : LoadStatus.PARTIALLY_DONE;
            }


            List filteredResults = Arrays.asList(response.getTestResults());
            // The refresh banner is turned on at most once per load cycle, only in patient mode,
            // and only when the response reports a DXR link.
            if (!isEncounterMode && !bannerVisible && response.isDxrLinked()) {
                bannerVisible = true;
                updateH2GBanner();
            }

            // Pages are appended in arrival order. When the total is still empty, only the empty
            // view is updated and the adapter is not rebound.
            results.addAll(filteredResults);
            if (results.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                bindAdapter();
            }
            // The result list holds the unlinked organizations that onEncounterResponse or
            // onPatientResponse copied from the service.
            showH2GErrorBanner(response.getResultList());
        }
    }

    private boolean isResultsEmpty() {
        // Lets loadPage show the full-screen spinner only for the first page, so later pages keep
        // the list visible.
        return results.size() == 0;
    }

    // Aggregates information from WebService class for TestResultListResponse model
    private static void onEncounterResponse(WebService webService, OnWebServiceCompleteListener completeListener, TestResultListResponse response) {
        // Copies the service's unlinked organizations onto the response before the listener is
        // called.
        response.setResultList(webService.getUnlinkedOrganizations());
        completeListener.onWebServiceComplete(response);
    }

    private static void onPatientResponse(WebService webService, OnWebServiceCompleteListener completeListener, TestResultListResponse response) {
        response.setResultList(webService.getUnlinkedOrganizations());
        // The patient response alone carries the DXR link flag. Encounter responses keep their
        // default, so they never turn the banner on.
        response.setDxrLinked(webService.isDxrLinked());
        completeListener.onWebServiceComplete(response);
    }

    // Handles response from WebService with ResponseModel of TestResultListResponse
    private void onPageResponse(int requestId, TestResultListResponse response) {
        // requestId is the value captured in loadPage when this request started, not the current
        // one.
        handleResponse(response, requestId);
    }

    private void onLoadError(WebServiceFailedException ignored) {
        // Every failure gets the same server-error toast, whatever the exception.
        showLoadError();
    }

    // Displays H2G error banner if any H2G data providers failed to refresh
    private void showH2GErrorBanner(List<PEOrganizationInfo> orgResults) {
        List<PEOrganizationInfo> orgErrors = filterOrganizations(orgResults);

        // Nothing is shown when every listed organization loaded. The banner then keeps the state
        // resetLoadState gave it.
        if (orgErrors.size() == 0) {
            return;
        }

        h2gErrorBanner.setVisibility(View.VISIBLE);
        TextView h2gErrorTextBanner = h2gErrorBanner.findViewById(R.id.wp_testresults_h2g_error_banner);
        h2gErrorTextBanner.setText(getString(R.string.wp_test_results_h2g_error));
        // The popup is given every organization from the response, not only the filtered ones.
        h2gErrorBanner.setOnClickListener(view -> {
            // Display popup
            showOrganizationPopup(orgResults, view);
        });

        // Right-to-left layouts align the banner text to the end edge.
        if (getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            h2gErrorTextBanner.setGravity(Gravity.END);
            h2gErrorTextBanner.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }
    }

    /**
     * NOT_LOADED after a reset, IN_PROGRESS while a request runs, PARTIALLY_DONE when more pages
     * remain, DONE after the last page, and ERROR after a failure.
     */
    private enum LoadStatus {
        NOT_LOADED, ERROR, IN_PROGRESS, DONE, PARTIALLY_DONE
    }

    // Shows the HappyTogetherOrgPopup listing the given organizations
    private void showOrganizationPopup(List<PEOrganizationInfo> organizations, View view) {
        // Looks up the popup component through the shared provider. The dialog is shown only if a
        // fragment manager is available.
        IH2GOrgPopupComponentAPI popup = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class);
        DialogFragment alert = popup.showOrgSelection(organizations, getString(R.string.wp_test_results_h2g_error_popup_title));

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            alert.show(fragmentManager, ".testresults.H2GErrorPopupFragment#TAG_FRAGMENT_TEST_RESULTS_H2G_ERROR_ALERT");
        }
    }

    private void openManageAccount(IH2GManageMyAccountComponentAPI manageAccountApi) {
        //open manage account intent
        if (manageAccountApi != null) {
            // Starts the community update screen for the active context, only when both the API
            // and its intent are present.
            Intent updateIntent = manageAccountApi.getCommunityUpdateIntent(getActivePatientContext(),
                    getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.TESTRESULT);
            if (updateIntent != null) {
                startActivity(updateIntent);
            }
        }
    }

    // Update recycler view adapter with current results and status
    private void bindAdapter() {
        recyclerView.setVisibility(View.VISIBLE);
        String interconnectUrl = "";
        // The interconnect URL comes from the encounter in encounter mode and from the patient
        // otherwise. It stays empty when that object is missing.
        if (isEncounterMode && encounterContext.getEncounter() != null) {
            interconnectUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
        } else if (!isEncounterMode && getActivePatientContext().getPatient() != null) {
            interconnectUrl = getActivePatientContext().getPatient().getWebServiceUrl(UrlType.Interconnect);
        }
        if (adapter != null) {
            // postText is passed only once loading is DONE. The boolean is true while a request
            // runs or more pages remain. For example, PARTIALLY_DONE gives null and true, and DONE
            // gives postText and false.
            adapter.updateItems(preText, loadStatus != LoadStatus.DONE ? null : postText,
                    results, loadStatus == LoadStatus.IN_PROGRESS || loadStatus == LoadStatus.PARTIALLY_DONE,
                    interconnectUrl, isEncounterMode);
        }
    }

    private void updateTitle() {
        // A component host takes the title as a message. Otherwise the activity title is set, if
        // attached.
        if (componentHost != null) {
            componentHost.showMessage(title);
        } else if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    /**
     * Manages all the events and initialization of the H2G Refresh Banner
     */
    private void updateH2GBanner() {
        IH2GManageMyAccountComponentAPI manageAccountApi = ComponentAPIProvider.getDefaultInstance()
                .getApi(ComponentAPIKey.HappyTogether, IH2GManageMyAccountComponentAPI.class);
        // The tap action is installed only once. It captures the API instance looked up on that
        // first call.
        if (!refreshBanner.isBannerSetup()) {
            refreshBanner.setupBanner(() -> openManageAccount(manageAccountApi));
        }
        if (bannerVisible) {
            // With no manage-account API, the banner's visibility is left as it was.
            if (manageAccountApi != null) {
                if (manageAccountApi.isManageAccountEnabled()) {
                    // When account management is enabled, it navigates and opens the account
                    // settings instead of showing the banner.
                    manageAccountApi.navigateToUrl("47");
                    manageAccountApi.openAccountSettings(getContext());
                } else {
                    refreshBanner.startRefresh();
                    refreshBanner.setVisibility(View.VISIBLE);
                }
            }

        } else {
            refreshBanner.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the organizations whose ID does not match any tracker marked done. For example, with
     * trackers A done and B not done, and orgResults [A, B, C], it returns [B, C]. It returns an
     * empty list when orgResults is null or empty, or when there are no trackers.
     */
    private List<PEOrganizationInfo> filterOrganizations(List<PEOrganizationInfo> orgResults) {
        List<PEOrganizationInfo> orgs = new ArrayList<>();

        if (orgResults == null || orgResults.size() == 0) {
            return orgs;
        }

        if (trackers.size() == 0) {
            return orgs;
        }

        HashSet<String> successfulIds = new HashSet<>();
        for (IncrementalLoadingTracker loadingTracker : trackers) {
            if (loadingTracker.getDone()) {
                successfulIds.add(loadingTracker.getOrganization().getOrganizationID());
            }
        }

        for (PEOrganizationInfo orgInfo : orgResults) {
            if (!successfulIds.contains(orgInfo.getOrganizationID())) {
                orgs.add(orgInfo);
            }
        }

        return orgs;
    }

    private boolean hasMorePages() {
        // With no trackers, nothing is left to page, so the status becomes DONE.
        if (trackers.size() == 0) {
            return false;
        }
        // A single tracker is judged only by whether its next item id is non-empty, and its done
        // flag is ignored.
        if (trackers.size() == 1) {
            return !trackers.get(0).getNextItemID().equals("");
        }

        // With several trackers, any tracker that is not done means more pages remain.
        for (IncrementalLoadingTracker tracker : trackers) {
            if (!tracker.getDone()) {
                return true;
            }
        }

        return false;
    }

    private void hideLoadingIndicator() {
        // Swaps the spinner for the list once a response is handled or loading fails.
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    // Initialization methods

    private void setupRecyclerView(IPETheme theme) {
        // Without a context the adapter stays null, and bindAdapter then skips updateItems.
        if (getContext() == null || getActivePatientContext() == null) {
            return;
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        String interconnectUrl = "";
        // Only encounter mode gets an initial URL here. bindAdapter supplies the URL for the
        // current mode on each update.
        if (isEncounterMode && encounterContext.getEncounter() != null) {
            interconnectUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
        }
        // Detail taps are allowed only when the patient has the LABDETAILS security point.
        boolean allowDetailTaps = getActivePatientContext().getPatient() != null && getActivePatientContext().getPatient().hasSecurityPoint("LABDETAILS");
        // The adapter starts empty. Its items arrive through updateItems in bindAdapter.
        adapter = new TestResultsAdapter(getActivePatientContext(), encounterContext, new ArrayList<TestResult>(),
                interconnectUrl, allowDetailTaps, title, isEncounterMode);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
        // Routes the adapter's callbacks to this fragment's TestResultListener methods below.
        adapter.setListener(this);
        if (theme != null) {
            recyclerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }

    private void resetAndReload() {
        // Clears the results before reloading, so the emptied list shows while the first page
        // loads.
        results = new ArrayList<>();
        bindAdapter();
        refresh(true);
    }

    private void loadPage(boolean reload, boolean hideBannerChanged) {
        // A reload drops the trackers, the token and the error banner. A non-reload continues from
        // the stored paging state.
        if (reload) {
            resetLoadState();

            emptyView.setVisibility(View.GONE);

            // A plain refresh always hides the refresh banner. A context switch (hideBannerChanged
            // true) hides it only in encounter mode and keeps bannerVisible in patient mode.
            if (!hideBannerChanged) {
                bannerVisible = false;
                updateH2GBanner();
            } else {
                if (isEncounterMode) {
                    bannerVisible = false;
                    updateH2GBanner();
                } else {
                    updateH2GBanner();
                }
            }
        }

        // Prevents duplicate requests while one runs and stops paging after the last page.
        if (loadStatus == LoadStatus.IN_PROGRESS || loadStatus == LoadStatus.DONE) {
            return;
        }

        loadStatus = LoadStatus.IN_PROGRESS;

        if (isResultsEmpty()) {
            showLoading();
        }

        // Captured in the listener so that handleResponse can discard this response if a newer
        // load starts.
        final int currentRequestId = ++requestId;

        OnWebServiceCompleteListener<TestResultListResponse> completeListener = response -> onPageResponse(currentRequestId, response);

        OnWebServiceErrorListener errorListener = this::onLoadError;

        IncrementalLoadingTracker[] trackerArray;
        // Encounter mode takes the same encounter request in both branches. Only patient mode
        // without the feature uses token paging.
        if (happyTogetherEnabled) {
            if (isEncounterMode) {
                trackerArray = trackers.toArray(new IncrementalLoadingTracker[trackers.size()]);
                loadEncounterResults(encounterContext, trackerArray, completeListener, errorListener);
            } else {
                trackerArray = trackers.toArray(new IncrementalLoadingTracker[trackers.size()]);
                // After switching to patient mode, getActivePatientContext still returns the
                // encounter context when one was given.
                loadPatientResults(getActivePatientContext(), trackerArray, completeListener, errorListener);
            }
        } else if (isEncounterMode) {
            loadEncounterResults(encounterContext, trackers.toArray(new IncrementalLoadingTracker[trackers.size()]), completeListener, errorListener);
        } else {
            loadNextPage(getActivePatientContext(), continuationToken, completeListener, errorListener);
        }
    }

    // Shows loading indicator
    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void refresh(boolean reload) {
        // Always counts as a plain refresh for banner handling.
        loadPage(reload, false);
    }

    // EXTERNAL:
    @Override
    public void onContextSwitched(IMyChartNowComponentAPI.MyChartNowSwitcherContext switcherContext) {
        // Any switcher value other than Encounter selects patient mode. The list is emptied and
        // reloaded with the context-switch banner rule.
        isEncounterMode = switcherContext == IMyChartNowComponentAPI.MyChartNowSwitcherContext.Encounter;
        results = new ArrayList<>();
        bindAdapter();
        loadPage(true, true);
    }

    @Override
    public boolean isRemoteOrganizationSupported() {
        // Always reports that remote organizations are supported.
        return true;
    }

    @Override
    public void onExternalIconTapped(TestResult result) {
        List orgIds = new ArrayList<>();
        // The dialog is built for the result's single organization, with the result name as its
        // title text.
        orgIds.add(result.getOrganization().getOrganizationID());

        DialogFragment alert = H2GDataSourceFragment.newInstance(orgIds, result.getName(), true);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            alert.show(fragmentManager, ".testresults.H2GErrorPopupFragment#TAG_FRAGMENT_TEST_RESULTS_H2G_ORG_ALERT");
        }
    }

    @Override
    public void onLoadNextPage() {
        // Continues from the stored trackers or token. loadPage ignores it while a request runs or
        // after DONE.
        refresh(false);
    }

    @Override
    public void onShowMoreTapped(String body) {
        // Uses the organization context from ContextProvider, not this fragment's context. The
        // dialog appears only when a fragment manager is available.
        AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.createForOrganization(
                getContext(), ContextProvider.getInstance().getOrganizationContext(), null, body, true);
        alertDialogFragment.setOkButton(getContext(), null);
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            alertDialogFragment.show(fragmentManager, null);
        }
    }
}
