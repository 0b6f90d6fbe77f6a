/*
 * Loads the patient's flowsheets, then either opens the single active flowsheet through the host's
 * listener or shows them as a sectioned list with a button for managing external health
 * connections. After the list loads, connectHealthLinks asks ExternalAccountService for the linked
 * account, and ExternalAccountCallback (and RelinkDialogListener, if a relink dialog is shown)
 * calls back into onConnectionChecked or directly hides the loading view. The trySignIn flag is
 * shared with those helpers: the relink dialog sets it, and launching the health links screen
 * clears it. Results from that screen update the shared ExternalAccountInfo and refresh the
 * button.
 */
package epic.mychart.android.library.trackmyhealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.healthlinks.ExternalAccountInfo;
import epic.mychart.android.library.healthlinks.ExternalAccountService;
import epic.mychart.android.library.healthlinks.GoogleFitSyncJobManager;
import epic.mychart.android.library.healthlinks.HealthConnectFlowsheetHelper;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.SessionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A Fragment that shows a list of flowsheets that a user can access.
 */
public class FlowsheetListFragment extends HostedFragment {

    /**
     * An interface to communicate with the activity which hosts this fragment
     */
    public interface FlowsheetListener {
        /**
         * Called to open the given flowsheet directly.
         */
        void onFlowsheetReady(Flowsheet flowsheet, boolean launchWebLink);
    }

    /**
     * Bound in onCreateView and null before it; ExternalAccountCallback toggles loadingView and
     * recyclerView through the package getters below.
     */
    private View loadingView;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private CoreButton manageButton;

    /**
     * Stays null when the host context does not implement FlowsheetListener; onSuccess only
     * chooses the direct-open path when it is non-null.
     */
    private FlowsheetListener listener;

    private ActivityResultLauncher healthConnectLauncher;
    /**
     * Created in onCreate; updateManageButton, connectHealthLinks and ExternalAccountCallback all
     * read it.
     */
    private GoogleFitSyncJobManager connectionHelper;

    /**
     * Refilled on each successful fetch; get(0) is only reached when invokeListener is true, which
     * onSuccess sets only for exactly one active and no completed flowsheet.
     */
    private final List<Flowsheet> activeFlowsheets = new ArrayList<>();
    private final List<Flowsheet> completedFlowsheets = new ArrayList<>();

    /**
     * Set to true or false by the relink dialog's buttons, passed as launchWebLink when opening a
     * flowsheet, and reset by launchHealthLinks.
     */
    private boolean trySignIn;

    List<Flowsheet> getActiveFlowsheets() {
        return activeFlowsheets;
    }

    GoogleFitSyncJobManager getConnectionHelper() {
        return connectionHelper;
    }

    ActivityResultLauncher getLauncher() {
        return healthConnectLauncher;
    }

    View getLoadingView() {
        return loadingView;
    }

    FlowsheetListener getListener() {
        return listener;
    }

    RecyclerView getRecyclerView() {
        return recyclerView;
    }

    boolean isTrySignIn() {
        return trySignIn;
    }

    void setTrySignIn(boolean trySignIn) {
        this.trySignIn = trySignIn;
    }

    /**
     * Package entry point for ExternalAccountCallback and RelinkDialogListener once the account
     * check or relink dialog finishes.
     */
    void onConnectionChecked(boolean invokeListener) {
        applyConnectionResult(invokeListener);
    }

    /**
     * Creates a new instance of this fragment
     *
     * @return the created fragment
     */
    public static FlowsheetListFragment newInstance() {
        return new FlowsheetListFragment();
    }

