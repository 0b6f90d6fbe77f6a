package com.brivitra.patientengagement.homepage.menu.webservice;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * MenusLiveModel inherits from LiveModel and is responsible for handling business logic
 * associated with fetching, storing, and updating the menus. It loads the data through a
 * data provider and updates the LiveModel with the new data.
 */
public class MenusLiveModel extends LiveModel {


    /**
     * Created lazily by initMenus or setMenus; null until then, so readers check for null before
     * calling f().
     */
    private MutableLiveData<Map<String, MenuItem[]>> _quickLinkMenus;
    private MutableLiveData<Map<String, MenuGroup[]>> _menus;
    private Map<String, String> _synonymsToAppend;
    private Map<String, String> _menuTitles;
    private BroadcastReceiver reloadMenusBroadcastReceiver;
    private BroadcastReceiver patientAccessesUpdatedBroadcastReceiver;
    private BroadcastReceiver healthFeedInvalidatedBroadcastReceiver;
    private IPEPerson _selectedPerson;
    /**
     * Set by the patient-accesses receiver while a load is running; the completion handler clears
     * it and starts one more load.
     */
    private boolean reloadQueued = false;
    /**
     * Guards only the check-and-set of _loadingStatus so two callers cannot both start a load; it
     * is released before the request runs.
     */
    private Semaphore _menuLoadingSemaphore = new Semaphore(1);

    /**
     * This method is called when a menu load that is not silent fails.
     * It can be overridden by subclasses to perform additional actions upon encountering this event.
     */
    public void onMenuLoadFailed() {

    }

    /**
     * This method is called when a menu load that is not silent succeeds.
     * It can be overridden by subclasses to perform additional actions upon successful retrieval of the menus.
     */
    public void onMenuLoadSucceeded() {

    }

    /**
     * Constructor for the MenusLiveModel class.
     *
     * @param application The application instance required to initialize the superclass's fields.
     */
    public MenusLiveModel(Application application) {
        super(application);
    }

    /**
     * This method retrieves shortcuts (quick link menus) for the organization.
     *
     * @param context     The current application or activity's context.
     * @param userContext User information required for making a request to the
     *                    backend to retrieve the data model.
     * @return Live data holding the Map of shortcuts (quick link menus) for this organization.
     */
    public LiveData<Map<String, MenuItem[]>> getQuickLinkMenus(final Context context, final UserContext userContext) {
        initMenus(context, userContext, new MenuDataProvider(), false);
        return _quickLinkMenus;
    }


    /**
     * This method retrieves shortcuts (quick link menus) for the organization.
     *
     * @param context     The current application or activity's context.
     * @param userContext User information required for making a request to the
     *                    backend to retrieve the data model.
     * @param reload      Whether to load the menus again if they were already loaded.
     * @return Live data holding the Map of shortcuts (quick link menus) for this organization.
     */
    public LiveData<Map<String, MenuItem[]>> getQuickLinkMenus(final Context context, final UserContext userContext, boolean reload) {
        initMenus(context, userContext, new MenuDataProvider(), reload);
        return _quickLinkMenus;
    }

    /**
     * This method retrieves the menu groups for the organization, keyed by person identifier.
     * The menus are only requested the first time; later calls return the same live data.
     *
     * @param context     used to retrieve synonyms
     * @param userContext user information required for making a request to the
     *                    backend to retrieve the data model.
     * @return Live data holding the Map of menus for this organization.
     */
    public LiveData<Map<String, MenuGroup[]>> getMenus(final Context context, final UserContext userContext) {
        initMenus(context, userContext, new MenuDataProvider(), false);
        return _menus;
    }

    /**
     * This method loads the menus for the organization.
     *
     * @param userContext user information required for making a request to the
     *                    backend to retrieve the data model.
     * @param provider    The provider used to load the menus.
     */
    private void loadMenus(UserContext userContext, IMenuViewModelDataProvider provider) {
        loadMenus(userContext, provider, false);
    }

