/*
 * Keeps the login screen's organization list in LiveData and loads it from phonebook entries
 * through a swappable data provider. getOrganizations starts a load only when no list exists or
 * the data was marked invalid. loadOrganizations sets the shared loading status to LOADING and
 * clears the list; onWebServiceComplete then sets SUCCESS or FAILURE, wraps each entry as an
 * OrganizationLogin and sends a local broadcast. Per-organization update callbacks fan out through
 * weak references, plus one main listener. Auto-start flags for login, sign-up and pre-login
 * methods are set by callers and read back by checks, several of which clear the flag once they
 * report true; a custom server entry can also be added or removed, editing the "_sys"
 * preferred-webserver string.
 */
package com.brivitra.patientengagement.authentication.login.models;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.authentication.models.LoadPhonebookEntriesResponse;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own web service listener for phonebook loads and as the update listener handed to
 * every OrganizationLogin it creates, so org updates route back through onOrgUpdated.
 */
public class LoginLiveModel extends LiveModel implements OnWebServiceCompleteListener<LoadPhonebookEntriesResponse>, OrganizationLoginHelper.IOrganizationUpdateListener {

    /**
     * Key in the "_sys" preferences; the custom server is stored in it as a "CUSTOMSERVERORGID^"
     * prefix on the existing value.
     */
    public static final String PREF_WEBSERVERS = "Preference_Webservers";
    /**
     * Static, so it is shared by every instance of this model; markAutoStartLogin and a matching
     * shouldAutoStartLogin set it, and only setAutoStartLoginOrgId resets it.
     */
    private static boolean _haveAttemptedAutoStartLogin;
    /**
     * Null until getOrganizations or tryAddCustomServer creates it; its value is null while a load
     * runs and after a failed load.
     */
    private MutableLiveData<List<OrganizationLogin>> _orgs;
    private String _autoStartLoginOrgId;
    private boolean _autoStartSignUp;
    /**
     * Keyed by org ID; weak references keep registration from holding listeners alive, and cleared
     * references are skipped at dispatch rather than pruned.
     */
    private final HashMap<String, List<WeakReference<OrganizationLoginHelper.IOrganizationUpdateListener>>> _orgListeners = new HashMap<>();
    /**
     * Set by invalidateLoginModelOrgs and onPhonebookChanged; the next getOrganizations call
     * consumes it by building a new LiveData and reloading.
     */
    private boolean _invalidData = false;
    private boolean _suppressAutoStartLogin = false;
    private boolean _warnUponSwitching = false;
    private String _orgIdToWarnUponSwitching;

    /**
     * Pre-login flags are set by the setShouldAutoStart... and setAutoStartLoginMethodUri methods;
     * each matching check returns true once and then clears its own flag.
     */
    private boolean _preloginExtensibilityAutoStartLoginMethod;
    private String _preloginExtensibilityAutoStartLoginMethodUri;
    private boolean _preloginExtensibilityAutoStartUsernamePassword;
    private boolean _preloginExtensibilityAutoStartBiometrics;
    private boolean _preloginExtensibilityAutoStartPasscode;
    private String _preloginExtensibilityAutoStartOrgId;
    private boolean _shouldAutoStartOrgSelection;

    public void ensureOrgIsFavorited(Context context, OrganizationLogin organizationLogin) {
        ensureOrgIsFavorited(context, organizationLogin.getOrgId());
    }

    public LiveData<List<OrganizationLogin>> getOrganizations(Context context) {
        return getOrganizations(context, new DefaultOrganizationLoginProvider());
    }

    private void ensureOrgIsFavorited(Context context, String orgId) {
        OrganizationLoginHelper.addWebServerToPreferred(context, orgId);
    }

    /**
     * A reload replaces _orgs with a new LiveData instance, so callers must observe the returned
     * object again. If a load is already running, no new request starts, but the pending
     * completion still writes into whichever instance _orgs then refers to.
     */
    public LiveData<List<OrganizationLogin>> getOrganizations(Context context, IOrganizationLoginModelDataProvider loginDataProvider) {
        if (_orgs == null || _invalidData) {
            _orgs = new MutableLiveData<>();
            loadOrganizations(context, loginDataProvider);
            _invalidData = false;
        }
        return _orgs;
    }

