/*
 * Lets the user link this app to a health data source, either a Google Fit account or Health
 * Connect, so that readings sync to the server. It also lets the user pick which data types to
 * sync and unlink other devices. On startup the fragment loads ExternalAccountInfo.
 * updateConnectionState then rebuilds the selection sets and rows and either connects or shows the
 * unlinked state. Connecting goes through Google sign-in plus a server auth-code exchange, or
 * through Health Connect permission requests. Both paths end in refreshConnectionState, which
 * links or unlinks the device on the server and schedules or cancels the background sync job. The
 * job's parameters come from the shared enabledDataTypes, selectedDataTypes and disabledDataTypes
 * sets. syncNow runs a one-off sync, and results go back to the hosting activity through
 * resultIntent.
 */
package epic.mychart.android.library.healthlinks;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.PermissionController;
import androidx.health.connect.client.permission.HealthPermission;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.ui.buttons.CoreButtonSet;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.fragments.HostedFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthUtils;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.ThisDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kotlin.reflect.KClass;

/**
 * Fragment for linking a health data app (Google Fit or Health Connect).
 */
@SuppressLint("UseSwitchCompatOrMaterialCode")
public class HealthLinksFragment extends HostedFragment {
    /**
     * Used only as a suffix appended to the per-user preference key, so each signed-in user gets
     * their own first-time flag.
     */
    private static final String KEY_SHOW_FIRST_TIME_PROMPT = "epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_SHOW_FIRST_TIME_PROMPT";
    /**
     * Extra keys written into resultIntent, which the hosting activity receives through setResult:
     * the remaining other connections, whether readings should reload, and the connection status
     * as 1 after a link or -1 after an unlink.
     */
    private static final String KEY_OTHER_CONNECTIONS = "epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_OTHER_CONNECTIONS";
    private static final String KEY_RELOAD_READINGS = "epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_RELOAD_READINGS";
    private static final String KEY_CONNECTION_STATUS = "epic.mychart.android.library.healthlinks.HealthLinksFragment#KEY_CONNECTION_STATUS";
    /**
     * AppPreferences flag set to true after a fresh server link and set to false when a manual
     * sync starts.
     */
    private static final String KEY_SKIP_INITIAL_SYNC = "epic.mychart.android.library.googlefit.GoogleFitJobScheduler#skipinitialsync";

    /**
     * Argument keys written by newInstance and read back in onCreate; a missing argument reads as
     * false.
     */
    private static final String ARG_HEALTH_LINKS_AUTO_SIGN_IN = "extras_health_links_should_auto_sign_in";
    private static final String ARG_HEALTH_LINKS_AUTO_REQUEST_PERMISSIONS = "extras_health_links_should_auto_request_permissions";
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so they only
     * need to differ from each other.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1979;
    private static final int REQUEST_CODE_INSTALL_HC = 2023;
    private static final int REQUEST_CODE_HC_PERMISSIONS = 2024;

    /**
     * Google Fit credentials for the signed-in account. They are filled from requestGoogleAuth or
     * from syncSettings, and are reset to empty or zero by clearTokens.
     */
    private String accountName = "";
    private String refreshToken = "";
    private String accessToken = "";
    private long tokenExpiry = 0;
    private String clientId = "";
    private String clientSecret = "";
    private String organizationId = "";

    /**
     * Rebuilt by buildGoogleSignInClient on each updateConnectionState, because its requested
     * scopes depend on the current enabledDataTypes.
     */
    private GoogleSignInClient googleSignInClient;
    /**
     * Stays null until connect or the install-return path creates it;
     * requestHealthConnectPermissions does nothing while it is null.
     */
    private HealthConnectClient healthConnectClient;
    private GoogleFitSyncJobManager syncSettings;
    /**
     * Server id of this device's link. When blank, it is lazily copied from syncSettings, and it
     * is cleared after a successful server unlink.
     */
    private String linkedId;

    private View loadingView;
    private TextView loadingMessageView;
    private ProgressBar loadingProgress;
    private View contentRoot;

    private View dataSwitchRoot;
    private LinearLayout availableRowsRoot;
    private TextView lastSyncText;
    private LinearLayout linkedDevicesRoot;
    private TextView linkedDevicesHeader;
    private ImageView googleSignInLogo;
    private TextView googleFitConnectionText;
    private TextView helpTextView;
    private CoreButton linkHealthConnectButton;
    private CoreButton launchHealthConnectButton;
    private ImageView connectingImage;
    private TextView dataSyncSourceText;
    private Switch dataSwitch;

    /**
     * Per data type, the subtitle and switch views of the rows built by populateDataTypeRows, kept
     * so dates and checked states can be refreshed without rebuilding rows.
     */
    private final Map<Integer, TextView> rowSubtitles = new HashMap<>();
    private final Map<Integer, Switch> rowSwitches = new HashMap<>();
    /**
     * Every data type the server supports for this account; selectedDataTypes and
     * disabledDataTypes hold subsets of it. A type can sit in neither set, which for Health
     * Connect means its permission has not been asked yet.
     */
    private final Set<Integer> enabledDataTypes = new HashSet<>();
    private final Set<Integer> selectedDataTypes = new HashSet<>();
    private final Set<Integer> disabledDataTypes = new HashSet<>();
    /**
     * Scopes seen on the previous sign-in, compared against the new account in handleSignInAccount
     * to find scopes added since then.
     */
    private final Set<Scope> grantedScopes = new HashSet<>();

    private boolean wifiOnly;
    private boolean syncInProgress;
    private boolean shouldAutoSignIn;
    private boolean shouldAutoRequestPermissions;
    /**
     * True while the linked state is shown; it decides whether the connect button disconnects and
     * whether the sync-now menu item is inflated.
     */
    private boolean showDisconnect = false;
    /**
     * Set by switchConnection so that onDisconnected starts a new connection once the old source
     * is torn down.
     */
    private boolean pendingConnect;
    /**
     * One intent reused for every setResult call, so extras put earlier (connection status, other
     * connections, reload flag) stay in later results.
     */
    private final Intent resultIntent = new Intent();
    /**
     * Read once in onCreate; it picks the Health Connect or Google Fit path for the whole fragment
     * lifetime.
     */
    private boolean isHealthConnect = false;

    private ActivityResultLauncher<Set<String>> permissionsLauncher;
    private ActivityResultCallback<Set<String>> permissionsCallback;
    /**
     * True from a successful server link until the next sync completes; exposed through
     * isInitialSyncDone.
     */
    private boolean initialSyncDone;

    //region Fragment Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The launcher has to be registered in onCreate, because the Activity Result API rejects
        // registration after the fragment has started. The callback is also kept so it can be
        // handed to HealthConnectFlowsheetHelper.requestPermissions.
        permissionsCallback = granted -> onPermissionsResult(granted);
        permissionsLauncher = registerForActivityResult(PermissionController.createRequestPermissionResultContract(), permissionsCallback);

        Bundle arguments = getArguments();
        if (arguments != null) {
            shouldAutoSignIn = arguments.getBoolean(ARG_HEALTH_LINKS_AUTO_SIGN_IN, false);
            shouldAutoRequestPermissions = arguments.getBoolean(ARG_HEALTH_LINKS_AUTO_REQUEST_PERMISSIONS, false);
        }

        // Without a context the method stops before syncSettings and the credentials are set, so
        // later code that uses them needs onCreate to have had a context.
        Context context = getContext();
        if (context == null) {
            return;
        }

        clientId = ExternalAccountService.getGoogleClientId(context);
        clientSecret = ExternalAccountService.getGoogleClientSecret(context);
        organizationId = CustomStrings.getOrganizationId();

        syncSettings = new GoogleFitSyncJobManager(context);
        wifiOnly = syncSettings.isWifiOnlyEnabled();

        // Fixes the mode before onCreateView, which shows either the Health Connect button set or
        // the Google Fit sign-in row.
        isHealthConnect = HealthConnectFlowsheetHelper.isHealthConnectEnabled(context);

        // Runs before onCreateView, so loadingView is still null at this point; loadAccountInfo
        // therefore only shows an error when a view exists, and onCreateView handles the
        // disabled-feature case itself.
        if (ExternalAccountInfo.getCurrent() == null) {
            loadAccountInfo();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wp_health_links, container, false);

        loadingView = root.findViewById(R.id.wp_health_links_loading_view);
        loadingMessageView = loadingView.findViewById(R.id.wp_loading_message);
        loadingProgress = loadingView.findViewById(R.id.Loading_Progress);
        contentRoot = root.findViewById(R.id.wp_health_links_root);

        // Without data types the loading view stays up, or the error view when the feature is
        // disabled. onViewCreated skips the state update when
        // no account info exists, and the loadAccountInfo callback fills the screen later.
        if (!hasDataTypes()) {
            if (BaseFeatureType.HEALTH_LINKS.isFeatureEnabled()) {
                showLoading();
            } else {
                showLoadError();
            }
        }

        View googleFitConnectionContainer = root.findViewById(R.id.wp_google_fit_connection_container);
        googleSignInLogo = root.findViewById(R.id.wp_google_sign_in_logo);
        googleFitConnectionText = root.findViewById(R.id.wp_google_fit_connection_text);

