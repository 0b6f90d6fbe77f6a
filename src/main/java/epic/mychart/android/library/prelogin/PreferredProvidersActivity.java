/*
 * Shows the user's saved organizations before login and lets them pick one, reorder the list by
 * dragging, remove entries, or add more through a separate list screen. On first load, onNoContent
 * either opens the add screen or resolves the saved org ids through the phonebook cache into
 * _preferredServers. Then onContentReady binds the adapter and writes the list back to
 * preferences. _preferredServers is shared by the adapter, the drag callbacks, the add and remove
 * helpers and the saved-instance bundle, and each add or removal calls persistServers so the
 * stored order follows the visible list. Picking an org returns its id to the login screen with
 * RESULT_OK and finishes, while broadcasts about the custom server or the phonebook change the
 * list during the activity's life.
 */
package epic.mychart.android.library.prelogin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;

import androidx.core.view.MenuItemCompat;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.OnPageStateListener;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.prelogin.phonebook.PhonebookCache;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.SecondaryLoginUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that shows a list of preferred organizations.
 */
public class PreferredProvidersActivity extends PreLoginMyChartActivity implements OnPageStateListener {

    /**
     * List view with an edit mode that reports drags through this activity's OnPageStateListener
     * callbacks (isPageEnabled, onPageSelected, onPageMoved).
     */
    private ReorderableOrganizationListView _reorderableList;
    /**
     * Adapter over the same _preferredServers instance, so list changes appear after
     * notifyDataSetChanged; it is created only if not already set.
     */
    private WebServerListAdapter _organizationAdapter;
    /**
     * Row that onContentReady scrolls to; addServer sets it to the index of a matching org already
     * in the list or to the append index.
     */
    private int _focusPosition = 0;
    /**
     * Index of the row being dragged: -1 until isPageEnabled starts a drag, then moved along by
     * onPageSelected.
     */
    private int _selectedPosition = -1;
    private View _loadingView;
    /**
     * Edit item captured in onCreateOptionsMenu; toggleEditMode sets its content description, and
     * onStop and both removal paths pass it in.
     */
    private MenuItem _editMenuItem;
    private boolean _isEditMode = false;
    /**
     * Set by the phonebook broadcast and read only when request code 0 returns, where it triggers
     * a rebuild of the list.
     */
    private boolean _isPhonebookChanged;
    /**
     * Kept in the bundle so the automatic launch of the add screen happens on the first load only,
     * not after the activity is recreated.
     */
    private boolean _isFirstLoad = true;
    /**
     * Displayed and saved order of orgs; final and refilled in place because the adapter holds
     * this instance.
     */
    private final ArrayList<WebServer> _preferredServers = new ArrayList<>();

    /**
     * Intent extra for whether or not to automatically launch WebServerListActivity.
     */
    static final String Extra_AutoAdd = "epic.mychart.android.library.prelogin.PreferredProvidersActivity.AutoAdd";

    /**
     * Keys used by onSaveContent and read back by onRestoreContent.
     */
    private static final String PreferredList_BundleKey = "PreferredProvidersActivity#preferredList";
    private static final String IsFirstLoad_BundleKey = "PreferredProvidersActivity#isFirstLoad";

    /**
     * @return True if the activity should be skipped, False if it should be visible as usual
     */
    public static boolean shouldSkipActivity() {
        // Skipped only in branded apps whose custom server type is not phonebook; for example, a
        // branded app with type none returns true, and onStart then finishes the activity.
        return MyChartManager.isBrandedApp() &&
                WebServer.getCustomServerType() != WebServer.CustomServerType.CUSTOM_SERVER_PHONEBOOK;
    }

    @Override
    protected int getLayoutResId() {
        // The layout is set in onCreate.
        return 0;
    }

    @Override
    protected int getPreferencesRequestCode() {
        return 0;
    }

