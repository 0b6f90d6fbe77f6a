package epic.mychart.android.library.api.alerts;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.alerts.AlertLoader;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.enums.WPAPIErrorType;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.general.PatientAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Convenience class for managing alerts.
 */

public final class WPAPIAlerts {

    /**
     * The broadcast to send to indicate the current cached alerts count and alert item(s) should be flushed because
     * of actions within your app. For example, if the user finishes viewing the items corresponding to the
     * alert.
     * **/
    public static final String PATIENT_ALERT_INVALIDATED = "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_PATIENT_ALERT_INVALIDATED";
    /**
     * Listeners are held here while their request runs and removed once every patient has reported
     * back, so an in-flight listener stays reachable until it finishes.
     */
    private static final Set activeListeners = new HashSet(); // holds listeners of requests still in progress
    private WPAPIAlerts() {
    }

    static Set getActiveListeners() {
        return activeListeners;
    }
    /**
     * Interface for receiving callbacks from WPAPIAlerts
     */
    public interface IWPAlertsCallback {
        /**
         * Called when the app has successfully retrieved the current alerts for the requested patients.
         * @param alerts The list of alerts that were retrieved
         */
        void onAlertsReceived(List<IWPAlert> alerts);

        /**
         * Called when the app was unsuccessful in retrieving the current alerts for the requested patients
         *
         * @param patient The patient the alerts could not be retrieved for
         * @param error The error to show the user
         */
        void onAlertsFailed(IWPPatient patient, WPAPIError error);
    }

    /**
     * Retrieves the WPAPIAccessResult for alerts for a patient
     * @param patient The patient the access result is related to
     * @return The WPAPIAccessResult enum value
     */
    public static WPAPIAccessResult accessResultForAlerts(IWPPatient patient) {
        // Authentication is checked first, so an unauthenticated user gets NOT_AUTHENTICATED even
        // for a patient without alert security.
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        if (!AlertLoader.isAlertsEnabled(patient)) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }
        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Retrieves an Intent for launching the activity fork that corresponds to the provided IWPAlert
     * @param alert The IWPAlert to retrieve the activity fork for
     *
     * @return The activity fork Intent
     */
    public static Intent getActivityIntent(Context context, IWPAlert alert) {
        // Only BaseAlert instances can build an intent. Any other IWPAlert implementation gets
        // null rather than an exception.
        if (!(alert instanceof BaseAlert)) {
            return null;
        }
        BaseAlert baseAlert = (BaseAlert)alert;
        return baseAlert.getIntent(context);
    }

    /**
     * Retrieves the current alerts for a patient
     * @param context The current context
     * @param patient The patient
     * @param callback A callback that will be executed upon completion of the operation
     */
    public static void getAlertsForPatient(final Context context, final IWPPatient patient,
                                           final IWPAlertsCallback callback) {
        // Goes through the multi-patient path, so failures for this one patient arrive through
        // onAlertsFailed just as for a list.
        getAlertsForPatients(context, Collections.singletonList(patient), callback);
    }

    /**
     * Retrieves the current alerts for a list of patients
     * @param context The current context
     * @param patients A list of patients to retrieve alerts for
     * @param callback A callback that will be executed upon completion of the operation
     */
    public static void getAlertsForPatients(final Context context, List<IWPPatient> patients,
                                            final IWPAlertsCallback callback) {
        // Patients that fail the access check get onAlertsFailed straight away, on the calling
        // thread, before any request is made.
        List<IWPPatient> patientsWithAccess = new LinkedList<>();
        for (IWPPatient patient : patients) {
            WPAPIAccessResult accessResult = accessResultForAlerts(patient);
            if (accessResult == WPAPIAccessResult.ACCESS_ALLOWED) {
                patientsWithAccess.add(patient);
            } else if (accessResult == WPAPIAccessResult.MISSING_SECURITY) {
                callback.onAlertsFailed(patient,
                        new WPAPIError("Invalid security access for patient",
                                WPAPIErrorType.MISSING_SECURITY));
            } else if (accessResult == WPAPIAccessResult.NOT_AUTHENTICATED) {
                callback.onAlertsFailed(patient,
                        new WPAPIError("User not authenticated", WPAPIErrorType.NOT_AUTHENTICATED));
            } else {
                callback.onAlertsFailed(patient, new WPAPIError("Invalid access for patient",
                        WPAPIErrorType.GENERIC_FAILURE));
            }
        }

        // If no patient has access, no listener is registered and onAlertsReceived is never
        // called.
        if (patientsWithAccess.isEmpty()) {
            return;
        }

        AlertManager.AlertsListener listener = new AlertManager.AlertsListener() {

            // Set by any one success. If every patient fails, onAlertsReceived is skipped and the
            // caller only sees the failure callbacks.
            private boolean alertsUpdated = false;
            private final AtomicInteger completedCount = new AtomicInteger(0);

            @Override
            public void onAlertsUpdated(PatientAccess patientAccess, List<BaseAlert> alerts) {
                completedCount.getAndIncrement();
                alertsUpdated = true;

                notifyIfComplete();
            }

            @Override
            public void onAlertsFailed(PatientAccess patient) {
                completedCount.getAndIncrement();
                callback.onAlertsFailed(patient, new WPAPIError("Failed to retrieve alerts",
                        WPAPIErrorType.GENERIC_FAILURE));
                notifyIfComplete();
            }

            private void notifyIfComplete() {
                // Completion means exactly one callback per patient with access. With three
                // patients, the third callback triggers delivery and cleanup.
                if (completedCount.get() == patientsWithAccess.size()) {
                    // Done receiving updates
                    if (alertsUpdated) {
                        List<IWPAlert> alerts = new ArrayList<>();
                        for (IWPPatient patient : patientsWithAccess) {
                            // Alerts are read from the manager for every patient with access,
                            // including any that reported failure, and the cast assumes each
                            // IWPPatient is a PatientAccess.
                            alerts.addAll(AlertManager.getInstance().getAlerts((PatientAccess) patient));
                        }

                        callback.onAlertsReceived(alerts);
                    }

                    // Unregister the listener and remove it from the queue
                    AlertManager.getInstance().removeListener(this);
                    WPAPIAlerts.getActiveListeners().remove(this);
                }
            }
        };
        // The listener is stored before the request starts, so it is already held if callbacks
        // arrive straight away.
        activeListeners.add(listener);
        // Registration comes before requestAlerts so that no update for these patients is missed.
        AlertManager.getInstance().addListeners(listener, patientsWithAccess);
        AlertManager.getInstance().requestAlerts(context, listener);
    }

    /**
     * Retrieves the IWPPatient from a broadcast notifying that alerts have been invalidated. Returns null if the
     * Intent does not represent an alerts invalidated broadcast.
     **/
    public static IWPPatient getPatientFromInvalidateBroadcast(Intent intent) {
        return AlertManager.getPatientFromIntent(intent);
    }

}
