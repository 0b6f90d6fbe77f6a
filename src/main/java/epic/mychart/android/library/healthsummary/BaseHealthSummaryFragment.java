package epic.mychart.android.library.healthsummary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.IntentCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.CommunityStatusManager;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceDialogFragment;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Base class for the Health Summary list fragments
 *
 * @param <T> - The HS item class to be used in this listView (e.g. HealthIssue)
 */
public abstract class BaseHealthSummaryFragment<T> extends HostedFragment implements HealthSummaryRefreshListener, CommunityDataSourceRefreshView.IOnRefreshBannerTappedDelegate {

    /**
     * Guards setUserVisibleHint, which can run before onCreateView has found the views.
     */
    private boolean viewCreated;

    protected RecyclerView listView;
    // allItems stays null until data has loaded, so it also serves as a "loading" indicator
    protected List<T> allItems;
    // Shown when there are no items to display
    private TextView emptyView;

    /** List of errors associated with each external data source */
    private List communityErrorList = new ArrayList<>();
    /** Whether or not community data is enabled for this summary. Set through setCommunityEnabled */
    protected boolean communityEnabled;
    /** Refresh banner that sits at the top of the page to signify the status of external data refreshes */
    private CommunityDataSourceRefreshView refreshBanner;
    /** Container for the custom error banner */
    private View errorBannerContainer;
    /**
     * Must be set before the banners are updated; the comparisons below call equals on it and
     * would throw while it is null.
     */
    private Class summaryType;
    /** Error banner that sits below the external data refresh banner, may be tapped to view each error */
    private TextView errorBannerText;

    protected List<T> unchangedItems = new ArrayList<>();
    protected List<T> addedItems = new ArrayList<>();
    protected List<T> removedItems = new ArrayList<>();
    /** Container for all loading animation views */
    protected View loadingView;