    @Override
    protected void onInitialize() {
        // These views come from the layout set in onCreate, so initialization relies on onCreate
        // having run.
        _reorderableList = (ReorderableOrganizationListView) findViewById(R.id.PreferredProviders_List);
        _loadingView = findViewById(R.id.PreferredProviders_Loading);

        // Set a footerview
        View footerView = getLayoutInflater().inflate(R.layout.wp_add_organization_list_item, null, false);
        // The footer is added as selectable, so its clicks reach onServerItemClick at a position
        // equal to the adapter's count.
        _reorderableList.addFooterView(footerView, null, true);

        if (_organizationAdapter == null) {
            _organizationAdapter = new WebServerListAdapter(this, _preferredServers, false);
        }

        setTitle(R.string.wp_prelogin_selected_organization_list_title);
    }

    @Override
    protected boolean hasCustomTitleBar() {
        return true;
    }

    /**
     * Runs through the base flow and also directly from loadPhonebook once the list is filled; it
     * binds the list, hides the loading view, restores the scroll spot and saves the current list
     * through persistServers.
     */
    @Override
    protected void onContentReady() {
        _reorderableList.setEditMode(_isEditMode);
        _reorderableList.setAdapter(_organizationAdapter);
        _reorderableList.setOnItemClickListener((parent, view, position, id) -> onServerItemClick(parent, view, position, id));
        _loadingView.setVisibility(View.GONE);
        _reorderableList.setOnDragListener(this);
        // Puts row _focusPosition 10 pixels below the top edge of the list.
        _reorderableList.setSelectionFromTop(_focusPosition, 10);
        persistServers();
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {
        // The list is refilled in place so the adapter keeps seeing it; a missing key leaves the
        // list unchanged, and a missing flag counts as a first load.
        ArrayList<WebServer> restoredPreferredList =
                savedInstanceState.getParcelableArrayList(PreferredList_BundleKey);
        if (restoredPreferredList != null) {
            _preferredServers.clear();
            _preferredServers.addAll(restoredPreferredList);
        }
        _isFirstLoad = savedInstanceState.getBoolean(IsFirstLoad_BundleKey, true);
    }

    @Override
    protected boolean onRetainedState(Object inputState) {
        return false;
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected boolean isContentReady() {
        return false;
    }

    @Override
    protected boolean hasRequiredData() {
        // True once the list holds at least one org, for example after a restore from the bundle.
        return !_preferredServers.isEmpty();
    }

    @Override
    protected void onNoContent() {
        // Three cases follow. With no saved ids on the first load, only the add screen opens and
        // nothing loads. Otherwise the phonebook loads the saved ids, and on the first load with
        // the AutoAdd extra true the add screen opens as well. Every branch leaves _isFirstLoad
        // false, so a later call with no saved ids loads an empty phonebook list instead.
        List<String> preferredOrgIds = WebServerPreferences.getWebServers();
        if (preferredOrgIds.isEmpty() && _isFirstLoad) {
            _isFirstLoad = false;
            launchWebServerList();
        } else {
            if (hasAutoAddExtra() && _isFirstLoad) {
                launchWebServerList();
            }
            _isFirstLoad = false;
            loadPhonebook(preferredOrgIds);
        }
    }

    /**
     * @return True if the activity was launched with the extra {@code Extra_AutoAdd} true, otherwise False
     */
    private boolean hasAutoAddExtra() {
        // A missing intent or a missing extra both give false.
        Intent intent = this.getIntent();

        if (intent == null) {
            return false;
        }

        if (intent.hasExtra(Extra_AutoAdd)) {
            return intent.getBooleanExtra(Extra_AutoAdd, false);
        } else {
            return false;
        }
    }

    public void launchWebServerList() {
        // Add an organization
        Intent intent = new Intent(this, WebServerListActivity.class);
        // Request code 1 is handled in onActivityResult, where RESULT_OK adds and then selects the
        // returned server.
        startActivityForResult(intent, 1);
    }

    /**
     * This listview item has been clicked so launch the appropriate action.
     */
    private void onServerItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Launch the web server list if the footer item is clicked
        if (position >= _organizationAdapter.getCount()) {
            launchWebServerList();
            return;
        }

        // If we are in edit mode, do nothing because the touch controller will put it into drag/drop mode.
        // This view will already be handling the touch event.
        // Otherwise select the server.
        if (_isEditMode) {
            return;
        }
        // Outside edit mode a tap returns the org to the login screen and finishes.
        selectServer((WebServer) _organizationAdapter.getItem(position));
    }

    /**
     * Toggle edit mode and update the edit menu item accordingly.
     *
     * @param menuItem the edit menu item
     */
    public void toggleEditMode(MenuItem menuItem) {
        // The flag goes to both the list and the adapter so touch handling and row drawing agree;
        // leaving edit mode also saves the reordered list, and the final notify redraws the rows.
        _isEditMode = !_isEditMode;
        _reorderableList.setEditMode(_isEditMode);
        _organizationAdapter.setEditMode(_isEditMode);

        if (!_isEditMode) {
            menuItem.setTitle(R.string.wp_generic_button_title_edit);
            MenuItemCompat.setContentDescription(_editMenuItem,
                    getString(R.string.wp_prelogin_edit_organization_accessibility_text));
            menuItem.setIcon(R.drawable.wp_icon_action_edit);
            persistServers();
        } else {
            menuItem.setTitle(R.string.wp_generic_button_title_done);
            MenuItemCompat.setContentDescription(_editMenuItem, getString(R.string.wp_generic_button_title_done));
            menuItem.setIcon(R.drawable.wp_icon_action_accept);
        }
        _organizationAdapter.notifyDataSetChanged();
    }

    /**
     * Load the preferred web servers from the phonebook, in the saved order.
     *
     * @param orgIds org ids of the web servers to be loaded
     */
    private void loadPhonebook(final List<String> orgIds) {
        PhonebookCache.loadServers(this, new PhonebookCache.Listener() {
            @Override
            public void onServersLoaded(final ServerList servers, boolean isOffline) {
                // When the list already has entries and the result is offline, the current list is
                // kept and onContentReady is not called again.
                if (_preferredServers.size() != 0) {
                    if (isOffline) {
                        return;
                    }
                }

                // The array is sized to orgIds so each found server lands at its saved index;
                // phonebook servers not in orgIds are ignored, and ids not found leave null gaps
                // that are skipped below. Example: orgIds [B, A] and phonebook servers A, B, C
                // give serversToLoad [B, A].
                int serverCount = orgIds.size();
                WebServer[] serversToLoad = new WebServer[serverCount];
                for (WebServer server : (ArrayList<WebServer>) servers.getServers()) {
                    int position = orgIds.indexOf(server.getOrgId());
                    if (position >= 0) {
                        serversToLoad[position] = server;
                    }
                }

                // Depending on the app kind, a submitted-app server or a custom server is added
                // first, so it comes before the phonebook servers when the list starts empty; the
                // contains check keeps reloads from adding it twice.
                if (MyChartManager.isEpicSubmittedApp()) {
                    WebServer submittedServer = WebServer.loadServer(PreferredProvidersActivity.this);
                    if (!_preferredServers.contains(submittedServer)) {
                        _preferredServers.add(submittedServer);
                    }
                } else if (!MyChartManager.isBrandedApp() &&
                        WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER) {
                    WebServer customServer =
                            WebServer.createCustomServer(PreferredProvidersActivity.this, "Custom Server",
                                    "Username", "Password");
                    if (!_preferredServers.contains(customServer)) {
                        _preferredServers.add(customServer);
                    }
                }

                // Appends in saved order, skipping gaps and servers already present.
                for (int i = 0; i < serverCount; i++) {
                    WebServer server = serversToLoad[i];
                    if (server != null && !_preferredServers.contains(server)) {
                        _preferredServers.add(server);
                    }
                }
                // Called directly because the data arrives asynchronously after the initial
                // content check.
                onContentReady();
            }

            @Override
            public void onError(ServerResponse error) {
                showServerError(error);
            }
        });
    }

    /**
     * Save off the servers to persistent storage
     */
    private void persistServers() {
        // Each save also sets the result to cancel, so unless selectServer later sets RESULT_OK,
        // the caller sees no selection.
        WebServerPreferences.saveWebServers(_preferredServers);
        setResult(Activity.RESULT_CANCELED, new Intent(this, LoginActivity.class));
    }

    /**
     * Return the selected organization to the login screen and close this activity
     *
     * @param server selected web server
     */
    private void selectServer(WebServer server) {
        // The id is stored under PrefOrgId, which removeServer resets if this org is later
        // removed, and it is also passed in the extra that the login screen reads.
        AppPreferences.putString("PrefOrgId", server.getOrgId());
        Intent data = new Intent(this, LoginActivity.class);
        data.putExtra("LoginFragment.Extras_Selected_Org_Id", server.getOrgId());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        BroadcastManager.unregisterReceiver(this, _serverStatusReceiver);
    }

    @Override
    public void onStop() {
        // If we're in edit mode, leave it, which persists the servers
        if (_isEditMode) {
            toggleEditMode(_editMenuItem);
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        // While in edit mode, persist the servers so the order is kept
        if (_isEditMode) {
            persistServers();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        // When the activity is skipped it is finished here, and super.onStart still runs.
        if (shouldSkipActivity()) {
            finish();
        }
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wp_preferred_providers);
        // Registers the list for long-press menus built in onCreateContextMenu.
        registerForContextMenu(findViewById(R.id.PreferredProviders_List));
        // The receiver stays registered until onDestroy, so broadcasts can change the list while
        // the activity is stopped.
        BroadcastManager.registerReceiver(this, _serverStatusReceiver, createBroadcastFilter());
    }

    @Override
    protected void onSaveContent(Bundle outState) {
        // The list is saved as parcelables together with the first-load flag.
        outState.putParcelableArrayList(PreferredList_BundleKey, _preferredServers);
        outState.putBoolean(IsFirstLoad_BundleKey, _isFirstLoad);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the add screen; code 0 matches getPreferencesRequestCode.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned server is added, or only focused if it is already listed, and
                    // then selected, which finishes the activity. If the user backs out with an
                    // empty list, the add screen opens again.
                    WebServer server = data.getParcelableExtra(
                            "epic.mychart.android.library.prelogin.PreferredProvidersActivity.Extra_addorgid");
                    addServer(server, null);
                    selectServer(server);
                    supportInvalidateOptionsMenu();
                } else if (_preferredServers != null &&
                        _preferredServers.size() == 0) {
                    launchWebServerList();
                }
                break;

            case 0:
                // After a phonebook change the list is cleared. A non-branded app with a custom
                // webserver reloads with no saved ids, which adds only the custom server; every
                // other setup reopens the add screen.
                if (_isPhonebookChanged) {
                    _preferredServers.clear();
                    _organizationAdapter.notifyDataSetChanged();
                    if (!MyChartManager.isBrandedApp() &&
                            WebServer.getCustomServerType() == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER) {
                        loadPhonebook(new ArrayList<>());
                    } else {
                        launchWebServerList();
                    }
                } else {
                    if (_preferredServers.size() == 0) {
                        launchWebServerList();
                    }
                }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only once; later calls find the edit item already present and skip
        // this block.
        if (menu.findItem(R.id.myc_preferredprovidersmenu_edit) == null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.wp_preferred_providers, menu);
            _editMenuItem = menu.findItem(R.id.myc_preferredprovidersmenu_edit);
            MenuItemCompat.setContentDescription(_editMenuItem,
                    getString(R.string.wp_prelogin_edit_organization_accessibility_text));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In a branded app whose single org is the branding org, or whose first item is null, the
        // edit item is hidden. The list count includes the footer, so it is above zero even when
        // the adapter has one row.
        if (MyChartManager.isBrandedApp() && _organizationAdapter.getCount() == 1 && _reorderableList.getCount() > 0) {
            WebServer server = (WebServer) _reorderableList.getItemAtPosition(0);
            if (server == null || server.getOrgId().equals(getString(R.string.Branding_OrganizationID))) {
                menu.removeItem(R.id.myc_preferredprovidersmenu_edit);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.myc_preferredprovidersmenu_add) {
            launchWebServerList();
            return true;
        }
        if (itemId == R.id.myc_preferredprovidersmenu_edit) {
            toggleEditMode(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageMoved(int from, int to) {
        // The drop only ends the adapter's drag state, because the moves already happened in
        // onPageSelected.
        _organizationAdapter.endDrag();
    }

    @Override
    public boolean isPageEnabled(int key) {
        // In branded apps the first organization can't be dragged
        if (MyChartManager.isBrandedApp() && key == 0) {
            return false;
        }
        // Remembers the dragged row and puts the adapter into its drag state; returning true
        // allows the drag.
        _selectedPosition = key;
        _organizationAdapter.startDrag(_selectedPosition);
        return true;
    }


    @Override
    public void onPageSelected(int key) {
        // Moves the dragged item to the row under it. For example, with _selectedPosition 3 and
        // key 1 the item moves from 3 to 1, and 1 becomes the dragged index, so the next move
        // starts from there.
        if (key != _selectedPosition) {
            _organizationAdapter.moveItem(_selectedPosition, key);
            _selectedPosition = key;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
        if (view.getId() == R.id.PreferredProviders_List) {
            AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

            // Don't show a context menu for the footer item
            if (info.position >= _reorderableList.getCount() - _reorderableList.getFooterViewsCount()) {
                return;
            }

            WebServer server = (WebServer) _organizationAdapter.getItem(info.position);
            menu.setHeaderTitle(server.getOrganizationName());
            String orgId = server.getOrgId();
            // An org is fixed only in a branded app, and only when its id equals the branding org
            // id. Item id 1 (remove) and id 2 (select) are handled in onContextItemSelected.
            boolean isFixed = MyChartManager.isBrandedApp() &&
                    orgId.equals(getResources().getString(R.string.Branding_OrganizationID));
            if (!orgId.contains("custom") && !isFixed) {
                // Custom and branded orgs can't be removed
                menu.add(0, 1, 1, R.string.wp_webserver_remove_from_defaults);
            }
            menu.add(0, 2, 2, R.string.wp_webserver_select);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 1:
                // After a removal, a branded app with one org left leaves edit mode, and an empty
                // list reopens the add screen.
                removeServerAt(info.position);
                // If we're in edit mode, leave it once a single organization is left.
                if (_isEditMode &&
                        MyChartManager.isBrandedApp() &&
                        _organizationAdapter.getCount() == 1) {
                    toggleEditMode(_editMenuItem);
                }
                if (_preferredServers.size() == 0) {
                    launchWebServerList();
                }
                return true;

            case 2:
                selectServer((WebServer) _organizationAdapter.getItem(info.position));
                return true;

            default:
                return false;
        }
    }

    public void onDeleteItem(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                // The clicked view sits inside a row, so its parent gives the row's list position;
                // an unknown view gives AdapterView.INVALID_POSITION (-1), which removeServerAt
                // ignores.
                int position =
                        _reorderableList.getPositionForView((View) parent);
                removeServerAt(position);
                // Toggle edit mode once a single organization is left.
                if (MyChartManager.isBrandedApp() && _organizationAdapter.getCount() == 1) {
                    toggleEditMode(_editMenuItem);
                }
                if (_preferredServers.size() == 0) {
                    launchWebServerList();
                }
            }
        }
    }

    /**
     * Add the selected server to the list of servers considered active.
     *
     * @param server   Server to add.
     * @param position If non-null, the position of the insertion. If null, appends to the end of the list.
     */
    private void addServer(WebServer server, Integer position) {
        if (server == null) {
            return;
        }

        // If the server is already in the list, just focus on that item.
        // Otherwise insert.
        // If position is defined, insert in position. Otherwise insert
        // at the end.
        for (int i = 0; ; i++) {
            if (i >= _preferredServers.size()) {
                _focusPosition = _preferredServers.size();
                if (position != null) {
                    _preferredServers.add(position, server);
                } else {
                    _preferredServers.add(server);
                }
                _organizationAdapter.notifyDataSetChanged();
                break;
            }
            if (_preferredServers.get(i).getOrgId().equals(server.getOrgId())) {
                _focusPosition = i;
                break;
            }
        }

        persistServers();
    }

    // Remove the server at the given position
    private void removeServerAt(int position) {
        // Positions outside the list, such as footer rows or -1, are ignored.
        if (position >= 0 && position < _preferredServers.size()) {
            removeServer(_preferredServers.get(position));
        }
    }

    private void removeServer(WebServer server) {
        if (server == null) {
            return;
        }

        String orgId = server.getOrgId();
        // Saved data for the server is cleared before it is taken out of the list.
        server.clearSavedData();
        server.cleanUp();
        IAuthenticationComponentAPI authenticationComponent = ComponentAPIProvider.getInstance().getComponentAPI(
                ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authenticationComponent != null) {
            // Login data for the org is cleared only when at most one favorited phonebook entry
            // has its id; with two or more, it is kept.
            if (authenticationComponent.getFavoritedOrgs()
                    .stream()
                    .filter(entry -> isSameOrg(orgId, entry))
                    .count() <= 1) {
                SecondaryLoginUtil.clearOrgLoginData(this, orgId);
            }
            // A stored restricted access token for this org is also removed from the device.
            if (authenticationComponent.hasRestrictedAccessToken(
                    IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus,
                    server.getOrgId())) {
                authenticationComponent.removeRestrictedAccessTokenFromDevice(
                        IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
            }
        }
        // The list is then changed, saved and redrawn in that order.
        _preferredServers.remove(server);
        persistServers();
        _organizationAdapter.notifyDataSetChanged();

        // If the current org is removed, clear the saved orgId
        if (AppPreferences.getString("PrefOrgId", "")
                .equals(orgId)) {
            AppPreferences.putString("PrefOrgId", "");
        }
    }

    /***
     * A receiver for when the custom server status or the internal phonebook changes.
     */
    private final BroadcastReceiver _serverStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Status changes add the custom server at the top when it is enabled and the type is
            // webserver, and remove it when it is disabled and the type is none; other
            // combinations are ignored. A missing status extra counts as enabled.
            switch (BroadcastGlobalsKt.getBroadcastAction(intent)) {
                case "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_CUSTOM_SERVER_STATUS_CHANGED":
                    WebServer.CustomServerType customServerType = WebServer.getCustomServerType();
                    boolean addCustomServer = intent.getBooleanExtra(
                            "IAuthenticationComponentAPI#EXTRA_CUSTOM_SERVER_STATUS", true);
                    WebServer server = WebServer.createCustomServer(
                            PreferredProvidersActivity.this, "Custom Server",
                            "Username", "Password");
                    if (addCustomServer &&
                            customServerType == WebServer.CustomServerType.CUSTOM_SERVER_WEBSERVER) {
                        addServer(server, 0);
                    } else if (!addCustomServer &&
                            customServerType == WebServer.CustomServerType.CUSTOM_SERVER_NONE) {
                        removeServer(server);
                    }
                    break;

                case "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED":
                    // Only sets the flag; the rebuild happens when request code 0 returns.
                    _isPhonebookChanged = true;
                    break;
            }
        }
    };

    private IntentFilter createBroadcastFilter() {
        // Lists the same two actions the receiver handles.
        List<String> actions = new ArrayList<>();
        actions.add("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_CUSTOM_SERVER_STATUS_CHANGED");
        actions.add("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED");
        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    private static boolean isSameOrg(String orgId, final IAuthenticationComponentAPI.IPhonebookEntry entry) {
        // Used to count favorited entries that share the removed org's id.
        return StringUtils.areEqual(entry.getOrgId(), orgId);
    }
}