        helpTextView = root.findViewById(R.id.wp_health_links_help_text_view);
        // Starts with the disconnected help text; refreshConnectionState swaps in the connected
        // text once linked.
        helpTextView.setText(getDisconnectedHelpText());

        CoreButtonSet healthConnectButtonContainer = root.findViewById(R.id.wp_health_connect_button_set);
        linkHealthConnectButton = root.findViewById(R.id.wp_link_health_connect_button);
        launchHealthConnectButton = root.findViewById(R.id.wp_launch_health_connect_button);

        // Each mode gets a different click target: in Health Connect mode, the link button plus a
        // second button that opens Health Connect settings; in Google Fit mode, the whole sign-in
        // row.
        View.OnClickListener connectButtonListener = this::onConnectClicked;
        if (isHealthConnect) {
            healthConnectButtonContainer.setVisibility(View.VISIBLE);
            googleFitConnectionContainer.setVisibility(View.GONE);
            linkHealthConnectButton.setOnClickListener(connectButtonListener);
            launchHealthConnectButton.setOnClickListener(this::onLaunchHealthConnectClicked);
        } else {
            googleFitConnectionContainer.setVisibility(View.VISIBLE);
            healthConnectButtonContainer.setVisibility(View.GONE);
            googleFitConnectionContainer.setOnClickListener(connectButtonListener);
        }

        ImageView healthAppIcon = root.findViewById(R.id.wp_health_links_device);
        healthAppIcon.setImageResource(isHealthConnect ? R.drawable.wp_health_connect_device : R.drawable.wp_gft_device);

        connectingImage = root.findViewById(R.id.wp_google_mychart_connecting);
        // Scaling both axes by -1 turns the arrow image 180 degrees, so it points the other way in
        // right-to-left layouts.
        if (LocaleUtil.isRightToLeft(getContext())) {
            connectingImage.setScaleX(-1);
            connectingImage.setScaleY(-1);
        }

        dataSyncSourceText = root.findViewById(R.id.wp_health_data_sync_source);
        dataSyncSourceText.setText(getSourceName());

        TextView patientNicknameText = root.findViewById(R.id.wp_patient_nickname);
        patientNicknameText.setText(Session.getCurrentNickname());

        dataSwitchRoot = root.findViewById(R.id.wp_data_switch_root);
        View dataSwitchContainer = root.findViewById(R.id.wp_data_switch_container);
        dataSwitch = root.findViewById(R.id.wp_data_switch);
        // The switch mirrors wifiOnly as loaded from syncSettings; the surrounding container, not
        // the switch, receives clicks.
        dataSwitch.setChecked(wifiOnly);
        dataSwitchContainer.setOnClickListener(this::onDataSwitchClicked);

        availableRowsRoot = root.findViewById(R.id.wp_health_links_available_rows_root);

        TextView availableRowsHeader = root.findViewById(R.id.wp_health_links_available_rows_header);
        availableRowsHeader.setText(getString(R.string.wp_health_links_enabled_rows_title, getSourceName()));

        lastSyncText = root.findViewById(R.id.wp_health_links_last_sync);

        linkedDevicesRoot = root.findViewById(R.id.wp_health_links_linked_devices_root);
        linkedDevicesHeader = root.findViewById(R.id.wp_health_links_linked_devices_header);

        // Branded colors apply only when a theme is available; otherwise the layout's own colors
        // stay.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null) {
            root.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            availableRowsHeader.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            linkedDevicesHeader.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        // The link container is announced as one node whose description is rebuilt each time
        // accessibility queries it, so it reflects syncInProgress at that moment.
        View linkedContainer = root.findViewById(R.id.wp_health_links_link_container);
        linkedContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        ViewCompat.setAccessibilityDelegate(linkedContainer, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                Context context = HealthLinksFragment.this.getContext();
                if (context == null) {
                    return;
                }
                if (syncInProgress) {
                    info.setContentDescription(getString(R.string.wp_health_links_acc_healthapp_is_syncing,
                            MyChartManager.getApplicationName(context), getSourceName()));
                } else {
                    info.setContentDescription(getString(R.string.wp_health_links_acc_healthapp_sync,
                            MyChartManager.getApplicationName(context), getSourceName()));
                }
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When account info is not loaded yet, the loadAccountInfo callback calls
        // updateConnectionState later instead.
        if (ExternalAccountInfo.getCurrent() == null) {
            return;
        }

        updateConnectionState();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The findItem check stops the sync-now item from being inflated twice when the menu is
        // recreated while the item is already there.
        if (showDisconnect && menu.findItem(R.id.wp_health_links_sync_now) == null) {
            inflater.inflate(R.menu.wp_health_links_sync, menu);
        }

        IPETheme theme = ContextProvider.getCurrentTheme();
        UiUtil.tintMenuIcons(getContext(), menu, theme);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.wp_health_links_sync_now) {
            syncNow(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Sign-in results go to handleSignInResult, which reads the account or logs the failure
        // and shows the unlinked state.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(activity, signInTask);
        } else if (requestCode == REQUEST_CODE_INSTALL_HC) {
            // Back from the store page: the buttons are first reset to the unlinked state.
            // Permissions are requested only if Health Connect is now usable.
            updateConnectButtons(activity, false);

            // 3: the Health Connect SDK is available
            if (HealthConnectClient.getSdkStatus(activity) == 3) {
                healthConnectClient = HealthConnectClient.getOrCreate(activity);
                requestHealthConnectPermissions();
            }
        } else if (requestCode == REQUEST_CODE_HC_PERMISSIONS) {
            // Back from Health Connect settings: requests any types that are still neither
            // selected nor disabled.
            requestHealthConnectPermissions();
        }
    }
    //endregion

    //region Setup
    private void showContent() {
        // Shows the main content and hides the loading or error view.
        loadingView.setVisibility(View.GONE);
        contentRoot.setVisibility(View.VISIBLE);
    }

    /**
     * True only when account info is loaded and it lists at least one data type; the raw ids are
     * checked, not the normalized ones.
     */
    private boolean hasDataTypes() {
        ExternalAccountInfo info = ExternalAccountInfo.getCurrent();
        if (info == null) {
            return false;
        }

        int[] dataTypes = info.getDataTypes();
        return dataTypes != null && dataTypes.length > 0;
    }

    /**
     * Loads the account info from the server for the current linked id and source. On success it
     * stores the info globally, reconciles the stored rows and then builds the screen, or first
     * offers to relink.
     */
    private void loadAccountInfo() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Called from onCreate before the view exists, so the error view is shown only when
        // loadingView is already set.
        if (!BaseFeatureType.HEALTH_LINKS.isFeatureEnabled()) {
            if (loadingView != null) {
                showLoadError();
            }
            return;
        }

