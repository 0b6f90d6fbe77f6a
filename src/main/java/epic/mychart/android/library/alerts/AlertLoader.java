package epic.mychart.android.library.alerts;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.EncryptionUtil;

import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.VisitSummaryAlert;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.AccessStatus;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlObjectHandler;
import epic.mychart.android.library.webapp.LoginTokenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This class is in charge of the loading and creation of alerts.
 */
public final class AlertLoader {

    /**
     * Static helpers only, so instances are never created.
     */
    private AlertLoader() {
    }

    /**
     * Builds the list of alerts from the fetched server list.
     *
     * @param context
     * @return A list of alerts.
     */
    static List<BaseAlert> loadAlerts(Context context, ServerList serverList, IWPPatient patient) {
        return buildAlertList(context, serverList, patient);
    }

    /**
     * Inserts any applicable NewFeatureAlerts at the front of the current list of alerts to be displayed.
     *
     * @param alerts The current alert list
     * @param context
     */
    private static void addFeatureAlerts(List<BaseAlert> alerts, Context context) {
        BaseAlert dummyAlert = null;

        // Each feature alert goes to index 0, so FamilyAccess, added last, ends up before
        // HappyTogether.
        if (AlertHelper.isNewFeatureEnabled(IWPNewFeatureAlert.WPAPINewFeatureKey.HappyTogether)) {
            dummyAlert = AlertHelper.createNewFeatureAlert(context, IWPNewFeatureAlert.WPAPINewFeatureKey.HappyTogether);
            if (dummyAlert != null) {
                alerts.add(0, dummyAlert);
            }
        }

        if (AlertHelper.isNewFeatureEnabled(IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess)) {
            dummyAlert = AlertHelper.createNewFeatureAlert(context, IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess);
            if (dummyAlert != null) {
                alerts.add(0, dummyAlert);
            }
        }
    }

    /**
     * Inserts an alert to track Proxy Access Expiration at the front if the account is in the EXPIRING_SOON state.
     *
     * @param context
     * @param patientIndex
     * @param alerts The current list of alerts.
     */
    private static void addExpiringAccessAlert(Context context, int patientIndex, List<BaseAlert> alerts) {
        PatientAccess access = Session.getPatientAccess(patientIndex);
        // Guards null status before comparing; the alert goes to the front.
        if (access != null && access.getAccessStatus() != null && access.getAccessStatus().equals(AccessStatus.EXPIRING_SOON)) {
            alerts.add(0, AlertHelper.createAccessExpiringAlert(patientIndex, access.getDisplayName(context)));
        }

    }

    /**
     * Returns the dummy alerts of the server list with the given patient index assigned.
     *
     * @param serverList The list of dummy alerts.
     * @param patientIndex The patientIndex of the patient we're getting the list of alerts for.
     *
     * @return A list of DummyAlert objects.
     */
    private static List<DummyAlert> getAlertsFor(ServerList serverList, int patientIndex) {
        // The server list's own dummies are modified in place.
        ArrayList<DummyAlert> temp = serverList.getList();
        assignPatientIndex(patientIndex, temp);
        return temp;
    }

    /**
     * Removes all alerts that are flagged as actionable.
     *
     * @param alerts List of alerts.
     */
    private static void removeHiddenAlerts(List<BaseAlert> alerts) {
        // Backwards so remove(i) keeps indexes valid.
        for (int i = alerts.size() - 1; i >= 0; i--) {
            BaseAlert alert = alerts.get(i);
            if (alert.isActionable()) {
                alerts.remove(i);
            }
        }
    }

    /**
     * Determines whether alerts are available for the given patient.
     * @return True if alert functionality is enabled.
     */
    public static boolean isAlertsEnabled(IWPPatient patient) {
        return Session.matchesPatient("ALERTS", patient);
    }

    /**
     * Used in order to determine whether the alert feature is enabled.
     *
     * @return True if alert functionality is enabled.
     */
    public static boolean isAlertsFeatureEnabled() {
        return Session.hasFeatures2016(AuthenticateResponse.Available2016Features.ALERTS);
    }

    /**
     * Will fetch the alerts list from the server if it exists.
     *
     * @param context
     * @param patient
     * @param callback
     */
    public static void fetchAlerts(final Context context, final IWPPatient patient, final AlertLoadCallback callback) {
        CustomAsyncTask handler = new CustomAsyncTask(new XmlObjectHandler() {
            @Override
            public void writeObject(Object object) {
                handleServerList((ServerList)object);
            }

            public void handleServerList(ServerList alertList) {
                callback.onAlertsLoaded(loadAlerts(context, alertList, patient));
            }

            @Override
            public void onFailure(ServerResponse errorInfo) {
                // Secure failures and a null callback get no callback, so the queue waits at this
                // patient.
                if (callback != null && !errorInfo.isSecure()) {
                    callback.onLoadFailed(patient, errorInfo);
                }
            }
        });

        // Without the feature flag the request uses the default namespace.
        if(isAlertsFeatureEnabled()) {
            handler.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
        }
        handler.setSkipIfNoSession(true);
        handler.getList("alerts", null, DummyAlert.class, "Alert", Session.indexOfPatient(patient), true);
    }