    @Override
    public void onWebServiceComplete(LoadPhonebookEntriesResponse response) {
        // Create local notification so that LoginFragment knows it can now get updated data
        Intent intent = new Intent("com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_PHONEBOOK_DATA_LOADED");

        // A null response is the failure path, including the one the default provider sends when
        // there is no hosting application.
        if (response != null) {
            _loadingStatus = LoadingStatus.SUCCESS;
            // When a non-empty list already exists and the response came from cache, the existing
            // OrganizationLogin objects are kept and only the broadcast goes out. Example: 5 orgs
            // shown and a cached response means no setValue; a fresh response replaces all 5.
            if (_orgs.getValue() != null && _orgs.getValue().size() != 0 && response.getRetrievedFromCache()) {
                // We had an orgs list, and our response came from the cache. Don't update the LiveData
                BroadcastManager.sendLocalBroadcast(getApplication(), intent);
                return;
            }

            // We had no list, or we got new data. Send a new list down to the LiveData
            String languageTag = LocaleUtil.getDefaultLocale().getCode();
            // Each entry is wrapped using the current default locale code, with this model as the
            // update listener.
            List<OrganizationLogin> orgsList = new ArrayList<>();
            for (IAuthenticationComponentAPI.IPhonebookEntry entry: response.getPhonebookEntries()) {
                orgsList.add(OrganizationLogin.getInstance(getApplication(), entry, languageTag, this));
            }
            _orgs.setValue(orgsList);
            BroadcastManager.sendLocalBroadcast(getApplication(), intent);
        }
        else {
            // No broadcast is sent on failure; FAILURE is the only status tryToReloadOrganizations
            // acts on.
            _loadingStatus = LoadingStatus.FAILURE;
            _orgs.setValue(null);
        }
    }

    public LoginLiveModel(Application application) {
        super(application);
    }

    /**
     * Requires _orgs to be non-null. The status is set before the provider call because a provider
     * may call back synchronously, and the LOADING guard keeps overlapping requests from starting.
     */
    private void loadOrganizations(Context context, IOrganizationLoginModelDataProvider loginDataProvider) {
        if (_loadingStatus == LoadingStatus.LOADING) {
            return;
        }

        _loadingStatus = LoadingStatus.LOADING;
        _orgs.setValue(null);
        loginDataProvider.loadPhonebookEntries(context, this);
    }

    /**
     * Several listeners may share one org ID; adding the same listener twice makes it called twice
     * per update.
     */
    public void addListener(OrganizationLogin org, OrganizationLoginHelper.IOrganizationUpdateListener listener) {
        String orgId = org.getOrgId();
        if (!_orgListeners.containsKey(orgId)) {

            _orgListeners.put(orgId, new ArrayList<WeakReference<OrganizationLoginHelper.IOrganizationUpdateListener>>());
        }

        _orgListeners.get(orgId).add(new WeakReference<>(listener));
    }

    /**
     * Does nothing until a list exists; results arrive asynchronously through onOrgUpdated as each
     * org finishes loading its remote resources.
     */
    public void ensureOrganizationsAreLoaded(Context context) {
        if (_orgs == null || _orgs.getValue() == null)
            return;

        List<OrganizationLogin> orgsToLoad = _orgs.getValue();
        String languageTag = LocaleUtil.getDefaultLocale().getCode();
        for (OrganizationLogin org : orgsToLoad) {
            org.loadRemoteResources(context, languageTag, this);
        }
    }

    public String getAutoStartLoginOrgId() {
        return _autoStartLoginOrgId;
    }

    /**
     * Returns the URI once after setAutoStartLoginMethodUri and null after that; the stored org ID
     * is left in place.
     */
    public String getAutoStartPreloginLoginMethod() {
        if (_preloginExtensibilityAutoStartLoginMethod) {
            _preloginExtensibilityAutoStartLoginMethod = false;
            return _preloginExtensibilityAutoStartLoginMethodUri;
        }
        return null;
    }

    /**
     * Returns an empty list unless the last load succeeded. Favorites are orgs whose favorite
     * order is not -1, sorted ascending. Example: orders 2, 0 and -1 give the org with 0, then the
     * org with 2.
     */
    public List<OrganizationLogin> getFavoritedOrgs(Context context) {
        List<OrganizationLogin> sortableOrgsList = new ArrayList<>();

        if (context == null || _loadingStatus != LoadingStatus.SUCCESS || _orgs.getValue() == null)
            return sortableOrgsList;

        for (OrganizationLogin org: _orgs.getValue()) {
            if (OrganizationLoginHelper.getFavoriteOrder(context, org) != -1) {
                sortableOrgsList.add(org);
            }
        }

        // The order is looked up again for each comparison rather than cached.
        sortableOrgsList.sort(Comparator.comparingInt(org -> OrganizationLoginHelper.getFavoriteOrder(context, org)));
        return sortableOrgsList;
    }