        FlowsheetReadingExternalSource source = getExternalSource();
        ExternalAccountService.loadExternalAccountInfo(syncSettings.getLinkedId(), source,
                new ExternalAccountService.InfoCallback() {
                    @Override
                    public void onError(ServerResponse error) {
                        HealthLinksFragment.this.showLoadError();
                    }

                    @Override
                    public void onInfoLoaded(@NonNull ExternalAccountInfo info) {
                        // The info is made current before anything else, because
                        // updateConnectionState and the selection helpers read it through
                        // ExternalAccountInfo.getCurrent.
                        ExternalAccountInfo.setCurrent(info);
                        // Clears the stored device link and reconciles the stored rows against the
                        // new info before the connection state is built.
                        syncSettings.unlinkDevice();
                        syncSettings.reconcileRows(info, HealthLinksFragment.this, null);
                        if (info.isValid()) {
                            // When syncSettings already reports a link for this source, a relink
                            // dialog is shown first. Its buttons only set shouldAutoSignIn;
                            // onDismiss then calls updateConnectionState, which reads that flag.
                            if (syncSettings.isLinkedFor(source)) {
                                TrackMyHealthUtils.showRelinkDialog(activity, source,
                                        new AlertDialogs.TwoButtonCallback() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                updateConnectionState();
                                            }

                                            @Override
                                            public void onNegativeClick(DialogInterface dialog, int which) {
                                                shouldAutoSignIn = false;
                                            }

                                            @Override
                                            public void onPositiveClick(DialogInterface dialog, int which) {
                                                shouldAutoSignIn = true;
                                            }
                                        });
                            } else {
                                updateConnectionState();
                            }
                        } else {
                            // Info that is loaded but not valid is treated like a load failure.
                            showLoadError();
                        }
                    }
                });
    }

    /**
     * Rebuilds the screen from the current account info. Selections are loaded first because the
     * row switches and the sign-in scopes both read the selection sets. The branches run in this
     * order: a Health Connect install is needed, an automatic permission request, an existing
     * account or auto sign-in that connects, and otherwise the unlinked state.
     */
    private void updateConnectionState() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        loadDataTypeSelections();
        populateDataTypeRows(activity);
        buildGoogleSignInClient(activity);

        // Read before the branches because connect and updateSyncJob below depend on whether
        // syncSettings treats the stored account as the current one.
        boolean currentAccount = syncSettings.isCurrentAccount();
        // 2: Health Connect has to be installed or updated first
        if (isHealthConnect && HealthConnectClient.getSdkStatus(activity) == 2) {
            // Draws the unlinked state; updateConnectButtons then labels the link button as a
            // download button.
            refreshConnectionState(activity, false, false, FlowsheetReadingExternalSource.HEALTH_CONNECT);
        } else if (shouldAutoRequestPermissions) {
            // The flag is cleared before use so the request runs only once per fragment instance.
            shouldAutoRequestPermissions = false;
            signOutAndReconnect(activity);
        } else if (currentAccount || shouldAutoSignIn) {
            // The disconnect button is shown right away while connect runs. updateSyncJob
            // reschedules only when the account is the current one and auto sign-in was also
            // requested.
            updateConnectButtons(activity, true);

            if (currentAccount && shouldAutoSignIn) {
                updateSyncJob();
            }

            // Cleared before connect so a later updateConnectionState does not sign in again on
            // its own.
            shouldAutoSignIn = false;
            connect(activity);
        } else {
            updateConnectButtons(activity, false);
        }

        // Other linked devices and the content view are shown on every branch, including the
        // install-needed one.
        populateLinkedDevices(activity);
        showContent();
    }

    /**
     * Replaces the spinner with the generic cannot-load message and hides the content.
     */
    private void showLoadError() {
        loadingProgress.setVisibility(View.GONE);
        loadingMessageView.setText(R.string.wp_generic_data_cannot_be_loaded_message);
        loadingView.setVisibility(View.VISIBLE);
        contentRoot.setVisibility(View.GONE);
    }

    /**
     * Same views as showLoadError, but with the spinner shown and the loading message.
     */
    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingMessageView.setText(R.string.wp_generic_loading_message);
        loadingView.setVisibility(View.VISIBLE);
        contentRoot.setVisibility(View.GONE);
    }

    /**
     * Draws the unlinked state for the source. It then resumes a connection queued by
     * switchConnection, clearing the flag first so it runs only once.
     */
    private void onDisconnected(@NonNull Activity activity, @NonNull FlowsheetReadingExternalSource source) {
        refreshConnectionState(activity, false, false, source);

        if (pendingConnect) {
            pendingConnect = false;
            connect(activity);
        }
    }

    /**
     * Central state update. isLinked picks linked or unlinked, isNew schedules the sync job when
     * an existing link is confirmed, and source picks the preference key and server endpoint. Both
     * branches finish by refreshing the menu and the activity result.
     */
    private void refreshConnectionState(@NonNull Activity activity, boolean isLinked, boolean isNew, @NonNull FlowsheetReadingExternalSource source) {
        updateConnectButtons(activity, isLinked);

        // Content is made visible even when the account info fails to load, since every caller
        // here has reached a connection outcome.
        contentRoot.setVisibility(View.VISIBLE);

        ExternalAccountInfo accountInfo = ExternalAccountInfo.getCurrent();
        // Per-source preference key. It holds the organization id joined to the account id while
        // linked and is removed when unlinked.
        String linkedUserKey = TrackMyHealthUtils.getLinkedUserKey(source);

        // A blank account name keeps the source name in the sync source label.
        if (isLinked) {
            helpTextView.setText(getConnectedHelpText());

            connectingImage.setImageResource(R.drawable.wp_health_links_arrow);

            if (!StringUtils.isBlank(accountName)) {
                dataSyncSourceText.setText(accountName);
            }

            dataSwitchRoot.setVisibility(View.VISIBLE);

            // Both the patient link and the device link have to be reported before the stored
            // linked id is reused; otherwise linkAccount below makes a new server link.
            if (accountInfo.getLinkStatus().isPatientLinked()) {
                if (accountInfo.getLinkStatus().isDeviceLinked()) {
                    if (StringUtils.isBlank(linkedId)) {
                        linkedId = syncSettings.getLinkedId();
                    }

                    if (!StringUtils.isBlank(linkedId)) {
                        refreshSyncDates();
                        // Records which organization and account own this source's link, for
                        // example organization "X" plus account "7" gives "X7".
                        AppPreferences.putString(linkedUserKey, organizationId + Session.getCurrentAccountId());

                        // isNew is true only after a fresh Google auth exchange, so reconnecting
                        // with existing tokens keeps the already-scheduled job.
                        if (isNew) {
                            scheduleSyncJob();
                        }

                        availableRowsRoot.setVisibility(View.VISIBLE);
                        showFirstTimePromptDialog();
                    }
                }
            }

            // Still no linked id, so the device has to be linked on the server. The rows are
            // hidden until the call returns, and on error they reappear next to the failure
            // message.
            if (StringUtils.isBlank(linkedId)) {
                availableRowsRoot.setVisibility(View.INVISIBLE);
                ExternalAccountService.linkAccount(source, new ExternalAccountService.LinkCallback() {
                    @Override
                    public void onError(ServerResponse error) {
                        availableRowsRoot.setVisibility(View.VISIBLE);
                        onWebServiceTaskFailed(error, true);
                    }

                    @Override
                    public void onSuccess(String newLinkedId) {
                        // On success the new id is stored and both link flags are set locally. The
                        // activity result is set to status 1, and the first sync is marked as
                        // handled so isInitialSyncDone reports true.
                        linkedId = newLinkedId;
                        ((HealthLinksActivity) activity).setShouldCloseWebView(true);
                        refreshSyncDates();
                        // Set before scheduleSyncJob below, so this preference is already true
                        // when the job is scheduled for the new link.
                        AppPreferences.putBoolean(KEY_SKIP_INITIAL_SYNC, true);
                        AppPreferences.putString(linkedUserKey, organizationId + Session.getCurrentAccountId());
                        accountInfo.getLinkStatus().setPatientLinked(true);
                        accountInfo.getLinkStatus().setDeviceLinked(true);
                        resultIntent.putExtra(KEY_CONNECTION_STATUS, 1);
                        activity.setResult(Activity.RESULT_OK, resultIntent);
                        initialSyncDone = true;
                        // An access-token save failure is only logged; linking and scheduling
                        // continue.
                        try {
                            if (!StringUtils.isBlank(accessToken)) {
                                ExternalAccountService.saveAccessToken(linkedId, accessToken, tokenExpiry);
                            }
                        } catch (Exception e) {
                            Optional.ofNullable(getContext()).ifPresent(HealthDataLogger::logAccessTokenWriteFailure);
                        }
                        scheduleSyncJob();
                        availableRowsRoot.setVisibility(View.VISIBLE);
                        showFirstTimePromptDialog();
                    }
                });
            }
        } else {
            // Unlinked path: the background job is cancelled and the owner key removed before the
            // UI reverts. The selections are reloaded from stored settings, so a later reconnect
            // starts from them.
            syncSettings.cancelJob();
            AppPreferences.remove(linkedUserKey);
            loadDataTypeSelections();

            helpTextView.setText(getDisconnectedHelpText());
            connectingImage.setImageResource(R.drawable.wp_health_links_arrow_dotted);
            dataSyncSourceText.setText(getSourceName());
            dataSwitchRoot.setVisibility(View.GONE);

            // A server unlink is made only when this device still has a linked id. After success
            // the local link flags clear and the activity result becomes status -1.
            if (!StringUtils.isBlank(linkedId)) {
                ExternalAccountService.unlinkDevice(ThisDevice.getDeviceId(), source, new ExternalAccountService.LinkCallback() {
                    @Override
                    public void onError(ServerResponse error) {
                        onWebServiceTaskFailed(error, true);
                    }

                    @Override
                    public void onSuccess(String result) {
                        linkedId = null;
                        ((HealthLinksActivity) activity).setShouldCloseWebView(true);
                        accountInfo.getLinkStatus().setPatientLinked(false);
                        accountInfo.getLinkStatus().setDeviceLinked(false);
                        resultIntent.putExtra(KEY_CONNECTION_STATUS, -1);
                        activity.setResult(Activity.RESULT_OK, resultIntent);
                        updateConnectButtons(activity, false);
                    }
                });
            }

            availableRowsRoot.setVisibility(View.GONE);
        }

        // The menu is recreated so onCreateOptionsMenu can add or drop the sync-now item to match
        // showDisconnect.
        activity.invalidateOptionsMenu();
        activity.setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * Refreshes both the per-row latest-reading dates and the overall last-sync line for the
     * current linkedId.
     */
    private void refreshSyncDates() {
        updateRowLastReadingTexts();
        updateLastSyncText();
    }

    private void updateLastSyncText() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // A value of zero or less means no recorded sync, and the line is hidden.
        long lastSyncDate = FlowsheetSyncTask.getLastSyncTime(linkedId);
        if (lastSyncDate > 0) {
            String dateTimeString = DateUtil.formatDateType(context, new Date(lastSyncDate), DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME);
            String lastSyncDateText = getString(R.string.wp_health_links_last_sync_date_time_text, dateTimeString);
            lastSyncText.setText(lastSyncDateText);
            lastSyncText.setVisibility(View.VISIBLE);
        } else {
            lastSyncText.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the subtitles of rows already built. Types with no row, or with no reading time
     * above zero, keep their current text.
     */
    private void updateRowLastReadingTexts() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        int[] dataTypes = getSupportedDataTypes();
        for (int dataType : dataTypes) {
            TextView rowSubtitle = rowSubtitles.get(dataType);
            if (rowSubtitle != null) {
                // This uses the medium date-and-time format, while populateDataTypeRows uses
                // DATETIME, so a row's subtitle format can change after a refresh.
                long lastReadingDate = FlowsheetSyncTask.getLastReadingTime(linkedId, dataType);
                if (lastReadingDate > 0) {
                    String dateTimeString = DateUtil.formatDateType(context, new Date(lastReadingDate), DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME);
                    rowSubtitle.setText(getString(R.string.wp_health_links_enabled_row_text_latest_reading_date_time, dateTimeString));
                }
            }
        }
    }

    /**
     * Rebuilds the three selection sets from the server's supported types and the rows stored in
     * syncSettings. For an empty or missing type list it returns before clearing, so the earlier
     * sets stay.
     */
    private void loadDataTypeSelections() {
        int[] supportedDataTypes = ExternalAccountInfo.getCurrent().getDataTypes();
        if (supportedDataTypes == null || supportedDataTypes.length == 0) {
            return;
        }

        enabledDataTypes.clear();
        selectedDataTypes.clear();
        disabledDataTypes.clear();

        // Every supported type is enabled. Selected and disabled then partition a subset of it.
        enabledDataTypes.addAll(Arrays.stream(supportedDataTypes).boxed().collect(Collectors.toSet()));

        int[] previouslyEnabledTypes = syncSettings.getEnabledRows();
        int[] previouslyDisabledTypes = syncSettings.getDisabledRows();
        // Example, current account, Health Connect, supported {1,2,3}, previously enabled {1},
        // previously disabled {2}: the result is disabled {2}, selected {1}, and 3 in neither set,
        // so requestHealthConnectPermissions will ask for 3. In Google Fit mode, 3 would also be
        // selected.
        if (syncSettings.isCurrentAccount()) {
            // The current Health Connect user doesn't need to reselect permissions
            for (int dataType : supportedDataTypes) {
                if (ArrayUtils.contains(previouslyDisabledTypes, dataType)) {
                    disabledDataTypes.add(dataType);
                } else if (!isHealthConnect || ArrayUtils.contains(previouslyEnabledTypes, dataType)) {
                    selectedDataTypes.add(dataType);
                }
            }
        } else {
            // Preselect previously selected permissions when connecting a new Health Connect user
            for (int dataType : supportedDataTypes) {
                if (!isHealthConnect || ArrayUtils.contains(previouslyEnabledTypes, dataType)) {
                    selectedDataTypes.add(dataType);
                }
            }
        }
    }

    /**
     * Adds one cell per other connection in reverse list order; the view is not cleared first.
     * Only non-Android devices get the other device image and a subtitle with their info text.
     */
    private void populateLinkedDevices(@NonNull Activity activity) {
        List<LinkedDevice> otherConnections = ExternalAccountInfo.getCurrent().getOtherConnections();
        if (!otherConnections.isEmpty()) {
            linkedDevicesRoot.setVisibility(View.VISIBLE);

            LayoutInflater inflater = activity.getLayoutInflater();

            int size = otherConnections.size();
            for (int i = size - 1; i >= 0; i--) {
                LinkedDevice device = otherConnections.get(i);

                LinearLayout linkedDeviceCell = (LinearLayout) inflater.inflate(
                        R.layout.wp_health_links_device_cell, linkedDevicesRoot, false);

                ImageView deviceImage = linkedDeviceCell.findViewById(R.id.wp_health_links_device_image);
                if (!device.isAndroid()) {
                    deviceImage.setImageResource(R.drawable.wp_health_links_ios_device);
                }

                TextView deviceName = linkedDeviceCell.findViewById(R.id.wp_health_links_device_title);
                deviceName.setText(device.getName());

                String deviceDate = device.getInfo();
                if (!device.isAndroid() && !StringUtils.isBlank(deviceDate)) {
                    TextView lastSyncedText = linkedDeviceCell.findViewById(R.id.wp_health_links_device_subtitle);
                    lastSyncedText.setText(deviceDate);
                    lastSyncedText.setVisibility(View.VISIBLE);
                }

                ImageButton unlinkButton = linkedDeviceCell.findViewById(R.id.wp_health_links_unlink_device_button);
                // The cell is passed along so the unlink path can animate and remove this exact
                // view.
                unlinkButton.setOnClickListener(v -> onUnlinkDeviceClicked(device, activity, linkedDeviceCell, v));

                linkedDevicesRoot.addView(linkedDeviceCell);
            }
        }
    }

    /**
     * Builds one row per supported type after normalization and sorting. Types without an icon
     * (resource 0) get no row, and only Google Fit rows get a switch and a click handler.
     */
    private void populateDataTypeRows(@NonNull Activity activity) {
        rowSubtitles.clear();

        LayoutInflater inflater = activity.getLayoutInflater();

        int[] enabledDataTypes = getSupportedDataTypes();
        enabledDataTypes = HealthConnectFlowsheetHelper.sortRowTypes(activity, enabledDataTypes);
        for (int dataType : enabledDataTypes) {
            int iconRes = HealthConnectMapper.getMetricIconRes(dataType);
            // An icon resource of 0 means the mapper has no icon for the type, so no row is built
            // for it.
            if (iconRes == 0) {
                continue;
            }

            LinearLayout enabledTypeCell = (LinearLayout) inflater.inflate(R.layout.wp_health_links_data_type_cell,
                    availableRowsRoot, false);

            ImageView typeImage = enabledTypeCell.findViewById(R.id.wp_health_links_data_type_image);
            typeImage.setImageResource(iconRes);

            TextView typeTitle = enabledTypeCell.findViewById(R.id.wp_health_links_data_type_title);
            String rowName = HealthConnectMapper.getRowName(dataType, activity);
            // blood pressure row
            if (dataType == 32007) {
                rowName = activity.getString(R.string.wp_trackmyhealth_link_row_name_blood_pressure);
            }
            typeTitle.setText(rowName);

            TextView typeSubtitle = enabledTypeCell.findViewById(R.id.wp_health_links_data_type_subtitle);
            // Subtitles are recorded even in Health Connect mode so the date refreshes still reach
            // them.
            rowSubtitles.put(dataType, typeSubtitle);

            Switch typeSwitch = enabledTypeCell.findViewById(R.id.wp_health_links_data_type_switch);
            // In Health Connect mode, selection comes only from granted permissions (see
            // syncPermissions), so the row has no toggle.
            if (isHealthConnect) {
                typeSwitch.setVisibility(View.GONE);
            } else {
                typeSwitch.setChecked(selectedDataTypes.contains(dataType));
                rowSwitches.put(dataType, typeSwitch);
                enabledTypeCell.setOnClickListener(v -> onDataTypeRowClicked(dataType, activity, typeSwitch, v));
            }

            // The row shows the latest reading date only when one is recorded for the current
            // linkedId.
            long lastReadingDate = FlowsheetSyncTask.getLastReadingTime(linkedId, dataType);
            if (lastReadingDate > 0) {
                String dateTimeString = DateUtil.formatDateType(activity, new Date(lastReadingDate), DateUtil.DateFormatType.DATETIME);
                String lastSyncDateText = getString(R.string.wp_health_links_enabled_row_text_latest_reading_date_time, dateTimeString);
                typeSubtitle.setText(lastSyncDateText);
            }

            availableRowsRoot.addView(enabledTypeCell);
        }
    }
    //endregion Setup

    //region Selections
    private void onDataTypeRowClicked(int dataType, Activity activity, Switch rowSwitch, View v) {
        // Rows whose type has no Google Fit scope, and clicks with no signed-in account, do
        // nothing.
        GoogleFitScope googleFitScope = HealthConnectMapper.getScope(dataType);
        if (googleFitScope == null) {
            return;
        }

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account == null) {
            return;
        }

        // The switch is flipped before the permission check, so the dialog listener gets the
        // switch already in its new checked state.
        boolean isChecked = !rowSwitch.isChecked();
        rowSwitch.setChecked(isChecked);

        if (isChecked) {
            // Turning a row on without its scope granted shows a permission dialog and leaves the
            // selection sets unchanged. Otherwise the type is enabled and the job rescheduled.
            if (!GoogleSignIn.hasPermissions(account, googleFitScope.getScope())) {
                String appName = MyChartManager.getApplicationName(activity);
                String googleFitName = HealthConnectMapper.getRowName(dataType, activity);
                String orgName = Session.getServer().getMyChartBrandName();
                String message = activity.getString(R.string.wp_google_fit_missing_permissions_message, appName, googleFitName, orgName);
                AlertDialogs.showYesNoDialog(activity,
                        activity.getString(R.string.wp_google_fit_missing_permissions_title),
                        message, null, null, new SwitchResetDialogListener(this, activity, rowSwitch));
            } else {
                enableDataType(dataType);
            }
        } else {
            disableDataType(dataType);
        }
    }

    /**
     * Moves a type from disabled to selected and reschedules. When
     * TrackMyHealthUtils.isSupportedTypeId is true, the fixed group of three ids is selected
     * instead of the single type.
     */
    private void enableDataType(int dataType) {
        if (TrackMyHealthUtils.isSupportedTypeId(dataType)) {
            selectBloodPressureRows();
        } else {
            selectedDataTypes.add(dataType);
            disabledDataTypes.remove(dataType);
        }

        updateSyncJob();
    }

    /**
     * Reverse of enableDataType, with the same grouped case.
     */
    private void disableDataType(int dataType) {
        if (TrackMyHealthUtils.isSupportedTypeId(dataType)) {
            deselectBloodPressureRows();
        } else {
            selectedDataTypes.remove(dataType);
            disabledDataTypes.add(dataType);
        }

        updateSyncJob();
    }

    // The blood pressure rows are always toggled together
    private void deselectBloodPressureRows() {
        selectedDataTypes.remove(32007);
        disabledDataTypes.add(32007);
        selectedDataTypes.remove(32008);
        disabledDataTypes.add(32008);
        selectedDataTypes.remove(32105);
        disabledDataTypes.add(32105);
    }

    /**
     * Adds all three grouped ids together so they never end up split between selected and
     * disabled.
     */
    private void selectBloodPressureRows() {
        selectedDataTypes.add(32007);
        selectedDataTypes.add(32008);
        selectedDataTypes.add(32105);
        disabledDataTypes.remove(32007);
        disabledDataTypes.remove(32008);
        disabledDataTypes.remove(32105);
    }

    /**
     * Fills a blank refresh token (Google Fit only) and a blank linked id from syncSettings, then
     * schedules the job with the current selections and wifi setting.
     */
    private void updateSyncJob() {
        if (!isHealthConnect && StringUtils.isBlank(refreshToken)) {
            refreshToken = syncSettings.getRefreshToken();
        }

        if (StringUtils.isBlank(linkedId)) {
            linkedId = syncSettings.getLinkedId();
        }

        scheduleSyncJob();
    }
    //endregion Selections

    //region Click handlers, callbacks, and results
    private void onConnectClicked(View v) {
        Activity activity = getActivity();
        // showDisconnect, set by updateConnectButtons, decides whether the same button disconnects
        // or connects.
        if (showDisconnect) {
            confirmDisconnect(activity);
        } else {
            confirmConnect(activity);
        }
    }

    /**
     * A failed sign-in is logged with the organization id and falls back to the unlinked Google
     * Fit state.
     */
    private void handleSignInResult(Activity activity, Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            handleSignInAccount(activity, account, true);
        } catch (ApiException e) {
            HealthDataLogger.logGoogleFitSignInFail(activity, organizationId, e);
            refreshConnectionState(activity, false, false, FlowsheetReadingExternalSource.GOOGLE_FIT);
        }
    }

    /**
     * Applies a signed-in account: it syncs the selection sets with the granted scopes and then
     * finishes linking. finishOnComplete is true after an interactive sign-in, when the server
     * auth code is exchanged for tokens, and false when reusing a stored sign-in.
     */
    private void handleSignInAccount(Activity activity, GoogleSignInAccount googleSignInAccount, boolean finishOnComplete) {
        // An account without an underlying account object is treated as not signed in.
        if (googleSignInAccount.getAccount() == null) {
            refreshConnectionState(activity, false, false, FlowsheetReadingExternalSource.GOOGLE_FIT);
            return;
        }

        Set<Scope> authorizedScopes = googleSignInAccount.getGrantedScopes();
        // Only when scopes from an earlier sign-in are known: a disabled type whose scope was
        // missing before and is granted now is moved to selected. Example: previous {A}, now
        // {A,B}, a disabled type mapped to B becomes selected.
        if (!grantedScopes.isEmpty()) {
            // Preselect newly added scopes
            Set<Integer> newlyAddedScopes = new HashSet<>();
            for (int disabledDataTypeId : disabledDataTypes) {
                GoogleFitScope scope = HealthConnectMapper.getScope(disabledDataTypeId);
                if (scope == null) {
                    continue;
                }

                Scope apiScope = scope.getScope();
                if (!grantedScopes.contains(apiScope) && authorizedScopes.contains(apiScope)) {
                    newlyAddedScopes.add(disabledDataTypeId);
                }
            }

            for (int dataTypeId : newlyAddedScopes) {
                selectedDataTypes.add(dataTypeId);
                disabledDataTypes.remove(dataTypeId);
            }

            grantedScopes.clear();
        }
        // The new grant replaces the old one and becomes the baseline for the next sign-in.
        grantedScopes.addAll(authorizedScopes);

        // Deselect scopes the user has removed
        Set<Integer> permissionsToDeselect = new HashSet<>();
        for (int dataTypeId : selectedDataTypes) {
            GoogleFitScope scope = HealthConnectMapper.getScope(dataTypeId);
            // Selected types without a Google Fit scope are deselected as well as those whose
            // scope is no longer granted.
            if (scope == null) {
                permissionsToDeselect.add(dataTypeId);
            } else {
                Scope apiScope = scope.getScope();
                if (!grantedScopes.contains(apiScope)) {
                    permissionsToDeselect.add(dataTypeId);
                }
            }
        }

        for (int dataTypeId : permissionsToDeselect) {
            selectedDataTypes.remove(dataTypeId);
            disabledDataTypes.add(dataTypeId);
        }

        // Switches are synced to the sets that just changed.
        updateRowSwitches();

        accountName = googleSignInAccount.getEmail();
        String serverAuthCode = googleSignInAccount.getServerAuthCode();

        // The auth code is exchanged only on an interactive sign-in that returned one. Otherwise
        // the link is refreshed as existing, without scheduling a new job.
        if (finishOnComplete && !StringUtils.isBlank(serverAuthCode)) {
            ExternalAccountService.requestGoogleAuth(activity, organizationId, clientId, clientSecret,
                    serverAuthCode, new ExternalAccountService.LinkResultCallback() {
                        @Override
                        public void onResult(@NonNull TimestampedValue authResult) {
                            // The result carries three values: the namespace as refresh token, the
                            // value as access token and the timestamp as expiry. They are read
                            // before refreshConnectionState, because a new link saves the access
                            // token.
                            refreshToken = authResult.getNamespace();
                            accessToken = authResult.getValue();
                            tokenExpiry = authResult.getTimestamp();

                            refreshConnectionState(activity, true, true, FlowsheetReadingExternalSource.GOOGLE_FIT);
                        }

                        @Override
                        public void onFailed() {
                            AlertDialogs.showDialogWithButton(HealthLinksFragment.this.getContext(), 0, R.string.wp_generic_servererror, 0,
                                    new AlertDialogs.SingleButtonCallback() {
                                        @Override
                                        public void onPositiveClick(DialogInterface dialog, int which) {

                                        }

                                        @Override
                                        public void onDismiss(@NonNull DialogInterface dialog) {
                                            // If the token exchange fails, the error dialog closes
                                            // the whole activity when dismissed.
                                            activity.finish();
                                        }
                                    }
                            );
                        }
                    }
            );
        } else {
            refreshConnectionState(activity, true, false, FlowsheetReadingExternalSource.GOOGLE_FIT);
        }
    }

    /**
     * Sets each Google Fit row switch to match selectedDataTypes; Health Connect rows have no
     * entries here.
     */
    private void updateRowSwitches() {
        for (Integer dataType : rowSwitches.keySet()) {
            Switch checkbox = rowSwitches.get(dataType);
            if (checkbox != null) {
                checkbox.setChecked(selectedDataTypes.contains(dataType));
            }
        }
    }

    /**
     * After sign-out the tokens are dropped, the linked id is reloaded from settings and the job
     * is cancelled before connect starts sign-in again.
     */
    private void onSignOutComplete(Activity activity, Task<?> task) {
        clearTokens();
        linkedId = syncSettings.getLinkedId();
        syncSettings.cancelJob();
        connect(activity);
    }

    private void onDisconnectComplete(Activity activity, Task<?> task) {
        // A failed sign-out leaves the state as it is and only re-shows content, except when its
        // status code is 4, which is handled like success.
        ApiException error = (ApiException) task.getException();
        if (!task.isSuccessful() && error != null && error.getStatus().getStatusCode() != 4) {
            contentRoot.setVisibility(View.VISIBLE);
        } else {
            clearTokens();
            onDisconnected(activity, FlowsheetReadingExternalSource.GOOGLE_FIT);
        }
    }

    /**
     * Replaces the source that currently owns the sync job: its job is cancelled, a reconnect is
     * queued and the old source is disconnected; onDisconnected then connects this fragment's
     * source.
     */
    private void switchConnection(Activity activity) {
        FlowsheetReadingExternalSource source = syncSettings.getCurrentSource();
        syncSettings.cancelJob();

        pendingConnect = true;
        disconnectSource(activity, source);
    }

    /**
     * Resets the Google Fit credentials so the next connect or job uses nothing from the previous
     * account.
     */
    private void clearTokens() {
        accountName = "";
        refreshToken = "";
        accessToken = "";
        tokenExpiry = 0;
    }

    /**
     * The container click flips both wifiOnly and the switch, then reschedules so the job gets the
     * new wifi flag.
     */
    private void onDataSwitchClicked(View v) {
        boolean isOn = !dataSwitch.isChecked();
        wifiOnly = isOn;
        dataSwitch.setChecked(isOn);

        updateSyncJob();
    }

    private void onLaunchHealthConnectClicked(View v) {
        // Opens Health Connect's settings screen. Its return comes back as
        // REQUEST_CODE_HC_PERMISSIONS and requests any types still undecided.
        Intent intent = new Intent(HealthConnectClient.getHealthConnectSettingsAction());
        startActivityForResult(intent, REQUEST_CODE_HC_PERMISSIONS);
    }

    /**
     * Handles the Health Connect permission result. An empty grant for a new account shows a
     * denial dialog with a listener that gets the granted set. Any other result, including an
     * empty grant for the current account, counts as granted.
     */
    private void onPermissionsResult(@NonNull Set<String> granted) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (granted.isEmpty() && !syncSettings.isCurrentAccount()) {
            String title = getString(R.string.wp_health_links_permissions_denied_title,
                    getSourceName());
            String message = getString(R.string.wp_health_links_permissions_denied_message,
                    getSourceName(), getString(R.string.wp_launch_health_connect_button));
            ConnectionDismissListener dismissListener = new ConnectionDismissListener(this, granted, activity);

            AlertDialogs.showOneButtonDialog(activity, title, message,
                    null, dismissListener);
        } else {
            onPermissionsGranted(granted, activity);
        }
    }

    /**
     * Asks only for types in neither set, so types already granted or turned down are not asked
     * again.
     */
    private void requestHealthConnectPermissions() {
        if (healthConnectClient != null) {
            Set<Integer> ungrantedPermissions = new HashSet<>();
            for (int dataType : enabledDataTypes) {
                if (!selectedDataTypes.contains(dataType) && !disabledDataTypes.contains(dataType)) {
                    ungrantedPermissions.add(dataType);
                }
            }

            // Both the launcher and its callback are passed, since the helper may answer through
            // either.
            HealthConnectFlowsheetHelper.requestPermissions(ungrantedPermissions, healthConnectClient,
                    this, permissionsLauncher, permissionsCallback);
        }
    }

    private void onUnlinkDeviceClicked(@NonNull LinkedDevice device, @NonNull Activity activity, @NonNull LinearLayout toRemove, View view) {
        String dialogTitle = getString(R.string.wp_health_links_disconnect_other_connection_title);
        String message = getString(R.string.wp_health_links_disconnect_other_connection_message, device.getName());
        String positiveText = getString(R.string.wp_health_links_disconnect_other_connection_positive);
        String negativeText = getString(R.string.wp_health_links_disconnect_other_connection_negative);

        // The listener gets the cell so a confirmed unlink can remove it from the list.
        AlertDialogs.showYesNoDialog(getContext(), dialogTitle, message, positiveText, negativeText,
                new DeviceUnlinkDialogListener(this, activity, device, toRemove));
    }

    /**
     * Starts the server unlink and the slide-out animation together. The cell slides left by its
     * own width over 500 ms and is then removed, whatever the server returns.
     */
    private void unlinkDevice(Activity activity, LinkedDevice device, LinearLayout deviceCell) {
        List<LinkedDevice> otherConnections = ExternalAccountInfo.getCurrent().getOtherConnections();
        // The list is fetched before the call, so the success callback edits the same list held by
        // the current account info.
        ExternalAccountService.unlinkDevice(device.getId(), getExternalSource(), new ExternalAccountService.LinkCallback() {
            @Override
            public void onError(ServerResponse error) {
            }

            @Override
            public void onSuccess(String result) {
                otherConnections.remove(device);
                // A fresh ArrayList copy of the remaining connections goes into the result so the
                // activity can update its own list.
                resultIntent.putParcelableArrayListExtra(KEY_OTHER_CONNECTIONS, new ArrayList<>(otherConnections));
                activity.setResult(Activity.RESULT_OK, resultIntent);
                // With the last connection removed, the section header is hidden too.
                if (otherConnections.isEmpty()) {
                    linkedDevicesHeader.setVisibility(View.GONE);
                    ((HealthLinksActivity) activity).setShouldCloseWebView(true);
                }
            }
        });

        deviceCell.animate().translationXBy(-deviceCell.getWidth()).setDuration(500L)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        linkedDevicesRoot.removeView(deviceCell);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }
                });
    }
    //endregion Click handlers, callbacks, and results

    //region Alerts
    private void confirmDisconnect(final Activity activity) {
        // Builds the disconnect confirmation text. Only the positive button disconnects the source
        // this fragment manages.
        String title = getString(R.string.wp_health_links_disconnect_title);

        String organizationName = getSourceName();
        String patientNickname = Session.getCurrentName();
        String organizationBrand = Session.getBrandName();
        String unlinkAccountMessage = getString(R.string.wp_health_links_disconnect_message,
                MyChartManager.getApplicationName(activity), organizationName,
                patientNickname, organizationBrand);
        String positiveButtonText = getString(R.string.wp_health_links_disconnect_positive_button);
        String negativeButtonText = getString(R.string.wp_health_links_disconnect_negative_button);

        AlertDialogs.showYesNoDialog(activity, title, unlinkAccountMessage, positiveButtonText,
                negativeButtonText, new AlertDialogs.TwoButtonCallback() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {

                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        disconnect(activity);
                    }
                });
    }

    private void confirmConnect(final Activity activity) {
        // Connects directly when the stored account is this one or no sync job is scheduled.
        // Otherwise another source or account owns the job, and the user must confirm switching.
        if (syncSettings.isCurrentAccount() || !syncSettings.isScheduled()) {
            connect(activity);
        } else {
            String title = getString(R.string.wp_health_links_existing_title);
            String organizationName = getSourceName();
            // The existing source's name is taken from syncSettings, not from this fragment's
            // mode, because the job may belong to the other health app.
            String healthAppName = getString(syncSettings.getCurrentSource() == FlowsheetReadingExternalSource.HEALTH_CONNECT
                    ? R.string.wp_health_connect_name
                    : R.string.wp_google_fit_name);
            String patientNickname = Session.getCurrentName();
            String organizationBrand = Session.getBrandName();

            String message = getString(R.string.wp_health_links_existing_message,
                    MyChartManager.getApplicationName(activity), organizationName, healthAppName,
                    patientNickname, organizationBrand);
            String positiveButtonText = getString(R.string.wp_health_links_existing_positive_button);
            String negativeButtonText = getString(R.string.wp_health_links_existing_negative_button);

            AlertDialogs.showYesNoDialog(activity, title, message, positiveButtonText, negativeButtonText,
                    new AlertDialogs.TwoButtonCallback() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog, int which) {

                        }

                        @Override
                        public void onPositiveClick(DialogInterface dialog, int which) {
                            switchConnection(activity);
                        }
                    });
        }
    }

    /**
     * Asks before opening the store page for Health Connect. The return is handled under
     * REQUEST_CODE_INSTALL_HC, which requests permissions once Health Connect is usable.
     */
    private void showDownloadHealthConnectDialog(@NonNull Activity activity) {
        String title = null;
        String message = getString(R.string.wp_download_health_connect_alert, Session.getServer().getMyChartBrandName());
        String positiveButtonText = getString(R.string.wp_generic_continue);
        String negativeButtonText = getString(R.string.wp_generic_cancel);

        AlertDialogs.showYesNoDialog(activity, title, message, positiveButtonText, negativeButtonText,
                new AlertDialogs.TwoButtonCallback() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {

                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.apps.healthdata"));
                        startActivityForResult(intent, REQUEST_CODE_INSTALL_HC);
                    }
                });
    }
    //endregion Alerts

    //region Connectivity handling
    private void signOutAndReconnect(@NonNull Activity activity) {
        // Only for the account syncSettings treats as current; otherwise nothing happens.
        if (!syncSettings.isCurrentAccount()) {
            return;
        }

        // Seeds the scope baseline from the last sign-in, so handleSignInAccount after re-sign-in
        // can detect scopes added in between.
        if (grantedScopes.isEmpty()) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            if (account != null) {
                grantedScopes.addAll(account.getGrantedScopes());
            }
        }

        googleSignInClient.signOut().addOnCompleteListener(activity, result -> onSignOutComplete(activity, result));
    }

    /**
     * Schedules the background job with the parameters built from the fragment's current state.
     */
    private void scheduleSyncJob() {
        syncSettings.scheduleJob(buildJobParams());
    }

    /**
     * Starts a connection. Google Fit reuses the last sign-in when it belongs to the stored
     * account and a refresh token is stored, and otherwise opens the sign-in screen. Health
     * Connect either asks for an install first or requests permissions.
     */
    private void connect(@NonNull Activity activity) {
        if (!isHealthConnect) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            boolean isSameAccount = syncSettings.isCurrentAccount();
            boolean hasServerAuthCode = !StringUtils.isBlank(syncSettings.getRefreshToken());
            // This reuse path passes finishOnComplete false, so no auth-code exchange and no new
            // job scheduling happen.
            if (account != null && isSameAccount && hasServerAuthCode) {
                handleSignInAccount(activity, account, false);
                return;
            }

            Intent intent = googleSignInClient.getSignInIntent();
            startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
        } else if (HealthConnectClient.getSdkStatus(activity) == 2) {
            // Health Connect has to be installed or updated first
            showDownloadHealthConnectDialog(activity);
        } else {
            // Health Connect is usable, so the client is created here and permissions are
            // requested.
            healthConnectClient = HealthConnectClient.getOrCreate(activity);
            requestHealthConnectPermissions();
        }
    }

    /**
     * Google Fit disconnects asynchronously through sign-out. Health Connect goes straight to
     * onDisconnected, which unlinks on the server.
     */
    private void disconnectSource(@NonNull Activity activity, @NonNull FlowsheetReadingExternalSource source) {
        if (source == FlowsheetReadingExternalSource.GOOGLE_FIT) {
            disconnectGoogleFit(activity);
        } else {
            onDisconnected(activity, source);
        }
    }

    /**
     * onDisconnectComplete decides the outcome from the sign-out result.
     */
    private void disconnectGoogleFit(@NonNull Activity activity) {
        googleSignInClient.signOut().addOnCompleteListener(activity, result -> onDisconnectComplete(activity, result));
    }

    /**
     * Requests one Google Fit scope per distinct scope among the enabled types plus email and an
     * offline server auth code. Repeated scopes collapse in the set, so 5 types sharing 3 scopes
     * give a first scope plus an array of 2.
     */
    private void buildGoogleSignInClient(Context context) {
        Set<GoogleFitScope> scopes = new HashSet<>();
        for (int dataType : enabledDataTypes) {
            GoogleFitScope scope = HealthConnectMapper.getScope(dataType);
            if (scope != null) {
                scopes.add(scope);
            }
        }

        // requestScopes takes one scope plus varargs, so the array holds every scope after the
        // first encountered in set order.
        Scope[] additionalScopes = new Scope[scopes.size() - 1];
        Scope firstScope = null;
        int index = 0;
        for (GoogleFitScope scope : scopes) {
            if (firstScope == null) {
                firstScope = scope.getScope();
            } else {
                additionalScopes[index] = scope.getScope();
                index++;
            }
        }

        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(firstScope, additionalScopes)
                .requestEmail()
                .requestServerAuthCode(clientId, true)
                .build();
        googleSignInClient = GoogleSignIn.getClient(context, signInOptions);
    }

    /**
     * Stores the mode in showDisconnect, which the connect click handler and the options menu
     * read. The linked state shows a negative-tone disconnect label and the unlinked state a
     * positive link or download label.
     */
    private void updateConnectButtons(@NonNull Activity activity, boolean showDisconnect) {
        this.showDisconnect = showDisconnect;
        if (showDisconnect) {
            String connectedButtonText = getString(R.string.wp_health_links_disconnect_button, getSourceName());

            if (isHealthConnect) {
                launchHealthConnectButton.setVisibility(View.VISIBLE);
                linkHealthConnectButton.setTone(ButtonTone.NEGATIVE);
                linkHealthConnectButton.setText(connectedButtonText);
            } else {
                googleFitConnectionText.setText(connectedButtonText);
                googleSignInLogo.setVisibility(View.GONE);
            }
        } else {
            if (isHealthConnect) {
                launchHealthConnectButton.setVisibility(View.GONE);
                linkHealthConnectButton.setTone(ButtonTone.POSITIVE);
                // 2: Health Connect has to be installed or updated first
                if (HealthConnectClient.getSdkStatus(activity) == 2) {
                    linkHealthConnectButton.setText(R.string.wp_download_health_connect_button);
                } else {
                    linkHealthConnectButton.setText(R.string.wp_link_health_connect_button);
                }
            } else {
                googleFitConnectionText.setText(R.string.wp_sign_in_with_google);
                googleSignInLogo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Selections are updated from the grant and the job rescheduled, then the Health Connect link
     * is refreshed as existing (isNew false).
     */
    private void onPermissionsGranted(@NonNull Set<String> granted, @NonNull Activity activity) {
        syncPermissions(granted, true);

        refreshConnectionState(activity, true, false, FlowsheetReadingExternalSource.HEALTH_CONNECT);
    }
    //endregion Connectivity handling

    //region Start service
    public void syncNow(boolean logOut) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // A second request while a sync is running is ignored; the flag is cleared in both
        // completion paths.
        if (syncInProgress) {
            return;
        }

        syncInProgress = true;
        // A manual sync clears the skip flag set at link time.
        AppPreferences.putBoolean(KEY_SKIP_INITIAL_SYNC, false);

        showSyncing();
        contentRoot.setVisibility(View.INVISIBLE);

        // Google Fit syncs need the refresh token; when blank it is loaded from settings first.
        if (!isHealthConnect && StringUtils.isBlank(refreshToken)) {
            refreshToken = syncSettings.getRefreshToken();
        }

        // View, info and brand are captured now for use in the asynchronous callbacks.
        final View view = getView();

        final ExternalAccountInfo info = ExternalAccountInfo.getCurrent();
        final String organizationBrand = Session.getServer().getMyChartBrandName();

        FlowsheetSyncTask.SyncCallback syncCallback = new FlowsheetSyncTask.SyncCallback() {
            @Override
            public void onComplete(boolean success) {
                // onComplete path: even a successful result shows the no-new-data message. With
                // logOut, a toast is used instead of a snackbar and the activity is closed.
                syncInProgress = false;
                initialSyncDone = false;

                if (!logOut) {
                    showContent();
                    if (success) {
                        updateLastSyncText();
                    }
                }

                int messageId;
                if (success) {
                    messageId = R.string.wp_health_links_sync_now_no_new_data_message;
                } else {
                    messageId = R.string.wp_health_links_sync_now_error_message;
                }

                String message = HealthLinksFragment.this.getString(messageId, getSourceName());
                if (!logOut && view != null) {
                    Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }

                if (logOut) {
                    activity.finish();
                }
            }

            @Override
            public void onReadings(final Map readings, final Map pageTokens) {
                // Readings go to the server along with the current wifi flag and the selected
                // types as a comma-separated string; the server result continues in onSyncResult.
                ExternalAccountService.addExternalReadings(
                        MyChartManager.getUrlForWebServices(), ThisDevice.getDeviceId(),
                        linkedId, readings, wifiOnly, getEnabledRowsString(), true,
                        getExternalSource(),
                        result -> {
                            onSyncResult(activity, logOut, pageTokens, organizationBrand, view, result);
                        });
            }

            // Merges the server result with the page tokens to get a sync outcome. It then
            // refreshes dates and reports the outcome; finishOnComplete is the logOut flag.
            private void onSyncResult(Activity activity, boolean finishOnComplete, Map pageTokens, String organizationBrand, View view, Map result) {
                syncInProgress = false;
                ((HealthLinksActivity) activity).setShouldCloseWebView(true);

                if (!finishOnComplete) {
                    showContent();
                }

                String appName = MyChartManager.getApplicationName(activity);
                FlowsheetReadingsSyncResult error = HealthDataSyncService.mergeSyncResults(result, pageTokens, linkedId, getExternalSource());

                String message;

                refreshSyncDates();

                // Success marks readings for reload in the activity result. BAD_VERSION and
                // DISCONNECTED also disconnect this source before their message is shown.
                switch (error) {
                    case SUCCESS:
                        resultIntent.putExtra(KEY_RELOAD_READINGS, true);
                        activity.setResult(Activity.RESULT_OK, resultIntent);
                        message = getString(R.string.wp_health_links_sync_now_message, getSourceName(),
                                organizationBrand);

                        if (!finishOnComplete && view != null) {
                            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case BAD_VERSION:
                        disconnect(activity);
                        message = getString(R.string.wp_background_sync_upgrade_message, appName);
                        break;
                    case DISCONNECTED:
                        disconnect(activity);
                        message = getString(R.string.wp_health_links_disconnected_another_device,
                                getSourceName(), organizationBrand);
                        break;
                    case FAILURE:
                        message = getString(R.string.wp_background_sync_failure_message, appName);
                        break;
                    case PARTIAL_SUCCESS:
                        message = getString(R.string.wp_background_sync_partial_success_message,
                                appName);
                        break;
                    case INVALID_DATA:
                        message = getString(R.string.wp_background_sync_invalid_data_message,
                                appName);
                        break;
                    case TIMEOUT:
                        message = getString(R.string.wp_background_sync_network_error_message,
                                appName);
                        break;
                    default:
                        message = "";
                        break;
                }

                // Non-success messages appear as a long toast when the activity is closing,
                // otherwise as a dialog.
                if (!error.equals(FlowsheetReadingsSyncResult.SUCCESS)) {
                    if (finishOnComplete) {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    } else {
                        AlertDialogs.showMessageText(activity, message);
                    }
                }

                initialSyncDone = false;
                if (finishOnComplete) {
                    activity.finish();
                }
            }
        };

        // Health Connect syncs need no Google credentials. Both paths pass null as the
        // third-to-last argument and the same callback.
        if (isHealthConnect) {
            FlowsheetSyncTask.startHealthConnectSync(activity, organizationId, linkedId,
                    info.getMaxSyncDays(), getEnabledRows(), info.getUnits(), null, syncCallback);
        } else {
            FlowsheetSyncTask.startGoogleFitSync(activity, organizationId, linkedId, refreshToken,
                    clientId, clientSecret, info.getMaxSyncDays(), getEnabledRows(), info.getUnits(),
                    null, syncCallback);
        }
    }

    /**
     * Like showLoading, but the message names the source being synced.
     */
    private void showSyncing() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingMessageView.setText(getString(R.string.wp_health_links_syncing, getSourceName()));
        loadingView.setVisibility(View.VISIBLE);
        contentRoot.setVisibility(View.GONE);
    }
    //endregion Start service

    //region Job scheduling tools
    private void disconnect(@NonNull Activity activity) {
        // Disconnects the source this fragment manages, as opposed to switchConnection, which
        // disconnects the source that owns the job.
        disconnectSource(activity, getExternalSource());
    }

    /**
     * Collects everything the background job needs into a PersistableBundle. The refresh token is
     * added only for Google Fit, and the row arrays are left out when empty because toIntArray
     * returns null.
     */
    private PersistableBundle buildJobParams() {
        PersistableBundle jobParams = new PersistableBundle();
        jobParams.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#serverurl",
                MyChartManager.getUrlForWebServices());
        jobParams.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#linkedid", linkedId);
        if (!isHealthConnect) {
            jobParams.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#refreshtoken", refreshToken);
        }
        jobParams.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientid", clientId);
        jobParams.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#clientsecret", clientSecret);
        jobParams.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#maxsyncdays",
                ExternalAccountInfo.getCurrent().getMaxSyncDays());

        int[] enabledFitnessRows = getEnabledRows();
        if (enabledFitnessRows != null && enabledFitnessRows.length > 0) {
            jobParams.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#enabledrows",
                    enabledFitnessRows);
        }

        int[] disabledFitnessRows = getDisabledRows();
        if (disabledFitnessRows != null && disabledFitnessRows.length > 0) {
            jobParams.putIntArray("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#disabledrows",
                    disabledFitnessRows);
        }

        // The bundle has no boolean getter for every API level, so the wifi flag goes in as 1 or
        // 0.
        jobParams.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wifionly", wifiOnly ? 1 : 0);
        jobParams.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#unit", getUnitsString());
        jobParams.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#orgid", organizationId);
        jobParams.putString("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#wprid", Session.getCurrentAccountId());

        // The source is sent as its numeric value so the job knows which source to sync.
        jobParams.putInt("epic.mychart.android.library.googlefit.GoogleFitJobScheduler#externalsource", getExternalSource().getValue());
        return jobParams;
    }

    /**
     * Copies a set to an int array in iteration order; an empty set gives null, not an empty
     * array.
     */
    private int[] toIntArray(Set<Integer> dataTypes) {
        if (dataTypes.isEmpty()) {
            return null;
        }

        int[] enabledRowsArray = new int[dataTypes.size()];
        int index = 0;
        for (int row : dataTypes) {
            enabledRowsArray[index] = row;
            index++;
        }

        return enabledRowsArray;
    }

    /**
     * These return null for no selections, and both callers (buildJobParams and the sync tasks)
     * receive that null.
     */
    private int[] getEnabledRows() {
        return toIntArray(selectedDataTypes);
    }

    private int[] getDisabledRows() {
        return toIntArray(disabledDataTypes);
    }

    /**
     * Joins the selected ids with ", ", for example {3, 9} gives "3, 9" in set iteration order; an
     * empty set gives an empty string.
     */
    private String getEnabledRowsString() {
        if (selectedDataTypes.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (int dataType : selectedDataTypes) {
            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }

            sb.append(dataType);
        }

        return sb.toString();
    }

    /**
     * Supported ids after TrackMyHealthUtils.normalizeTypeIds. An empty array comes back when info
     * or its types are missing, so loops over it simply do nothing.
     */
    private int[] getSupportedDataTypes() {
        ExternalAccountInfo info = ExternalAccountInfo.getCurrent();
        if (info == null) {
            return new int[0];
        }

        int[] types = info.getDataTypes();
        return types != null && types.length != 0
                ? TrackMyHealthUtils.normalizeTypeIds(types)
                : new int[0];
    }

    /**
     * Derived from isHealthConnect; every server call and job parameter uses this value as its
     * source.
     */
    @NonNull
    private FlowsheetReadingExternalSource getExternalSource() {
        return isHealthConnect
                ? FlowsheetReadingExternalSource.HEALTH_CONNECT
                : FlowsheetReadingExternalSource.GOOGLE_FIT;
    }

    /**
     * Flattens the units map into key:value pairs joined by ':', for example {5 → "a", 7 → "b"}
     * gives "5:a:7:b", in HashMap iteration order.
     */
    private String getUnitsString() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        HashMap<Integer, String> users = ExternalAccountInfo.getCurrent().getUnits();
        for (int user : users.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append(":");
            }

            sb.append(user);
            sb.append(":");
            sb.append(users.get(user));
        }

        return sb.toString();
    }

    @Nullable
    private String getDisconnectedHelpText() {
        // Returns an empty string when detached, because Fragment.getString needs an attached
        // context.
        Context context = getContext();
        if (context == null) {
            return "";
        }

        return getString(R.string.wp_health_links_help_text_off,
                MyChartManager.getApplicationName(context),
                getSourceName());
    }

    /**
     * Empty string when detached; otherwise the helper's name for the active source.
     */
    @Nullable
    private String getSourceName() {
        Context context = getContext();
        if (context == null) {
            return "";
        }

        return HealthConnectFlowsheetHelper.getSourceName(context);
    }

    /**
     * Connected variant of the help text, naming the brand and the source.
     */
    @Nullable
    private String getConnectedHelpText() {
        if (getContext() == null) {
            return "";
        }

        return getString(R.string.wp_health_links_help_text_on,
                Session.getServer().getMyChartBrandName(),
                getSourceName());
    }
    //endregion Job scheduling tools

    /**
     * Shows a one-time prompt telling the user that syncing is enabled. The prompt is skipped
     * if the legacy first-time prompt was already shown.
     */
    private void showFirstTimePromptDialog() {
        String userKey = AppPreferences.getUserKey();

        // The key is scoped to the current user, so each account sees the prompt once.
        String firstTimeKey = userKey + KEY_SHOW_FIRST_TIME_PROMPT;

        boolean firstTime = AppPreferences.getBoolean(firstTimeKey, true);

        if (!firstTime) {
            return;
        }

        // The flag is cleared before the legacy check, so later calls return early even when no
        // dialog was shown.
        AppPreferences.putBoolean(firstTimeKey, false);

        // When the older per-user flag shows the prompt was already seen, that flag is deleted and
        // no dialog appears.
        String legacyFirstTimeKey = userKey + "epic.mychart.android.library.googlefit.GoogleFitLinksFragment#ARG_FIRST_TIME_PROMPT";
        boolean legacyFirstTime = AppPreferences.getBoolean(legacyFirstTimeKey, true);
        if (!legacyFirstTime) {
            AppPreferences.remove(legacyFirstTimeKey);
            return;
        }

        String message = getString(R.string.wp_health_links_sync_enabled,
                getString(R.string.wp_health_links_data_switch_text), getSourceName());
        AlertDialogs.showMessageText(getContext(), message);
    }

    /**
     * Builds the fragment with its two auto flags as arguments so they survive recreation;
     * onCreate reads them.
     */
    public static HealthLinksFragment newInstance(boolean shouldAutoSignIn, boolean shouldAutoRequestPermissions) {
        HealthLinksFragment f = new HealthLinksFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_HEALTH_LINKS_AUTO_SIGN_IN, shouldAutoSignIn);
        args.putBoolean(ARG_HEALTH_LINKS_AUTO_REQUEST_PERMISSIONS, shouldAutoRequestPermissions);
        f.setArguments(args);
        return f;
    }

    /**
     * True after a fresh server link and until the next sync completes.
     */
    public boolean isInitialSyncDone() {
        return initialSyncDone;
    }

    /**
     * Updates the row selections from the granted Health Connect permissions.
     */
    public void syncPermissions(@NonNull Set<String> granted, boolean notifyIfPermissionDenied) {
        // For each enabled type with a Health Connect record class, a granted read permission
        // moves the type to selected. With notifyIfPermissionDenied, an ungranted type that is not
        // selected becomes disabled. A selected type whose permission is missing stays selected.
        boolean updated = false;
        for (Integer dataType : enabledDataTypes) {
            KClass recordClass = HealthConnectMapper.getRecordClass(dataType);
            if (recordClass == null) {
                continue;
            }

            // The grant set holds permission strings, so each record class is mapped to its
            // read-permission string before the lookup.
            String permission = androidx.health.connect.client.permission.HealthPermission.Companion.getReadPermission(recordClass);
            if (granted.contains(permission)) {
                // updated becomes true if either set changed. Both the add and the remove always
                // run.
                if (selectedDataTypes.add(dataType) | disabledDataTypes.remove(dataType)) {
                    updated = true;
                }
            } else if (notifyIfPermissionDenied
                    && !selectedDataTypes.contains(dataType)
                    && disabledDataTypes.add(dataType)) {
                // Only a newly added disabled entry counts as a change. The job is rescheduled
                // only on a change and only for the current account.
                updated = true;
            }
        }

        if (updated && syncSettings.isCurrentAccount()) {
            updateSyncJob();
        }
    }

    /**
     * Static entry points that forward to private methods, so other code in this package can
     * trigger them with the fragment instance.
     */
    static void callSignOutAndReconnect(HealthLinksFragment fragment, Activity activity) {
        fragment.signOutAndReconnect(activity);
    }

    static void callUnlinkDevice(HealthLinksFragment fragment, Activity activity, LinkedDevice device, LinearLayout deviceCell) {
        fragment.unlinkDevice(activity, device, deviceCell);
    }

    static void callOnPermissionsGranted(HealthLinksFragment fragment, Set<String> granted, Activity activity) {
        fragment.onPermissionsGranted(granted, activity);
    }
}