    /**
     * This method loads the menus for the organization unless a load is already running.
     * If silentReload is true, onMenuLoadSucceeded and onMenuLoadFailed are not called.
     *
     * @param userContext  user information required for making a request to the
     *                     backend to retrieve the data model.
     * @param provider     The provider used to load the menus.
     * @param silentReload boolean that if true suppresses the load callbacks.
     */
    private void loadMenus(final UserContext userContext, final IMenuViewModelDataProvider provider, final boolean silentReload) {
        // Acquired uninterruptibly so a thread interrupt cannot skip the status check and start a
        // duplicate request.
        _menuLoadingSemaphore.acquireUninterruptibly();
        if (_loadingStatus == LoadingStatus.LOADING) {
            _menuLoadingSemaphore.release();
            return; //Don't request menus again if they are already loading
        }
        _loadingStatus = LoadingStatus.LOADING;
        // Released before loadData because the provider may call its listeners synchronously, and
        // a recursive loadMenus would otherwise block on this permit.
        _menuLoadingSemaphore.release();
        provider.loadData(userContext, new OnWebServiceCompleteListener<GetMenusResponse>() {
            @Override
            public void onWebServiceComplete(GetMenusResponse response) {
                // Status leaves LOADING before any queued reload, otherwise the nested loadMenus
                // call would return at once and the reload would be lost.
                _loadingStatus = LoadingStatus.SUCCESS;
                // For a REL_ID person with a reload queued, this response is dropped unapplied and
                // only the newer request's result is published.
                if (_selectedPerson != null && (_selectedPerson.getAccountIDType() == IAuthenticationComponentAPI.IDType.REL_ID) && (reloadQueued)) {
                    reloadQueued = false;
                    loadMenus(userContext, provider, silentReload);
                } else {
                    _menuTitles = response.getKeyedMenuTitles();
                    Map<String, MenuGroup[]> menuMap = response.getKeyedMenus();
                    setMenus(menuMap);
                    Map<String, MenuItem[]> quickLinksMap = response.getKeyedQuickLinkMenus();
                    setQuickLinkMenus(quickLinksMap);
                    // Other accounts publish this response first and then fetch again, so the
                    // stale menus show until the queued load finishes.
                    if (reloadQueued) {
                        reloadQueued = false;
                        loadMenus(userContext, provider, silentReload);
                    }
                    // A silent reload still publishes data but skips the subclass hooks, so
                    // subclasses only see loads the UI asked for.
                    if (silentReload) {
                        return;
                    }
                    onMenuLoadSucceeded();
                }
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException ex) {
                if (ex != null && ex.getCause() != null) {
                    ex.getCause().printStackTrace();
                }
                // On failure, empty maps are published instead of keeping old menus, so observers
                // see no menus; a later feed invalidation retries while status stays FAILURE.
                _loadingStatus = LoadingStatus.FAILURE;
                // setMenus and setQuickLinkMenus replace the holders' values; calling them with
                // null would throw when they iterate the map.
                setMenus(new HashMap<String, MenuGroup[]>());
                setQuickLinkMenus(new HashMap<String, MenuItem[]>());
                if (silentReload) {
                    return;
                }
                onMenuLoadFailed();
            }
        });
    }

    /**
     * This method will reload the menus after the reload menus broadcast receiver has received a broadcast
     * indicating that menus should be reloaded.
     *
     * @param context     The current context of the app.
     * @param userContext User information required for making a request to the
     *                    backend to retrieve the data model.
     */
    private void reloadMenus(final Context context, final UserContext userContext) {
        if (context != null) {
            // Synonyms are refreshed before the load so addSynonyms in setMenus uses the current
            // MyChartRef state.
            _synonymsToAppend = getSynonymsToAppend(context);
        }
        // Always silent: broadcast-driven reloads never fire onMenuLoadSucceeded or
        // onMenuLoadFailed.
        loadMenus(userContext, new MenuDataProvider(), true);
    }

    /**
     * This method gets the menuItems table _menuTitles.
     *
     * @return _menuTitles map of menuItem IDs to rawTitle for each menu.
     */
    public Map<String, String> getMenuTitles() {
        return this._menuTitles;
    }