    public String getOrgIdToWarnUponSwitching() { return _orgIdToWarnUponSwitching; }

    /**
     * Linear search returning the first org whose ID matches, or null when no list is loaded.
     */
    public OrganizationLogin getOrganization(String orgId) {
        if (_orgs == null || _orgs.getValue() == null) {
            return null;
        }

        for (OrganizationLogin org: _orgs.getValue()) {
            if (StringUtils.equalsNullSafe(org.getOrgId(), orgId)) {
                return org;
            }
        }

        return null;
    }

    public String getPreloginExtensibilityAutoStartOrgId() {
        return _preloginExtensibilityAutoStartOrgId;
    }

    public Boolean getSuppressAutoStartLogin() {
        return _suppressAutoStartLogin;
    }

    public boolean getWarnUponSwitching() {
        return _warnUponSwitching;
    }

    /**
     * Only marks the data stale; nothing reloads until the next getOrganizations call.
     */
    public void invalidateLoginModelOrgs(){
        _invalidData=true;
    }

    /**
     * Holds a single main listener; each call replaces the previous one.
     */
    private WeakReference<OrganizationLoginHelper.IOrganizationUpdateListener> _mainOrgUpdateListener;
    public void listenForOrgUpdates(OrganizationLoginHelper.IOrganizationUpdateListener _updateOrgListener) {
        this._mainOrgUpdateListener = new WeakReference<>(_updateOrgListener);
    }

    public void markAutoStartLogin() {
        _haveAttemptedAutoStartLogin = true;
    }

    /**
     * Re-posting the same list wakes observers even though the list reference is unchanged, which
     * lets changes made inside OrganizationLogin objects show.
     */
    public void notifyOrgChanged() {
        if (_orgs != null)
            _orgs.setValue(_orgs.getValue());
    }

    /**
     * Per-org listeners registered through addListener are called first, then the main listener,
     * each only if its reference has not been cleared.
     */
    @Override
    public void onOrgUpdated(OrganizationLogin org) {
        if (_orgListeners.containsKey(org.getOrgId())) {

            List<WeakReference<OrganizationLoginHelper.IOrganizationUpdateListener>> orgList = _orgListeners.get(org.getOrgId());

            // Dispatch to all listeners
            for (WeakReference<OrganizationLoginHelper.IOrganizationUpdateListener> orgListener : orgList) {
                OrganizationLoginHelper.IOrganizationUpdateListener listener = orgListener.get();
                if (listener != null) {
                    listener.onOrgUpdated(org);
                }
            }
        }

        // Dispatch to main listener, if it exists.
        if (_mainOrgUpdateListener != null) {
            OrganizationLoginHelper.IOrganizationUpdateListener listener = _mainOrgUpdateListener.get();
            if (listener != null) {
                listener.onOrgUpdated(org);
            }
        }
    }

    /**
     * Invalidation happens before the null check, so a null context still forces the next
     * getOrganizations call to reload, but skips the preference reset and notification clearing.
     */
    public void onPhonebookChanged(Context context) {
        _invalidData = true;

        if (context == null) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sharedPreferences.edit();

        IApplicationComponentAPI appAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // The stored webserver preference becomes the application's org ID only when the
        // splash screen is skipped; otherwise it is emptied.
        String value = appAPI != null && appAPI.shouldSkipSplash() ? appAPI.getOrgId(context) : "";

        editor1.putString(PREF_WEBSERVERS, value);
        editor1.apply();

        IMyChartRefComponentAPI mycAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (mycAPI != null){
            mycAPI.clearNotifications();
        }
    }

    /**
     * Sets the auto-start target, which also re-arms the static attempt flag, and adds the org to
     * the preferred webservers.
     */
    public void setAutoStartLogin(Context context, String orgId, boolean withSignup) {
        setAutoStartLoginOrgId(orgId);

        _autoStartSignUp = withSignup;
        ensureOrgIsFavorited(context, orgId);
    }

    public void setAutoStartLoginMethodUri(String orgId, String methodUri) {
        _preloginExtensibilityAutoStartOrgId = orgId;
        _preloginExtensibilityAutoStartLoginMethod = true;
        _preloginExtensibilityAutoStartLoginMethodUri = methodUri;
    }

    /**
     * Clearing the static attempt flag lets shouldAutoStartLogin fire once more for the new ID.
     */
    public void setAutoStartLoginOrgId(String orgId) {
        _autoStartLoginOrgId = orgId;
        _haveAttemptedAutoStartLogin = false;
    }