    /**
     * Called after the connection check and after returning from the health links screen, so the
     * button text follows the latest ExternalAccountInfo.
     */
    private void updateManageButton() {
        manageButton.setVisibility(View.GONE);
        manageButton.setText(epic.mychart.android.library.trackmyhealth.TrackMyHealthUtils.getHealthLinksButtonText(getContext(), connectionHelper.isCurrentAccount()));

        // Add padding to the bottom of the recycler view so that it will scroll above the button
        recyclerView.setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button));
        manageButton.setOnClickListener(this::onManageClick);
        manageButton.setRecyclerView(recyclerView);
        manageButton.setVisibility(View.VISIBLE);
    }

    private RecyclerView.Adapter buildAdapter() {
        // With 2 active and 1 completed the list is [Active header, a1, a2, Completed header, c1];
        // with 0 active and 3 completed it is [Completed header, c1, c2, c3]; with 3 active and 0
        // completed it has no headers.
        boolean showHeaders = !activeFlowsheets.isEmpty() && !completedFlowsheets.isEmpty();

        List<Object> mergedFlowsheets = new ArrayList<>();

        // Only show the active header if we have both active AND completed flowsheets
        if (showHeaders) {
            mergedFlowsheets.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_active)));
        }
        mergedFlowsheets.addAll(activeFlowsheets);
        if (!completedFlowsheets.isEmpty()) {
            mergedFlowsheets.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_completed)));
            mergedFlowsheets.addAll(completedFlowsheets);
        }
        return new FlowsheetAdapter(mergedFlowsheets);
    }

    private void onManageClick(View view) {
        launchHealthLinks(trySignIn);
    }

    private void launchHealthLinks(boolean showSignIn) {
        HashMap<String, String> params = new HashMap<>();
        // Passed as the text "true" or "false".
        params.put("trySignIn", Boolean.toString(showSignIn));

        Intent intent = DeepLinkManager.getIntentForDeepLink(DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.HEALTH_LINKS, params), getContext());


        // Reset the try sign in value since we already reacted to it
        trySignIn = false;

        // Activity.RESULT_FIRST_USER doubles as the request code; onActivityResult matches on it.
        startActivityForResult(intent, Activity.RESULT_FIRST_USER);
    }

    private void connectHealthLinks(boolean invokeListener) {
        Context context = getContext();
        // When the fragment is detached nothing further runs, so the loading view stays visible.
        if (context == null) {
            return;
        }

        // With health links disabled, the outcome matches the callback's error and not-linked
        // paths: open the single flowsheet or reveal the list, without the manage button.
        if (!BaseFeatureType.HEALTH_LINKS.isFeatureEnabled()) {
            if (invokeListener) {
                listener.onFlowsheetReady(activeFlowsheets.get(0), trySignIn);
            } else {
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            return;
        }


        // Health Connect is preferred whenever it is enabled on the device; otherwise Google Fit
        // is used.
        FlowsheetReadingExternalSource externalSource = HealthConnectFlowsheetHelper.isHealthConnectEnabled(context)
                ? FlowsheetReadingExternalSource.HEALTH_CONNECT
                : FlowsheetReadingExternalSource.GOOGLE_FIT;

        // The callback ends in onConnectionChecked (directly or after the relink dialog is
        // dismissed) or in the same fallback as the disabled-feature branch.
        ExternalAccountService.loadExternalAccountInfo(connectionHelper.getLinkedId(), externalSource, new ExternalAccountCallback(this, externalSource, context, invokeListener));
    }

    // Either opens the single active flowsheet or shows the list with the manage button.
    private void applyConnectionResult(boolean invokeListener) {
        // Opening the single flowsheet skips the manage button entirely.
        if (invokeListener) {
            listener.onFlowsheetReady(activeFlowsheets.get(0), this.trySignIn);
        } else {
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            updateManageButton();

            // A true flag here, such as after the relink dialog's positive button, opens the
            // health links screen at once; launchHealthLinks clears the flag so this happens only
            // once.
            if (trySignIn) {
                launchHealthLinks(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Check if it was from the health links screen.
        if (requestCode == Activity.RESULT_FIRST_USER) {

            // Set by ExternalAccountCallback.onInfoLoaded; if the account info never loaded, the
            // result is ignored.
            ExternalAccountInfo accountInfo = ExternalAccountInfo.getCurrent();
            if (accountInfo == null) {
                return;
            }

            if (resultCode == Activity.RESULT_OK) {
                ArrayList externalSources = intent.getParcelableArrayListExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_OTHER_CONNECTIONS");
                if (externalSources != null) {
                    accountInfo.setOtherConnections(externalSources);
                }

                // Positive marks both device and patient as linked, negative marks both unlinked,
                // and 0, also the default when the extra is absent, leaves the status unchanged.
                int responseCode = intent.getIntExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_CONNECTION_STATUS", 0);
                if (responseCode != 0) {
                    accountInfo.getLinkStatus().setDeviceLinked(responseCode > 0);
                    accountInfo.getLinkStatus().setPatientLinked(responseCode > 0);
                }

                updateManageButton();

                boolean reloadReadings = intent.getBooleanExtra("epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_RELOAD_READINGS", false);

                // The current list is out of date
                if (reloadReadings) {
                    // Only the session cache is cleared here; the list already on screen is not
                    // rebuilt by this method.
                    SessionState.clearFlowsheetData();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FlowsheetListener) {
            listener = (FlowsheetListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // connectionHelper must exist first because its permissionResultHandler is handed to the
        // launcher; AndroidX requires registerForActivityResult before the fragment is started,
        // which onCreate satisfies.
        connectionHelper = new GoogleFitSyncJobManager(requireContext());
        healthConnectLauncher = this.registerForActivityResult(androidx.health.connect.client.PermissionController.createRequestPermissionResultContract(), connectionHelper.permissionResultHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_tmh_flowsheet_list_fragment, container, false);

        loadingView = view.findViewById(R.id.wp_flowsheet_list_Loading);
        recyclerView = view.findViewById(R.id.wp_general_fragment_container);
        emptyView = view.findViewById(R.id.wp_flowsheet_list_empty);
        manageButton = view.findViewById(R.id.wp_manage_connections);

        IPETheme theme = ContextProvider.getCurrentTheme();
        // Without a current theme the layout's own background is kept.
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FlowsheetTasks.fetchFlowsheetList(new FlowsheetTasks.FlowsheetListCallback() {
            @Override
            public void onError(ServerResponse response) {
                loadingView.setVisibility(View.GONE);

                FlowsheetListFragment.this.onWebServiceTaskFailed(response, true);
            }

            @Override
            public void onSuccess(List<Flowsheet> flowsheets) {
                boolean invokeListener = false;
                // Cleared so that a repeated successful fetch does not append duplicates.
                activeFlowsheets.clear();
                completedFlowsheets.clear();

                for (Flowsheet flowsheet : flowsheets) {
                    if (flowsheet.isActive()) {
                        activeFlowsheets.add(flowsheet);
                    } else {
                        completedFlowsheets.add(flowsheet);
                    }
                }

                // Go straight to the flowsheet when there is a single active flowsheet and nothing completed
                if (activeFlowsheets.size() == 1 && completedFlowsheets.isEmpty() && listener != null) {
                    // The adapter is not built in this case, so the recycler view stays empty
                    // behind the opened flowsheet.
                    invokeListener = true;
                } else {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(buildAdapter());
                }

                // Runs on both paths; the loading view stays visible until the connection check or
                // its fallback hides it.
                connectHealthLinks(invokeListener);
            }

            @Override
            public void onEmpty() {
                // An empty result skips the health links check, so the manage button is never
                // shown.
                loadingView.setVisibility(View.GONE);
                emptyView.setText(R.string.wp_flowsheet_list_empty);
                emptyView.setVisibility(View.VISIBLE);
            }
        });

    }
}
