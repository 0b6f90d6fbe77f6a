package epic.mychart.android.library.alerts;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class is in charge of the managing and removing of alerts.
 */
public class AlertManager {
    /**
     * Single shared instance; all state methods are synchronized on it.
     */
    private static final AlertManager INSTANCE = new AlertManager();

    /**
     * Keyed by patient index. Weak references mean listeners are not kept alive by registration;
     * dead entries are pruned after notifying.
     */
    private final SparseArray<List<WeakReference<AlertsListener>>> listeners;
    private final SortedMap<PatientAccess, AccessAlerts> alertsByAccess;
    private final List<PatientAccess> pendingAccesses;

    private AlertManager() {
        listeners = new SparseArray<>();
        // Ordered by the patient's session index, so getAllAlerts returns patients in session
        // order. Two accesses with the same index count as the same key.
        alertsByAccess = new TreeMap<>(new Comparator<PatientAccess>() {
            @Override
            public int compare(PatientAccess lhs, PatientAccess rhs) {
                int lIndex = Session.indexOfPatient(lhs);
                int rIndex = Session.indexOfPatient(rhs);
                if (lIndex == rIndex) {
                    return 0;
                }
                else {
                    return lIndex > rIndex ? 1 : -1;
                }
            }
        });
        // FIFO of patients awaiting a fetch; the head is the fetch in progress.
        pendingAccesses = new LinkedList<>();
    }

    /**
     * A callback interface for listening to the retrieval of alerts,
     * @see #addListener(AlertsListener)
     */
    public interface AlertsListener {
        /**
         * Invoked when alerts for a patient have been fetched from the server.
         *
         * @param patient The patient that the alerts are for.
         * @param alertsList The patient's list of alerts.
         */
        void onAlertsUpdated(PatientAccess patient, List<BaseAlert> alertsList);
        /**
         * Invoked when the alerts fetch failed.
         *
         * @param patient The patient.
         */
        void onAlertsFailed(PatientAccess patient);
    }

    /**
     * Removes all dead references from the list of listeners.
     */
    private synchronized void pruneListeners() {
        // Inner loop runs backwards so remove(j) keeps indexes valid.
        for (int i = 0; i < listeners.size(); i++) {
            int key = listeners.keyAt(i);
            if (listeners.get(key) != null) {
                for (int j = listeners.get(key).size() - 1; j >= 0; j--) {
                    if (listeners.get(key).get(j).get() == null) {
                        listeners.get(key).remove(j);
                    }
                }
            }
        }
    }

    /**
     * @return The only instance of this class.
     */
    public static AlertManager getInstance() {
        return INSTANCE;
    }

    /**
     * Retrieves the patient specified in the intent's extras.
     * @param intent
     * @return The patient associated with the intent.
     */
    public static IWPPatient getPatientFromIntent(Intent intent) {
        // With no index extra the result is null; the default 0 is never used.
        if(intent.hasExtra("IMyChartNowComponentAPI#EXTRA_PATIENT_INDEX")){
            return Session.getPatientAccess(intent.getIntExtra("IMyChartNowComponentAPI#EXTRA_PATIENT_INDEX", 0));
        }
        return null;
    }

    /**
     * Finds the patients the listener is registered for.
     *
     * @param listener
     * @return The list of PatientAccess' associated with the listener.
     */
    private synchronized List<PatientAccess> findPatientsForListener(AlertsListener listener) {
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < listeners.size(); i++) {
            int key = listeners.keyAt(i);
            if (listeners.get(key) != null) {
                for (WeakReference<AlertsListener> ref : listeners.get(key)) {
                    AlertsListener eachListener = ref.get();
                    // One match per patient is enough; break avoids adding the key twice.
                    if (eachListener != null && eachListener.equals(listener)) {
                        keys.add(key);
                        break;
                    }
                }
            }
        }