    public void setAutoStartOrgSelection(boolean enabled) {
        _shouldAutoStartOrgSelection = enabled;
    }

    public void setOrgIdToWarnUponSwitching(String orgId) {
        _orgIdToWarnUponSwitching = orgId;
    }

    public void setShouldAutoStartPreloginBiometrics(String orgId) {
        _preloginExtensibilityAutoStartOrgId = orgId;
        _preloginExtensibilityAutoStartBiometrics = true;
    }

    public void setShouldAutoStartPreloginPasscode(String orgId) {
        _preloginExtensibilityAutoStartOrgId = orgId;
        _preloginExtensibilityAutoStartPasscode = true;
    }

    public void setShouldAutoStartPreloginUsernamePassword(String orgId) {
        _preloginExtensibilityAutoStartOrgId = orgId;
        _preloginExtensibilityAutoStartUsernamePassword = true;
    }

    public void setSuppressAutoStartLogin(Boolean doSuppressAutoStartLogin) {
        _suppressAutoStartLogin = doSuppressAutoStartLogin;
    }

    public void setWarnUponSwitching(boolean doWarnUponSwitching) {
        _warnUponSwitching = doWarnUponSwitching;
    }

    /**
     * Fires at most once per setAutoStartLoginOrgId. The match ignores case, then the ID is
     * cleared and the flag set. Example: ID "ABC" and org "abc" give true; the next call gives
     * false.
     */
    public boolean shouldAutoStartLogin(OrganizationLogin org) {
        if (_haveAttemptedAutoStartLogin) {
            return false;
        }

        if (!StringUtils.isBlank(_autoStartLoginOrgId) &&
               org.getOrgId().equalsIgnoreCase(_autoStartLoginOrgId)) {

            _autoStartLoginOrgId = null;
            _haveAttemptedAutoStartLogin = true;
            return true;
        }

        return false;
    }

    public boolean shouldAutoStartOrgSelection() {
        return _shouldAutoStartOrgSelection;
    }

    public boolean shouldAutoStartPreloginBiometrics() {
        if (_preloginExtensibilityAutoStartBiometrics) {
            _preloginExtensibilityAutoStartBiometrics = false;
            return true;
        }
        return false;
    }

    public boolean shouldAutoStartPreloginPasscode() {
        if (_preloginExtensibilityAutoStartPasscode) {
            _preloginExtensibilityAutoStartPasscode = false;
            return true;
        }
        return false;
    }

    public boolean shouldAutoStartPreloginUsernamePassword() {
        if (_preloginExtensibilityAutoStartUsernamePassword) {
            _preloginExtensibilityAutoStartUsernamePassword = false;
            return true;
        }
        return false;
    }

    /**
     * Unlike shouldAutoStartLogin, the ID match is case-sensitive. Both methods clear
     * _autoStartLoginOrgId on a match, so if shouldAutoStartLogin runs first and matches, this
     * returns false for the same org.
     */
    public boolean shouldAutoStartSignUp(OrganizationLogin org) {
        if (!_autoStartSignUp) {
            return false;
        }

        if (!StringUtils.isBlank(_autoStartLoginOrgId) &&
                org.getOrgId().equals(_autoStartLoginOrgId)) {

            _autoStartLoginOrgId = null;
            _autoStartSignUp = false;
            return true;
        }

        return false;
    }