    /**
     * This method builds the synonyms to append to menu items: the language picker title for the
     * language picker menu item, when the MyChartRef component allows it.
     *
     * @param context the context that will be used to look up strings.
     * @return The map containing the language picker menu id mapped to its title.
     */
    private static Map<String, String> getSynonymsToAppend(Context context) {
        Map<String, String> toReturn = new HashMap<>();
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // Only added when hasMultipleAllowedLocales is true; otherwise the map stays empty and addSynonyms
        // returns without changes.
        if(myChartRefComponentAPI != null && myChartRefComponentAPI.hasMultipleAllowedLocales(context)) {
            toReturn.put("32804", context.getString(R.string.wp_language_picker_title));
        }
        return toReturn;
    }

    /**
     * Adds the synonyms if they exist in the synonyms table for a given menuGroup map
     *
     * @param menuGroupMap the map that is mapping keys to menuGroups
     */
    private void addSynonyms(Map<String, MenuGroup[]> menuGroupMap) {
        // Skips the walk when there is nothing to add; an empty map also returns here.
        if (_synonymsToAppend == null || _synonymsToAppend.size() < 1) {
            return;
        }
        for (MenuGroup[] menuGroups : menuGroupMap.values()) {
            for (int i = 0, j = menuGroups.length; i < j; i++) {
                MenuGroup menuGroup = menuGroups[i];
                for (MenuItem item : menuGroup.getMenuItems()) {
                    if (_synonymsToAppend.containsKey(item.getId())) {
                        // Copied into a list because the array is fixed size; e.g. synonyms
                        // {"a","b"} become {"a","b",title}.
                        List<String> newSynonyms = new ArrayList<>(Arrays.asList(item.getSynonyms()));
                        newSynonyms.add(_synonymsToAppend.get(item.getId()));
                        String[] newSynonymsArray = new String[newSynonyms.size()];
                        newSynonyms.toArray(newSynonymsArray);
                        // Changes the item in place, so calling this twice on the same map appends
                        // the title twice.
                        item.setSynonyms(newSynonymsArray);
                    }
                }
            }
        }
    }

    /**
     * This method appends the internal builds menu group to every non-null menuGroups array
     * when the application component reports it.
     *
     * @param menus The menuGroups to be edited if necessary.
     */
    public static void addExtraItemsForInternalBuilds(Map<String, MenuGroup[]> menus) {
        // Returning early when the application component is absent or not initialized leaves the
        // map unchanged.
        IApplicationComponentAPI appAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (appAPI == null || !appAPI.isInitialized()) {
            return;
        }
        for (String key : menus.keySet()) {
            MenuGroup[] menuGroups = menus.get(key);
            if (menuGroups == null) {
                continue;
            }
            // Each array grows by exactly one slot; e.g. 3 groups become 4, with the extra group
            // last.
            MenuGroup[] newMenusGroups = new MenuGroup[menuGroups.length + 1];
            for (int i = 0; i < menuGroups.length; i++) {
                newMenusGroups[i] = menuGroups[i];
            }
            newMenusGroups[newMenusGroups.length - 1] = MenuGroup.getMenuForInternalBuilds();
            // Replacing a value for an existing key while iterating keySet is a value change, not
            // a structural one, so the loop is not disrupted.
            menus.put(key, newMenusGroups);
        }
    }

    /**
     * Sets _selectedPerson to person.
     *
     * @param person The person to set this model's selectedPerson to.
     */
    public void setSelectedPerson(IPEPerson person) {
        _selectedPerson = person;
    }

    /**
     * Retrieves a specific feature by its ID for the given person from the menu items.
     * @param featureID The ID of the menu item to retrieve.
     * @param person The person whose menus are searched.
     * @return MenuItem2 representing the requested feature, or null if not found.
     */
    public MenuItem2 getFeature(String featureID, IPEPerson person) {
        // All guards return null instead of throwing, so callers must treat null as "not loaded or
        // not found".
        if (_menus == null || _menus.getValue() == null || featureID == null || person == null) {
            return null;
        }

        MenuGroup[] menuGroups = null;
        // Menus are keyed by person identifier; a person with no entry has no features.
        if(_menus.getValue().containsKey(person.getIdentifier())) { // If we have the provided Identifier, use that
            menuGroups = _menus.getValue().get(person.getIdentifier());
        }

        if (menuGroups == null) {
            return null; // The person doesn't have associated menu items
        }

        // Look through every menu group for a menu item with featureID
        for (MenuGroup menuGroup : menuGroups) {
            MenuItem[] menuItems = menuGroup.getMenuItems();
            for (MenuItem menuItem : menuItems) {
                // Match is on getId(), so featureID has to use the same id form as the menu
                // response.
                if (menuItem.getId().equals(featureID)) { // Found!
                    return menuItem;
                }
            }
        }
        return null; // not found
    }