        List<PatientAccess> accesses;
        if(keys.isEmpty()) {
            accesses = Collections.emptyList();
        }
        else {
            accesses = new ArrayList<>();
            for(int key : keys) {
                // The index is resolved through the session, so the result can hold null if a
                // stored index no longer maps to a patient.
                accesses.add(Session.getPatientAccess(key));
            }
        }
        return accesses;
    }

    /**
     * A simple check to see if we've loaded alerts yet or not.
     *
     * @param access
     * @return True if there are already alerts, otherwise false if there are no alerts associated with the patient or they are not loaded yet.
     */
    private synchronized boolean hasLoadedAlerts(PatientAccess access) {
        return alertsByAccess.containsKey(access) && alertsByAccess.get(access).isLoaded();
    }

    /**
     * Marks the alerts for the specified patient as 'unloaded' and refetches them from the server.
     *
     * @param context
     * @param access The patient who's alerts we want to reload.
     * @param triggerRegister True to re-register with IHomePage, otherwise false.
     */
    private synchronized void reload(final Context context, PatientAccess access, boolean triggerRegister) {
        // Only patients with cached alerts are refetched; an unknown patient just triggers the
        // optional re-register.
        if (alertsByAccess.containsKey(access)) {
            AccessAlerts.clearLoaded(alertsByAccess.get(access));
            queueFetch(context, access);
            broadcastInvalidated(context, access);
        }
        if(triggerRegister) {
            IHomePageComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if(api != null){
                api.registerHomePage(context);
            }
        }
    }

    /**
     * Fetches the next patients alerts in the queue.
     *
     * @param context
     */
    private synchronized void fetchNext(final Context context) {
        // Caller guarantees the queue is not empty.
        final PatientAccess access = pendingAccesses.get(0);
        // Patients already loaded or without alert access are skipped without a server call, and
        // listeners get onAlertsFailed. Recursion then moves on to the next queued patient.
        if (hasLoadedAlerts(access) || !AlertLoader.isAlertsEnabled(access)) {
            pendingAccesses.remove(0);
            notifyListeners(context, access, false);
            if(pendingAccesses.size() > 0) {
                fetchNext(context);
            }
        }
        else {
            // The access stays at the head until the callback arrives, so queueFetch will not
            // start a second fetch meanwhile.
            AlertLoader.fetchAlerts(context, access, new AlertLoader.AlertLoadCallback() {
                @Override
                public void onAlertsLoaded(List<BaseAlert> alertList) {
                    dispatchLoaded(AlertManager.this, context, alertList, access);
                }

                @Override
                public void onLoadFailed(IWPPatient patient, ServerResponse errorInfo) {
                    // A null list marks failure in onAlertsFetched.
                    dispatchLoaded(AlertManager.this, context, null, access);
                }
            });
        }
    }

    /**
     * Broadcast this patient's alerts have been invalidated.
     *
     * @param context
     * @param access The patient who's alerts have been invalidated.
     */
    private synchronized void broadcastInvalidated(final Context context, PatientAccess access){
        Intent patientAlertReloadIntent = new Intent("com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED");
        patientAlertReloadIntent.putExtra("IMyChartNowComponentAPI#EXTRA_PATIENT_INDEX", access.getPatientIndex());
        // Other components learn of the change through a local broadcast carrying the patient
        // index.
        BroadcastManager.sendLocalBroadcast(context, patientAlertReloadIntent);
    }

    /**
     * Notifies listeners that the alerts for the specified patient have been loaded.
     *
     * @param context
     * @param access
     * @param areAlertsLoaded Only notify the listeners of one patient when the alerts were loaded correctly.
     */
    private synchronized void notifyListeners(final Context context, PatientAccess access, boolean areAlertsLoaded) {
        if (access != null) {
            int patientId = access.getPatientIndex();
            if (listeners.get(patientId) != null) {
                for (int i = 0; i < listeners.get(patientId).size(); i++) {
                    AlertsListener listener = listeners.get(patientId).get(i).get();
                    if (listener != null) {
                        if(areAlertsLoaded) {
                            // Each listener gets a fresh copy of the combined list.
                            listener.onAlertsUpdated(access, getAlerts(access));
                        }
                        else {
                            listener.onAlertsFailed(access);
                        }
                    }
                }
            }
            // Broadcast on every notify, success or failure.
            broadcastInvalidated(context, access);
        }
        pruneListeners();
    }

    /**
     * Removes duplicate appointment alerts.
     * Removes suppressed alerts when alerts are disabled.
     * Stores alerts and notifies listeners that alerts for a patient have been loaded.
     *
     * @param context
     * @param serverAlerts List of alerts fetched from server.
     * @param access The patient.
     */
    private synchronized void onAlertsFetched(final Context context, List<BaseAlert>serverAlerts, PatientAccess access) {
        if (serverAlerts != null) {
            // Copy taken before deduplication and dismissal filtering, so the unfiltered server
            // list is also kept.
            List<BaseAlert> originalList = new ArrayList<>(serverAlerts);
            AlertHelper.removeDuplicateAppointments(serverAlerts);

            // Suppressed alerts are dropped only when the alerts feature flag is off.
            if (!AlertLoader.isAlertsFeatureEnabled()) {
                AlertHelper.removeDismissed(serverAlerts);
            }

            if (alertsByAccess.containsKey(access)) {
                final AccessAlerts alerts = alertsByAccess.get(access);
                // Replacing the lists also marks them loaded. Added alerts survive a refetch.
                AccessAlerts.setData(alerts, serverAlerts, originalList);
            } else {
                alertsByAccess.put(access, new AccessAlerts(serverAlerts, originalList));
            }
        }
        // Removed by value because the completed fetch need not be at the head after clearAll.
        pendingAccesses.remove(access);
        // A null list means failure; cached alerts, if any, stay unchanged.
        notifyListeners(context, access, serverAlerts != null);
        if(pendingAccesses.size() > 0) {
            fetchNext(context);
        }
    }

    /**
     * Adds the alert fetch for the given access to the queue.
     *
     * @param context
     * @param access The patient who's alerts are queueing to be fetched.
     */
    private synchronized void queueFetch(Context context, PatientAccess access) {
        // Measured before adding: only an idle queue starts a fetch; otherwise the running chain
        // picks this one up.
        boolean canStart = pendingAccesses.isEmpty();
        // A patient is never queued twice.
        if(!pendingAccesses.contains(access)) {
            pendingAccesses.add(access);
        }
        if(canStart) {
            fetchNext(context);
        }
    }

    /**
     * Adds an internally generated alert to the list of alerts for the specified patient.
     *
     * @param context
     * @param alert The alert to be added.
     */
    public synchronized void addAlert(Context context, BaseAlert alert) {
        PatientAccess access = Session.getPatientAccess(alert.getPatientIndex());
        if(access != null) {
            if (!alertsByAccess.containsKey(access)) {
                // A fresh holder is unloaded, so a later request still fetches server alerts.
                alertsByAccess.put(access, new AccessAlerts());
            }
            AccessAlerts.addAlert(alertsByAccess.get(access), alert);
            notifyListeners(context, access, true);
        }
    }

    /**
     * Removes the specified type of alert for the specified patient.
     *
     * @param context
     * @param access Patient who's alert type is being removed.
     * @param type The alert type being removed.
     */
    public synchronized void removeAlertsOfType(Context context, PatientAccess access, AlertType type) {
        if(alertsByAccess.containsKey(access)) {
            AccessAlerts.removeOfType(alertsByAccess.get(access), type);
            // Only alerts added locally are removed, never server ones.
            notifyListeners(context, access, true);
        }
    }

    /**
     * Returns all cached alerts.
     *
     * @return All alerts currently managed by AlertManager.
     */
    public synchronized List<BaseAlert> getAllAlerts() {
        List<BaseAlert> results = new ArrayList<>();
        for(PatientAccess access : alertsByAccess.keySet()) {
            results.addAll(alertsByAccess.get(access).getCombinedAlerts());
        }
        return results;
    }

    /**
     * Returns all cached alerts from the specified patient.
     *
     * @param access
     * @return All alerts currently managed by AlertManager for the specified patient.
     */
    public synchronized List<BaseAlert> getAlerts(PatientAccess access) {
        if (alertsByAccess.containsKey(access)) {
            // A copy, so callers cannot change the cached lists.
            return new ArrayList<>(alertsByAccess.get(access).getCombinedAlerts());
        }
        return Collections.emptyList();
    }

    /**
     * Marks all alerts for all patients as unloaded and refetches them from the server.
     *
     * @param context
     */
    public synchronized void refreshAll(Context context) {
        if (context == null) {
            return;
        }
        // reload never changes keys in the map, so iterating the key set is fine.
        for(PatientAccess access : alertsByAccess.keySet()) {
            reload(context, access, false);
        }
        // Registers once after all reloads rather than once per patient.
        IHomePageComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if(api != null){
            api.registerHomePage(context);
        }
    }

    /**
     * Marks the specified patients alerts as unloaded and refetches them form the server.
     *
     * @param context
     * @param access
     */
    public synchronized void refreshPatient(Context context, PatientAccess access) {
        reload(context, access, true);
    }

    /**
     * @return True if there are still alerts being loaded, otherwise false.
     */
    public synchronized boolean hasPendingFetches() {
        return pendingAccesses.size() > 0;
    }

    /**
     * @return True if listener corresponds to a pending fetch.
     */
    public synchronized boolean isWaitingFor(AlertsListener listener) {
        List<PatientAccess> accesses = findPatientsForListener(listener);
        for (PatientAccess access : accesses) {
            if (pendingAccesses.contains(access)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests alerts for all patients binded to the listener.
     * The listener will be notified when the patient's alerts are loaded.
     *
     * @param context
     * @param listener
     */
    public synchronized void requestAlerts(Context context, AlertsListener listener) {
        List<PatientAccess> accesses = findPatientsForListener(listener);
        for (PatientAccess access : accesses) {
            // Loaded patients are answered at once on the caller's thread; the rest are queued.
            if (alertsByAccess.containsKey(access) && alertsByAccess.get(access).isLoaded()) {
                listener.onAlertsUpdated(access, getAlerts(access));
            } else {
                queueFetch(context, access);
            }
        }
    }

    /**
     * Removes all cached alerts and their listeners.
     */
    public synchronized void clearAll() {
        // Pending fetches already started still call back; onAlertsFetched then stores for a
        // patient removed here.
        alertsByAccess.clear();
        pendingAccesses.clear();
        listeners.clear();
    }

    /**
     * Adds the supplied listener to the list of listeners to be notified when alerts for a certain patient have been loaded from the server.
     *
     * @param listener
     */
    public synchronized void addListener(AlertsListener listener) {
        addListener(listener, null);
    }

    /**
     * Adds the supplied listener to the list of listeners to be notified when alerts have been loaded from the server.
     *
     * @param listener
     * @param access
     */
    public synchronized void addListener(AlertsListener listener, PatientAccess access) {
        List<Integer> accessList;
        // A null access registers the listener for every patient in the session now; patients
        // added later are not covered.
        if (access == null) {
            accessList = new ArrayList<>();
            for (PatientAccess eachAccess : Session.getPatientAccesses()) {
                accessList.add(eachAccess.getPatientIndex());
            }
        }
        else {
            accessList = Collections.singletonList(access.getPatientIndex());
        }

        for (Integer eachAccess : accessList) {
            if (listeners.get(eachAccess) == null) {
                // Registering the same listener twice adds two references and two notifications.
                listeners.put(eachAccess, new ArrayList<WeakReference<AlertsListener>>());
            }
            listeners.get(eachAccess).add(new WeakReference<>(listener));
        }
    }

    /**
     * Adds the supplied listener to the list of listeners to be notified when alerts for a list of patients have been loaded from the server.
     * @param listener the listener to be added
     * @param patients the list of patients to listen to
     */
    public synchronized void addListeners(AlertsListener listener, List<IWPPatient> patients) {
        for (IWPPatient patient : patients) {
            // Patients not found in the session are ignored.
            int index = Session.getPatientAccesses().indexOf(patient);
            if (index >= 0) {
                addListener(listener, Session.getPatientAccesses().get(index));
            }
        }
    }

    /**
     * Removes this listener from all patients lists of listeners.
     *
     * @param listener
     */
    public synchronized void removeListener(AlertsListener listener) {
        for(int i = 0; i < listeners.size(); i++) {
            int key = listeners.keyAt(i);
            if(listeners.get(key) != null) {
                // Backwards so remove(j) keeps indexes valid.
                for(int j = listeners.get(key).size() - 1; j >= 0; j--) {
                    WeakReference<AlertsListener> listenerRef = listeners.get(key).get(j);
                    AlertsListener eachListener = listenerRef.get();
                    if(eachListener != null && eachListener.equals(listener)) {
                        listeners.get(key).remove(j);
                    }
                }
            }
        }
    }

    /**
     * A static method that receives the list of {@link BaseAlert} objects and the associated {@link epic.mychart.android.library.general.PatientAccess}
     * from the {@link AlertLoader.AlertLoadCallback}, and makes a call to the {@link AlertManager#onAlertsFetched(Context, List, PatientAccess)}.
     * @param alertManager The AlertManager instance from which the onAlertsFetched method is called.
     * @param context A Context to pass to onAlertsFetched()
     * @param alerts The list of alerts fetched from there server.
     * @param patient The patient whose alerts were just retrieved.
     */
    static void dispatchLoaded(AlertManager alertManager, Context context, List<BaseAlert> alerts, PatientAccess patient) {
        alertManager.onAlertsFetched(context, alerts, patient);
    }

    /**
     * Per-patient cache: server alerts, locally added alerts, and the unfiltered server copy.
     */
    private static class AccessAlerts {
        List<BaseAlert> serverAlerts;
        List<BaseAlert> addedAlerts;
        List<BaseAlert> originalAlerts;
        boolean loaded;

        private AccessAlerts() {
            serverAlerts = new ArrayList<>();
            addedAlerts = new ArrayList<>();
            originalAlerts = new ArrayList<>();
            // Starts unloaded until server data is set.
            loaded = false;
        }

        private AccessAlerts(List<BaseAlert> serverAlerts, List<BaseAlert> originalAlerts) {
            this();
            setLists(serverAlerts, originalAlerts);
        }

        private void appendAlert(BaseAlert alert) {
            this.addedAlerts.add(alert);
        }

        private void removeAlertsOfType(AlertType type) {
            // Backwards so remove(i) keeps indexes valid.
            for (int i = addedAlerts.size() - 1; i >= 0; i--) {
                BaseAlert alert = addedAlerts.get(i);
                if (alert.getAlertType().equals(type)) {
                    addedAlerts.remove(i);
                }
            }
        }

        private void markUnloaded() {
            this.loaded = false;
        }

        private void setLists(List<BaseAlert> serverAlerts, List<BaseAlert> originalAlerts) {
            this.serverAlerts = serverAlerts;
            this.originalAlerts = originalAlerts;
            this.loaded = true;
        }

        public List<BaseAlert> getCombinedAlerts() {
            List<BaseAlert> combined = new ArrayList<>();
            // Added alerts always come before server alerts.
            combined.addAll(addedAlerts);
            combined.addAll(this.serverAlerts);
            return combined;
        }

        public boolean isLoaded() {
            return this.loaded;
        }

        static void addAlert(AccessAlerts alerts, BaseAlert alert) {
            alerts.appendAlert(alert);
        }

        static void removeOfType(AccessAlerts alerts, AlertType type) {
            alerts.removeAlertsOfType(type);
        }

        static void clearLoaded(AccessAlerts alerts) {
            alerts.markUnloaded();
        }

        static void setData(AccessAlerts accessAlerts, List<BaseAlert> serverAlerts, List<BaseAlert> originalAlerts) {
            accessAlerts.setLists(serverAlerts, originalAlerts);
        }
    }
}