    /**
     * Returns false for null arguments, during a load, when the custom server is already listed,
     * or when the hosting app or its custom entry is missing. Without a list it creates the
     * LiveData and observes it with the fragment as both lifecycle owner and observer.
     */
    public boolean tryAddCustomServer(Context context, LoginFragment fragment) {

        if (context == null || fragment == null) {
            return false;
        }

        if (_loadingStatus == LoadingStatus.LOADING) {
            return false;
        }

        // When a list exists it is mutated in place, so the same list object is re-posted below.
        List<OrganizationLogin> _orgsList = new ArrayList<>();
        if (_orgs != null && _orgs.getValue() != null){
            _orgsList = _orgs.getValue();
        }
        else {
            _orgs = new MutableLiveData<>();
            _orgs.observe(fragment, fragment);
        }

        // Don't re-add custom server if one was already added
        for (OrganizationLogin org: _orgsList) {
            if (org.getOrgId().equals("CUSTOMSERVERORGID")){
                return false;
            }
        }

        IAuthenticationComponentHostingApplication hostingApp = IAuthenticationComponentHostingApplication.getInstance();
        if (hostingApp == null){
            return false;
        }

        // Nothing to add if the hosting app offers no custom server entry
        IAuthenticationComponentAPI.IPhonebookEntry customServerPhonebook = hostingApp.getCustomServerPhonebookEntry(context);
        if (customServerPhonebook == null) {
            return false;
        }

        String languageTag = LocaleUtil.getDefaultLocale().getCode();
        // The custom server org is appended after any phonebook orgs.
        _orgsList.add(OrganizationLogin.getInstance(context, customServerPhonebook, languageTag, this));

        SharedPreferences sharedPreferences = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
        // Example: a stored value of "ORG1" becomes "CUSTOMSERVERORGID^ORG1"; an empty value
        // becomes "CUSTOMSERVERORGID^".
        String preferredWebservers = "CUSTOMSERVERORGID^" + sharedPreferences.getString(PREF_WEBSERVERS,"");
        SharedPreferences.Editor editor1 = sharedPreferences.edit();
        editor1.putString(PREF_WEBSERVERS, preferredWebservers);
        editor1.apply();

        // Marked SUCCESS so getFavoritedOrgs works even when no phonebook load has succeeded.
        _loadingStatus = LoadingStatus.SUCCESS;
        _orgs.setValue(_orgsList);

        IMyChartRefComponentAPI mycAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (mycAPI != null){
            mycAPI.clearNotifications();
        }

        return true;
    }

    /**
     * Returns false for a null context, during a load, when no list exists, or when no custom
     * server org is listed.
     */
    public boolean tryRemoveCustomServer(Context context) {

        if (context == null) {
            return false;
        }

        if (_loadingStatus == LoadingStatus.LOADING) {
            return false;
        }

        if (_orgs == null || _orgs.getValue() == null) {
            return false;
        }

        List<OrganizationLogin> orgsList = _orgs.getValue();
        OrganizationLogin customServerOrg = null;
        // The loop does not stop early, so the last matching org is the one removed.
        for (OrganizationLogin org: orgsList) {
            if (org.getOrgId().equals("CUSTOMSERVERORGID")) {
                customServerOrg = org;
            }
        }

        if (customServerOrg == null) {
            return false;
        }

        orgsList.remove(customServerOrg);

        SharedPreferences sharedPreferences = context.getSharedPreferences("_sys", Context.MODE_PRIVATE);
        String preferredWebservers = sharedPreferences.getString(PREF_WEBSERVERS,"");
        // Every occurrence of the prefix token is removed. Example: "CUSTOMSERVERORGID^ORG1"
        // becomes "ORG1".
        preferredWebservers = preferredWebservers.replace("CUSTOMSERVERORGID^", "");
        SharedPreferences.Editor editor1 = sharedPreferences.edit();
        editor1.putString(PREF_WEBSERVERS, preferredWebservers);
        editor1.apply();

        // An empty list is reported as FAILURE, which lets tryToReloadOrganizations reload the
        // phonebook later.
        if (orgsList.size() == 0) {
            _loadingStatus = LoadingStatus.FAILURE;
        }
        else {
            _loadingStatus = LoadingStatus.SUCCESS;
        }

        _orgs.setValue(orgsList);
        IMyChartRefComponentAPI mycAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (mycAPI != null){
            mycAPI.clearNotifications();
        }

        return true;
    }

    /**
     * Retries only after a failure, and always with the default provider, whatever provider
     * getOrganizations was given before.
     */
    public void tryToReloadOrganizations(Context context) {
        if (_loadingStatus == LoadingStatus.FAILURE) {
            loadOrganizations(context, new DefaultOrganizationLoginProvider());
        }
    }

    /**
     * Delegates to the hosting application; without one it reports a null response at once, which
     * takes the FAILURE path.
     */
    private static class DefaultOrganizationLoginProvider implements IOrganizationLoginModelDataProvider {

        @Override
        public void loadPhonebookEntries(Context context, OnWebServiceCompleteListener<LoadPhonebookEntriesResponse> listener) {
            IAuthenticationComponentHostingApplication hostingApp = IAuthenticationComponentHostingApplication.getInstance();
            if (hostingApp != null) {
                hostingApp.loadPhonebookEntries(context, listener);
            }
            else {
                listener.onWebServiceComplete(null);
            }
        }
    }

    /**
     * Lets callers supply another phonebook source; an implementation must call the listener to
     * end the LOADING status, since loads stay blocked until it does.
     */
    public interface IOrganizationLoginModelDataProvider {
        void loadPhonebookEntries(Context context, OnWebServiceCompleteListener<LoadPhonebookEntriesResponse> listener);
    }
}