    /** Receives the community refresh broadcasts */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate, so a broadcast can arrive before onCreateView has set
            // refreshBanner.
            if (refreshBanner == null) {
                return;
            }
            switch (BroadcastGlobalsKt.getBroadcastAction(intent)) {
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA":
                    // Reset the banner while updates are in-flight
                    refreshBanner.resetBanner();
                    updateRefreshBanner();
                    return;
                case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER":
                    CommunityDataSourceRefreshView.CommunityDataRefreshInfo refreshInfo = IntentCompat.getParcelableExtra(
                            intent,
                            "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO",
                            CommunityDataSourceRefreshView.CommunityDataRefreshInfo.class
                    );
                    // The banner info is ignored while community data is disabled, so the banner
                    // stays hidden.
                    if (refreshInfo != null && communityEnabled) {
                        refreshBanner.updateBanner(refreshInfo);
                        refreshBanner.setVisibility(View.VISIBLE);
                    }
                    return;
                default:
                    return;
            }
        }
    };

    /** @return String resource for when the list is displayed but no items are to be shown */
    @StringRes
    abstract int getEmptyMessageRes();

    /** @return The adapter to display */
    abstract RecyclerView.Adapter createAdapter();

    final List<T> getAllItems() {
        return allItems;
    }

    /**
     * Sets allItems to the given value
     * @param items the new set of all items
     */
    final void setAllItems(List<T> items) {
        allItems = items;
    }

    /**
     * Assigns newList to communityErrorList
     * @param communityErrorList the new list of community errors
     */
    final void setErrorList(List communityErrorList) {
        this.communityErrorList = communityErrorList;
    }

    /** @param communityEnabled True if community data is enabled */
    protected void setCommunityEnabled(boolean communityEnabled) {
        this.communityEnabled = communityEnabled;
    }

    /**
     * @param summaryType The class that this summary represents, e.x. HealthIssue.class
     */
    final void setSummaryType(Class summaryType) { this.summaryType = summaryType; }

    /**
     * Returns true if allItems contains content, false otherwise
     */
    @MainThread
    protected boolean hasContent() {
        // Consider the listView as loading if getAllItems() is null,
        // otherwise, if allItems is empty, we shouldn't have any content
        return !(getAllItems() == null || getAllItems().isEmpty());
    }

    /**
     * Any status other than ADDED or REMOVED counts as unchanged. Every item must implement
     * IHealthSummaryPatientUpdate or the cast throws.
     */
    protected void splitItemsByStatus() {
        // Split the lists of added, unchanged and removed items from the given list of all items
        for (T item : getAllItems()) {
            IHealthSummaryPatientUpdate patientUpdate = (IHealthSummaryPatientUpdate) item;
            switch (patientUpdate.getUpdateStatus()) {
                case ADDED:
                    addedItems.add(item);
                    break;
                case REMOVED:
                    removedItems.add(item);
                    break;
                default:
                    unchangedItems.add(item);
                    break;
            }
        }
    }

    /** Builds a list of broadcasts that this fragment should be subscribed to */
    private IntentFilter buildBroadcastFilter() {
        List<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
        actions.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_H2G_DATA");
        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    /** @return A string that represents the current summary for use in some community data source banners */
    private String getCommunityTypeLabel() {
        if (summaryType.equals(Allergy.class)) {
            return getString(R.string.wp_community_hsu_allergy);
        } else if (summaryType.equals(HealthIssue.class)) {
            return getString(R.string.wp_community_hsu_healthissue);
        } else if (summaryType.equals(Immunization.class)) {
            return getString(R.string.wp_community_hsu_immunization);
        } else {
            // Summary types not listed here get an empty label in the banner text.
            return "";
        }
    }

    /** Shows a dialog that lists all organizations associated with community errors */
    private void showErrorPopup(View v) {
        String title = getString(R.string.wp_community_hsu_popup_title, getCommunityTypeLabel());
        CommunityDataSourceDialogFragment fragment = CommunityDataSourceDialogFragment.newInstance(communityErrorList, title);
        fragment.show(getActivity().getSupportFragmentManager(), "OrganizationInfoPopup");
    }

    /** Updates the visibility of the refresh banner */
    private void updateRefreshBanner() {
        // The banner is set up lazily on first update, so the refresh receiver can call this
        // before the content is drawn.
        if (!refreshBanner.isBannerSetUp()) {
            refreshBanner.setupBanner(this);
        }
        if (communityEnabled) {
            // With async loading, the update id is set only for allergies and health issues; other
            // summary types reuse the previous id before the refresh.
            if (CommunityUtil.isH2GAsyncLoadingEnabled()) {
                if (summaryType.equals(Allergy.class)) {
                    CommunityStatusManager.getInstance().setLastUpdateId("9");
                } else if (summaryType.equals(HealthIssue.class)) {
                    CommunityStatusManager.getInstance().setLastUpdateId("37");
                }
                CommunityStatusManager.refreshIfIdle(getContext());
            } else {
                refreshBanner.showDefaultBanner();
                refreshBanner.setVisibility(View.VISIBLE);
            }
        } else {
            refreshBanner.setVisibility(View.GONE);
        }
    }

    /** If communityErrorList is not null and has data, then display the error banner */
    private void updateErrorBanner() {
        // A null list from the request callback is allowed and simply shows no error banner.
        if (communityErrorList == null) {
            return;
        }
        if (communityErrorList.size() == 0) {
            return;
        }
        errorBannerContainer.setVisibility(View.VISIBLE);
        errorBannerText.setText(getString(R.string.wp_community_hsu_error, getCommunityTypeLabel()));
        // The banner is never hidden again here, so once shown it stays visible until the view is
        // recreated.
        errorBannerContainer.setOnClickListener(v -> showErrorPopup(v));
    }

    /** Shows the listView if there is content or the empty view if not */
    void refreshContent() {
        // Reached only after loading ends, so the loading view is hidden on both the content and
        // empty branches.
        loadingView.setVisibility(View.GONE);
        if (hasContent()) {
            emptyView.setVisibility(View.GONE);

            // A new layout manager and adapter are made on each refresh, so the list is rebuilt
            // from the current item lists.
            listView.setLayoutManager(new LinearLayoutManager(getContext()));
            listView.setAdapter(createAdapter());
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);

            emptyView.setText(getEmptyMessageRes());
            emptyView.setVisibility(View.VISIBLE);
        }
        updateRefreshBanner();
        updateErrorBanner();
    }

    @Override
    public void onRefresh() {
        // Does nothing before the first load, because a null allItems means the data is still
        // loading.
        if (allItems != null) {
            // Clear existing items
            allItems.clear();
            // Show loading view
            listView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

            // Call abstract method
            loadData();
        }

    }

    /** Loads the items for this summary */
    abstract void loadData();

    /**
     * Called when the user taps on the refresh banner
     */
    @Override
    public void openCommunityUpdate() {
        Intent intent;
        if (summaryType.equals(Allergy.class)) {
            intent = CommunityUtil.createManageAccountsIntent(getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.ALLERGIES);
        } else if (summaryType.equals(HealthIssue.class)) {
            intent = CommunityUtil.createManageAccountsIntent(getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.HEALTHISSUES);
        } else {
            intent = CommunityUtil.createManageAccountsIntent(getContext(), IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT);
        }
        // The intent may be null, and then nothing is launched.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewCreated = false;
        // Register the refresh receiver right away
        Optional.ofNullable(getContext()).ifPresent((context) -> {
            BroadcastManager.registerReceiver(context, refreshReceiver, buildBroadcastFilter());
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_hsu_item, container, false);

        loadingView = v.findViewById(R.id.wp_healthsummary_loading);
        listView = (RecyclerView) v.findViewById(R.id.wp_HealthSummary_List);
        emptyView = (TextView) v.findViewById(R.id.wp_Healthsummary_EmptyView);
        refreshBanner = v.findViewById(R.id.wp_h2g_refresh_banner);
        errorBannerContainer = v.findViewById(R.id.wp_hsu_h2g_error_banner_container);
        errorBannerText = (TextView) v.findViewById(R.id.wp_hsu_h2g_error_banner);

        // Set before onViewCreated runs, so a visibility change after this point can load or draw
        // the content.
        viewCreated = true;

        // Use the branded background color of the current theme
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            v.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Optional.ofNullable(getContext()).ifPresent(context -> {
            // Unregister receiver before moving on
            BroadcastManager.unregisterReceiver(context, refreshReceiver);
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only a page visible to the user loads data; hidden pages wait for setUserVisibleHint.
        if (getUserVisibleHint()) {
            if (allItems == null) {
                loadingView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                loadData();
            } else {
                refreshContent();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hiding the page never cancels a load or clears content.
        if (!isVisibleToUser) {
            return;
        }

        // When the view does not exist yet, onViewCreated does the load once it runs.
        if (viewCreated) {
            if (allItems == null) {
                loadingView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                loadData();
            } else {
                refreshContent();
            }
        }
    }
}