    /**
     * Creates a list of alerts.
     *
     * @param serverList
     * @param patient
     *
     * @return An array of alerts.
     */
    private static List<BaseAlert> buildAlertList(Context context, ServerList serverList, IWPPatient patient) {
        List<BaseAlert> alertList;
        // A null server list yields only the locally added alerts.
        alertList = AlertHelper.createAlertsFromDummies(context, serverList == null ? new ArrayList<DummyAlert>() : getAlertsFor(serverList, Session.indexOfPatient(patient)));

        if(!isAlertsFeatureEnabled()){
            removeHiddenAlerts(alertList);
        }

        if (!Session.hasFeatures2018(AuthenticateResponse.Available2018Features.RECENT_ENCOUNTER_ALERT)) {
            alertList = filterViewedEncounters(alertList, patient);
        }

        // Added after filtering, so it is never removed as hidden or viewed.
        addExpiringAccessAlert(context, Session.indexOfPatient(patient), alertList);

        // Remove any new Community Connection alerts if this feature is disabled
        if (!LoginTokenHelper.isMobileOptimizedWebAvailable()) {
            removeCommunityConnections(alertList);
        }

        //HappyTogether and other similar 'new feature' alerts are not tied to any specific patient (they are created at the Session level)
        //so only add them if we are currently processing the first patient (default patient) in the list of patients
        if (Session.indexOfPatient(patient) == 0) {
            addFeatureAlerts(alertList, context);
        }

        return alertList;
    }

    /**
     * Remove new community alerts from the list.
     * @param alertList The list of alerts.
     */
    private static void removeCommunityConnections(List<BaseAlert> alertList) {
        for (int i = alertList.size() - 1; i >= 0; i--) {
            BaseAlert alert = alertList.get(i);
            if (alert.getAlertType() == AlertType.NEW_COMMUNITY_CONNECTION) {
                alertList.remove(i);
            }
        }
    }

    /**
     * Filters out any viewed encounter alerts and updates the cache of viewed encounter visits
     *
     * @param alerts  The full list of alerts
     * @param patient The current patient
     * @return The filtered list of alerts without any viewed encounter alerts
     */
    private static List<BaseAlert> filterViewedEncounters(List<BaseAlert> alerts, IWPPatient patient) {
        // Key is derived from server, account and patient, so each patient's viewed set is stored
        // separately.
        final String PREF_KEY = EncryptionUtil.encryptWithKey(Session.getServer().getOrgId() + "-" + Session.getUserAccountId()
                + "-" + patient.getAccountId() + "-AVS_Alert_Viewed", EncryptionUtil.keyMaterial);
        Set<String> viewedVisits = AppPreferences.getStringSet(PREF_KEY);

        // With nothing viewed, the list is returned as is and the stored set is left alone.
        if (viewedVisits.isEmpty()) {
            // Don't need to filter anything
            return alerts;
        }

        Set<String> stillViewedVisits = new HashSet<>();
        List<BaseAlert> filteredList = new LinkedList<>();

        for (BaseAlert alert : alerts) {
            if (alert.getAlertType() == AlertType.RECENT_ENCOUNTER) {
                // A RECENT_ENCOUNTER alert is assumed to be a VisitSummaryAlert; any other type
                // here throws.
                VisitSummaryAlert encounterAlert = (VisitSummaryAlert) alert;
                String visitDAT = encounterAlert.getVisitDAT();

                if (!viewedVisits.contains(visitDAT)) {
                    filteredList.add(alert);
                } else {
                    // Keep track of which visits are still being shown via the alert
                    //   vs. which have been removed (server no longer supplies the alerts)
                    stillViewedVisits.add(visitDAT);
                }
            } else {
                // Not a recent encounter alert, just add it to the filtered list
                filteredList.add(alert);
            }
        }

        // Update preferences with the viewed encounters that are still showing via the alert
        AppPreferences.putStringSet2(PREF_KEY, stillViewedVisits);
        // Returns a new list, unlike the in-place filters above.
        return filteredList;
    }

    /**
     * Assigns a patientId to the given alerts.
     *
     * @param patientIndex
     * @param alerts
     */
    private static void assignPatientIndex(int patientIndex, Iterable<DummyAlert> alerts) {
        for (DummyAlert alert : alerts) {
            alert.setPatientIndex(patientIndex);
        }
    }

    /**
     * Callback interface for when an {@link epic.mychart.android.library.alerts.AlertLoader} fetch completes.
     */
    public interface AlertLoadCallback {
        /**
         * Invoked when the alert's have been successfully fetched from the server.
         *
         * @param alerts List of alerts.
         */
        void onAlertsLoaded(List<BaseAlert> alerts);
        /**
         * Invoked when the alerts fetch fails.
         *
         * @param patient The patient whose alerts were requested.
         * @param serverResponse A wrapper containing information about the failure.
         */
        void onLoadFailed(IWPPatient patient, ServerResponse serverResponse);
    }
}