    /**
     * Returns the organization application keys.
     *
     * @return A list of organization application keys, empty if the MyChartRef component is unavailable.
     */
    public List<String> getApplicationKeys() {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI != null) {
            return myChartRefComponentAPI.getOrgList();
        }
        // A new empty list keeps callers that filter by these keys from handling null.
        return new ArrayList<String>();
    }

    /**
     * Sets this model's menus.
     *
     * @param menus The map of menus, mapped by menuID, to be set by this model.
     */
    public void setMenus(Map<String, MenuGroup[]> menus) {
        // Lets callers publish menus before initMenus has created the holder.
        if (_menus == null) {
            _menus = new MutableLiveData<>();
        }
        // Order matters: the extra group is added before filtering, so its items are filtered by
        // application keys like the server items.
        addExtraItemsForInternalBuilds(menus);
        addSynonyms(menus);
        for (String menuKey : menus.keySet()) {
            MenuGroup[] menuGroups = menus.get(menuKey);
            // A null group array here would throw; unlike addExtraItemsForInternalBuilds, this
            // loop does not skip null entries.
            for (MenuGroup menuGroup : menuGroups) {
                menuGroup.filterMenuItems(getApplicationKeys());
            }
        }

        // The static copy is updated before observers are notified, so code reacting to the new
        // value sees the same map through HomePageComponentAPI.
        HomePageComponentAPI.setStaticMenus(menus);
        _menus.setValue(menus);
    }

    /**
     * Sets this model's quickLinks.
     *
     * @param quickLinkMenus The map of quickLinks, mapped by menuID, to be set by this model.
     */
    public void setQuickLinkMenus(Map<String, MenuItem[]> quickLinkMenus) {
        if (_quickLinkMenus == null) {
            _quickLinkMenus = new MutableLiveData<>();
        }

        // A new map is built so keys with null arrays are dropped rather than published.
        Map<String, MenuItem[]> filteredMenuItems = new HashMap<>();

        for (String key : quickLinkMenus.keySet()) {
            if (quickLinkMenus.get(key) != null) {
                // getApplicationKeys is fetched again for each key; the list comes from the
                // MyChartRef component on every call.
                MenuItem[] menuItems = MenuGroup.filterMenuItems(getApplicationKeys(), quickLinkMenus.get(key));
                filteredMenuItems.put(key, menuItems);
            }
        }
        // Observers receive only the filtered map, never the caller's original.
        _quickLinkMenus.setValue(filteredMenuItems);
    }

    /**
     * Returns this model's quickLink menuItems for a given menuID.
     *
     * @param menuID The ID of the menu being retrieved
     * @return The MenuItem[] of quickLinks for the given menuID.
     */
    public MenuItem[] getQuickLinks(String menuID) {
        if (_quickLinkMenus == null || _quickLinkMenus.getValue() == null || menuID == null) {
            return null;
        }
        // Look up the Quick Link menu with the provided menuID
        if (_quickLinkMenus.getValue().containsKey(menuID)) {
            return _quickLinkMenus.getValue().get(menuID);
        }
        return null;
    }

    /**
     * Initializes the menu by setting up necessary broadcast receivers and loading menu data.
     * <p>
     * This method performs the following actions:
     * - Initializes the reloadMenusBroadcastReceiver to reload menus based on broadcast intents.
     * - Initializes the patientAccessesUpdatedBroadcastReceiver to handle updates to patient accesses.
     * - Initializes the healthFeedInvalidatedBroadcastReceiver to manage health feed invalidations.
     * - Retrieves synonyms if the provided context is not null.
     * - Loads menu items using the provided IMenuViewModelDataProvider.
     * </p>
     *
     * @param context      The current application context.
     * @param userContext  The user context containing information about the current user.
     * @param provider     The data provider responsible for loading menu data.
     * @param forceUpdate  A flag indicating whether to force a reload of the menu data.
     */
    private void initMenus(final Context context, final UserContext userContext, IMenuViewModelDataProvider provider, boolean forceUpdate) {
        // Each receiver is registered once for the model's lifetime; the userContext captured is
        // the one from the first call.
        if (reloadMenusBroadcastReceiver == null) {
            String action = "com.brivitra.patientengagement.homepage.broadcast.MenusLiveModel#ACTION_RELOAD_HOME_PAGE_MENU";
            BroadcastManager.registerReceiver(getApplication(), getReloadMenusBroadcastReceiver(userContext), action);
        }
        if (patientAccessesUpdatedBroadcastReceiver == null) {
            BroadcastManager.registerReceiver(getApplication(), getPatientAccessesUpdatedBroadcastReceiver(userContext), "patientAccessesUpdated");
        }
        if (healthFeedInvalidatedBroadcastReceiver == null) {
            String action = "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED";
            BroadcastManager.registerReceiver(getApplication(), getHealthFeedInvalidatedBroadcastReceiver(userContext), action);
        }
        if (context != null) {
            // Refreshed on every call, even when no load follows, so a later setMenus uses the
            // latest synonyms.
            _synonymsToAppend = getSynonymsToAppend(context);
        }

        // Null _menus marks the first call; later calls reuse the same LiveData objects so
        // observers stay attached.
        if (_menus == null) {
            // Create the live data holders and run the first load
            _menus = new MutableLiveData<>();
            _quickLinkMenus = new MutableLiveData<>();
            // Non-silent load: the subclass hooks fire for this load.
            loadMenus(userContext, provider);
        } else if (forceUpdate) {
            loadMenus(userContext, provider);
        }
    }

    /**
     * This method returns a BroadcastReceiver that reloads the menus when a broadcast is received.
     *
     * @param userContext The UserContext object that is used to reload the menus.
     * @return A BroadcastReceiver that reloads the menus when a broadcast is received.
     */
    private synchronized BroadcastReceiver getReloadMenusBroadcastReceiver(final UserContext userContext) {
        if (reloadMenusBroadcastReceiver == null) {
            reloadMenusBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    reloadMenus(context, userContext);
                }
            };
        }
        return reloadMenusBroadcastReceiver;
    }

    /**
     * This method returns a BroadcastReceiver that will reload the menus if the patient accesses have been updated,
     * or queue a reload if the menus are currently loading.
     *
     * @param userContext the UserContext to get the menus from
     * @return a BroadcastReceiver that will reload the menus if the patient accesses have been updated
     */
    private synchronized BroadcastReceiver getPatientAccessesUpdatedBroadcastReceiver(final UserContext userContext) {
        if (patientAccessesUpdatedBroadcastReceiver == null) {
            patientAccessesUpdatedBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // A reload during a load would be dropped by loadMenus, so it is queued and
                    // run when the current load completes.
                    if (_loadingStatus != LoadingStatus.LOADING) {
                        reloadMenus(context, userContext);
                    } else {
                        reloadQueued = true;
                    }
                }
            };
        }
        return patientAccessesUpdatedBroadcastReceiver;
    }


    /**
     * This method returns a BroadcastReceiver that will reload the menus and quicklinks when the health feed
     * is invalidated and the last menu load failed.
     *
     * @param userContext the UserContext to get the menus and quicklinks from
     * @return a BroadcastReceiver that will reload the menus and quicklinks after a failed load
     */
    private synchronized BroadcastReceiver getHealthFeedInvalidatedBroadcastReceiver(final UserContext userContext) {
        if (healthFeedInvalidatedBroadcastReceiver == null) {
            healthFeedInvalidatedBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Only a failed load is retried here; successful menus are not refetched when
                    // the feed is invalidated.
                    if (_loadingStatus == LoadingStatus.FAILURE) {
                        reloadMenus(context, userContext);
                    }
                }
            };
        }
        return healthFeedInvalidatedBroadcastReceiver;
    }

    /**
     * Resets the broadcast receiver for reloading menus.
     * <p>
     * This method unregisters the current reloadMenusBroadcastReceiver
     * using BroadcastManager and sets it to null, ensuring that no
     * further broadcast messages for menu reloads are processed.
     * </p>
     */
    private synchronized void resetReloadMenusBroadcastReceiver() {
        BroadcastManager.unregisterReceiver(getApplication(), reloadMenusBroadcastReceiver);
        reloadMenusBroadcastReceiver = null;
    }

    /**
     * Resets the broadcast receiver for patient accesses updates.
     * <p>
     * This method unregisters the current patientAccessesUpdatedBroadcastReceiver
     * using BroadcastManager and sets it to null, stopping any further
     * broadcast messages related to patient access updates from being processed.
     * </p>
     */
    private synchronized void resetPatientAccessesUpdatedBroadcastReceiver() {
        BroadcastManager.unregisterReceiver(getApplication(), patientAccessesUpdatedBroadcastReceiver);
        patientAccessesUpdatedBroadcastReceiver = null;
    }

    /**
     * Resets the broadcast receiver for health feed invalidation.
     * <p>
     * This method unregisters the current healthFeedInvalidatedBroadcastReceiver
     * using BroadcastManager and sets it to null, preventing future broadcast
     * messages related to health feed invalidation from being processed.
     * </p>
     */
    private synchronized void resetHealthFeedInvalidatedBroadcastReceiver() {
        BroadcastManager.unregisterReceiver(getApplication(), healthFeedInvalidatedBroadcastReceiver);
        healthFeedInvalidatedBroadcastReceiver = null;
    }


    /**
     * This method is used to override the onCleared() method in the ViewModel class, and is responsible for resetting
     * the local broadcast receivers when the view model is cleared.
     */
    @Override
    protected void onCleared() {
        // Receivers are unregistered on clear so broadcasts after the model is gone do not start
        // loads that nothing observes.
        super.onCleared();
        resetReloadMenusBroadcastReceiver();
        resetPatientAccessesUpdatedBroadcastReceiver();
        resetHealthFeedInvalidatedBroadcastReceiver();
    }

    /**
     * An interface for loading menu data.
     */
    public interface IMenuViewModelDataProvider {
        void loadData(UserContext userContext,
                      OnWebServiceCompleteListener<GetMenusResponse> completeListener,
                      OnWebServiceErrorListener errorListener);
    }

    // Menu data provider
    private class MenuDataProvider implements IMenuViewModelDataProvider {

        /**
         * Loads the menu data from the web service.
         *
         * @param userContext      User information needed to make a request for the data model.
         * @param completeListener The listener for when the web service call completes.
         * @param errorListener    The listener for when the web service call fails.
         */
        @Override
        public void loadData(final UserContext userContext,
                             final OnWebServiceCompleteListener<GetMenusResponse> completeListener,
                             final OnWebServiceErrorListener errorListener) {

            final Context myContext;
            final boolean passcodeSet;
            int numQuickLinksToRetrieve;

            // Checks if expanded shortcuts are available and sets max amount of shortcuts to retrieve
            if (userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.EXPANDED_HOMEPAGE_SHORTCUTS)) {
                numQuickLinksToRetrieve = 6;
            } else {
                numQuickLinksToRetrieve = 4;
            }

            // Without an organization or the HOME_PAGE feature no request is made and the error
            // path runs with a null exception, which leaves empty menus.
            if (userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                final IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
                final IApplicationComponentAPI appAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                // Both component APIs are used without a null check, so this path requires the
                // MyChartRef and Application components to be registered.
                myContext = appAPI.getContext();
                passcodeSet = myChartRefComponentAPI.isPasscodeSet(myContext);

                GeneratedMenuWebServiceAPI.getApi().getMenus(userContext, numQuickLinksToRetrieve, getApplicationKeys(), passcodeSet)
                        .setCompleteListener(completeListener)
                        .setErrorListener(errorListener)
                        .run();
            } else {
                // The error listener is called synchronously, before loadData returns.
                errorListener.onWebServiceError(null);
            }

        }
    }

}
