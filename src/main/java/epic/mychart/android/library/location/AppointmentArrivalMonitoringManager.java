package epic.mychart.android.library.location;

import android.app.AlarmManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AccessResult;
import epic.mychart.android.library.location.models.AppointmentArrivalEventTracker;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.location.services.AppointmentArrivalService;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Appointment arrival monitoring utility functions
 */
public class AppointmentArrivalMonitoringManager extends BroadcastReceiver {
    /**
     * Cancel a previous alarm to trigger arrival actions for an appointment
     * @param context The context to work in.
     * @param appt The appointment that will be monitored
     */
    private static void cancelAlarm(Context context, MonitoredForArrivalAppointment appt) {
        // Cancelling matches on request code and intent filter, so this must build the same
        // PendingIntent the alarm was set with.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createArrivalPendingIntent(context, appt));
    }

    /**
     * Cancel the pending snooze alarm
     * @param context The context to work in.
     */
    public static void cancelAllAlarms(Context context) {
        // Every snooze alarm shares one request code, so a PendingIntent without an appointment
        // still matches and cancels it.
        PendingIntent pi = createSnoozePendingIntent(context, null);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
    }

    /**
     * @param context Context to work in
     * @param appt The appointment that will be monitored
     *
     * @return An intent to call into this receiver when an alarm triggers
     */
    private static PendingIntent createArrivalPendingIntent(Context context, MonitoredForArrivalAppointment appt) {
        Intent intent = new Intent(context, AppointmentArrivalMonitoringManager.class);
        intent.putExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT", appt.toEncryptedString());

        // Request code derived from the appointment CSN
        int requestCode = (int)Long.parseLong(appt.getCsn()) % Integer.MAX_VALUE;

        // FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with the same request code, so
        // only the latest extras for an appointment survive.
        return PendingIntent.getBroadcast(context,
                requestCode,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Get a list of all appointments currently being monitored for arrival
     * @param context Context to work in
     *
     * @return  A list of monitored appointments
     */
    public static List getActiveAppointments(Context context) {
        // Null entries are skipped. Only appointments waiting on an alarm or inside their arrival
        // window count as active.
        List<MonitoredForArrivalAppointment> all = AppointmentArrivalStore.getInstance().getAppointments(context);
        List<MonitoredForArrivalAppointment> active = new ArrayList<>();
        for (MonitoredForArrivalAppointment appointment : all) {
            if (appointment == null) {
                continue;
            }

            // If we're waiting for our time window to open, we're not "listening" yet.
            MonitoredForArrivalAppointment.MonitoringPhase monitoringPhase = appointment.getMonitoringPhase();
            if (monitoringPhase == MonitoredForArrivalAppointment.MonitoringPhase.ALARM_MANAGER ||
                monitoringPhase == MonitoredForArrivalAppointment.MonitoringPhase.ARRIVAL_WINDOW) {
                active.add(appointment);
            }
        }
        return active;
    }

    public static String getOrganizationIdentifier() {
        String orgId = null;

        // The currently selected org is what we can use for now.
        if (ContextProvider.getInstance().getOrganizationContext() != null
                && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
            orgId = ContextProvider.getInstance().getOrganizationContext().getOrganization().getIdentifier();
        }

        if (!TextUtils2.isEmpty(orgId)) {
            // Only the part before the dash is kept, so stored appointments are keyed by that
            // prefix.
            orgId = StringUtils.getBeforeDash(orgId);
        }

        return orgId;
    }

    /**
     * @param context Context to work in
     * @return The current appointment eligible for monitoring
     */
    public static @Nullable MonitoredForArrivalAppointment getCurrentAppointment(@NonNull Context context) {
        String orgId = getOrganizationIdentifier();

        // With no selected organization there is no key to look up, so null is returned.
        if (!TextUtils2.isEmpty(orgId)) {
            return getMonitoredAppointment(context, orgId, false);
        }

        return null;
    }

    /**
     * Get appointment monitored by id
     * @param context Context to work in
     * @param id ID for the org used to check for
     * @return The monitored appointment, or null if it is not in an active phase
     */
    public static @Nullable MonitoredForArrivalAppointment getMonitoredAppointment(@NonNull Context context, @NonNull String id, boolean includeFinished) {
        // The store lookup may return a finished appointment when includeFinished is true, but the
        // phase check below still filters it out.
        MonitoredForArrivalAppointment appointment = AppointmentArrivalStore.getInstance().getAppointment(context, id, includeFinished);

        if (appointment == null) {
            return null;
        }

        // Don't return the appointment if we've finished our work.
        // Do return the appointment if our monitoring service is in the time window so it
        // shows we're still actively doing things.
        MonitoredForArrivalAppointment.MonitoringPhase monitoringPhase = appointment.getMonitoringPhase();
        if (monitoringPhase == MonitoredForArrivalAppointment.MonitoringPhase.ALARM_MANAGER ||
            monitoringPhase == MonitoredForArrivalAppointment.MonitoringPhase.ARRIVAL_WINDOW) {
            return appointment;
        }

        return null;
    }

    /**
     * @param context Context to work in
     * @param appt The appointment that will be monitored
     *
     * @return An intent to call into this receiver when an alarm triggers
     */
    private static PendingIntent createSnoozePendingIntent(Context context, MonitoredForArrivalAppointment appt) {
        Intent intent = new Intent(context, AppointmentArrivalMonitoringManager.class);
        if (appt != null) {
            intent.putExtra(
                    "AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT",
                    appt.toEncryptedString());
        }
        intent.putExtra("apptsnooze", true);

        // Fixed request code shared by all snooze alarms
        final int requestCode = 766693;

        return PendingIntent.getBroadcast(context, requestCode,
                intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Common logic used to start up the arrival window service
     * @param context Context to work in
     */
    private static void handleArrivalWindow(Context context, MonitoredForArrivalAppointment appt) {
        String encryptedAppt = appt.toEncryptedString();
        // An empty encrypted string cannot be rebuilt into an appointment, so nothing is started.
        if (!TextUtils2.isEmpty(encryptedAppt)) {
            startArrivalService(context, encryptedAppt);
        }
    }

    /**
     * Reschedule monitoring for all stored appointments
     * @param cxt Context to work in
     */
    public static void restoreMonitoring(@NonNull Context cxt) {
        // Draining empties the store, so each appointment still in an active phase is saved back
        // before rescheduling; others are dropped.
        List<MonitoredForArrivalAppointment> items = AppointmentArrivalStore.getInstance().drainAppointments(cxt);
        for (MonitoredForArrivalAppointment appt : items) {
            MonitoredForArrivalAppointment.MonitoringPhase phase = appt.getMonitoringPhase();

            if (phase == MonitoredForArrivalAppointment.MonitoringPhase.ALARM_MANAGER) {
                // Write it back to storage, then schedule the alarm.
                AppointmentArrivalStore.getInstance().saveAppointment(cxt, appt);
                scheduleExactAlarm(cxt, appt);
            } else if (phase == MonitoredForArrivalAppointment.MonitoringPhase.ARRIVAL_WINDOW) {
                // Write it back to storage, then start actively monitoring.
                AppointmentArrivalStore.getInstance().saveAppointment(cxt, appt);
                handleArrivalWindow(cxt, appt);
            }
        }
    }

    /**
     * Broadcasts a request for the arrival service to stop monitoring the appointment.
     *
     * @param context Context to work in
     * @param appointment Appointment to add into intent
     */
    private static void broadcastStopMonitoring(@NonNull Context context, @NonNull MonitoredForArrivalAppointment appointment) {
        Intent stopServiceIntent = new Intent("epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_STOP_MONITORING_APPOINTMENT");
        stopServiceIntent.putExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT", appointment.toEncryptedString());
        BroadcastManager.sendBroadcast(context, stopServiceIntent);
    }

    private static void scheduleExactAlarm(@NonNull Context cxt, @NonNull MonitoredForArrivalAppointment appt) {
        final long triggerAtMillis = appt.getArrivalWindowStartMillis();
        AlarmManager alarmManager = (AlarmManager)cxt.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = createArrivalPendingIntent(cxt, appt);

        // RTC_WAKEUP with setExact fires at the wall-clock alarm time even if the device is
        // asleep.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
    }

    public static void snoozeAppointment(Context context, MonitoredForArrivalAppointment appt) {
        if (appt == null) {
            return;
        }

        // Snooze fires two minutes from now: 1000 * 60 * 2 = 120000 ms.
        final long snoozeTimeMillis = System.currentTimeMillis() + 1000 * 60 * 2;

        // No snooze is set when the window closes before the two minutes pass; the appointment is
        // left unsnoozed.
        if (appt.getArrivalWindowEndMillis() < snoozeTimeMillis) {
            // The snooze would end after the arrival window closes.
            return;
        }

        // The snoozed flag is set before encryption into the PendingIntent so the alarm carries
        // it.
        appt.setSnoozed(true);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = createSnoozePendingIntent(context, appt);

        alarmManager.setExact(AlarmManager.RTC_WAKEUP, snoozeTimeMillis, pi);
    }

    /**
     * Save the appointment, track the visit and continue monitoring based on its phase
     * @param context Context to work in
     * @param appt Appointment arriving for
     */
    public static void recordArrival(Context context, MonitoredForArrivalAppointment appt
    ) {
        // The phase is read before saving so the follow-up action matches the state that was
        // stored.
        MonitoredForArrivalAppointment.MonitoringPhase currentPhase = appt.getMonitoringPhase();

        AppointmentArrivalStore.getInstance().saveAppointment(context, appt);

        /*
         * Track that a visit has been completed
         */
        AppointmentArrivalEventTracker.Companion.recordArrivalEvent(context, AppointmentArrivalEventTracker.ArrivalEventType.VISIT_TRACKED, appt.getCsn(), appt.getPatientIndex(), appt.getSelfArrivalMechanism());

        if (currentPhase == MonitoredForArrivalAppointment.MonitoringPhase.ALARM_MANAGER) {
            // Schedule the alarm.
            scheduleExactAlarm(context, appt);
        } else if (currentPhase == MonitoredForArrivalAppointment.MonitoringPhase.ARRIVAL_WINDOW) {
            // Start actively monitoring.
            handleArrivalWindow(context, appt);
        }
    }

    /**
     * Start up the arrival window service
     * @param context Context to work in
     * @param encryptedAppt String containing encrypted appointment
     */
    private static void startArrivalService(Context context, String encryptedAppt) {
        if (!TextUtils2.isEmpty(encryptedAppt)) {
            MonitoredForArrivalAppointment appt = new MonitoredForArrivalAppointment(encryptedAppt);

            // Uses the window end decoded from the encrypted string, so a stale alarm after the
            // window closes starts nothing.
            boolean isPastSnooze = appt.getArrivalWindowEndMillis() < System.currentTimeMillis();

            if (isPastSnooze) {
                // Arrival window already ended, no reason to start up service
                return;
            }

            Intent serviceIntent = new Intent(context, AppointmentArrivalService.class);
            serviceIntent.putExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT", encryptedAppt);

            // From Android 12 (API 31), background starts of foreground services can throw; the
            // user is notified instead of crashing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // android 12+ guards background services and has a
                // guard clause
                try {
                    context.startForegroundService(serviceIntent);
                } catch (ForegroundServiceStartNotAllowedException e) {
                    NotificationUtil.postNotification(
                            context,
                            NotificationUtil.getNotificationChannelId(context),
                            context.getString(R.string.wp_appointment_arrival_service_error, MyChartManager.getApplicationName(context)),
                            appt.getOrgId()
                    );
                }
            } else {
                context.startForegroundService(serviceIntent);
            }
        }
    }

    public static void stopAllMonitoring(Context context) {
        // Draining empties storage first; stopMonitoring then cancels each appointment's alarm and
        // tells the running service to stop.
        List<MonitoredForArrivalAppointment> appts = AppointmentArrivalStore.getInstance().drainAppointments(context);

        for (MonitoredForArrivalAppointment appt : appts) {
            if (appt == null)
                continue;

            stopMonitoring(context, appt);
        }

        // Snooze alarms are tied to one shared request code, not per appointment, so they are
        // cancelled once here.
        cancelAllAlarms(context);
    }

    /**
     * Stop monitoring appointment
     * @param context Context to work in
     * @param messagedAppt Appointment that will be stopped upon monitoring
     */
    public static void stopMonitoring(@NonNull Context context, @NonNull MonitoredForArrivalAppointment messagedAppt) {
        // Removing from storage first keeps restoreMonitoring from rescheduling this appointment.
        AppointmentArrivalStore.getInstance().removeAppointment(context, messagedAppt);

        // Clean up!
        cancelAlarm(context, messagedAppt);
        broadcastStopMonitoring(context, messagedAppt);
    }

    /**
     * Refresh all monitored appointments
     * @param context Context to work in
     */
    public static void refreshAllMonitoring(@NonNull Context context) {
        AppointmentArrivalMonitoringManager.refreshMonitoring(context, null);
    }

    /**
     * Refresh monitored appointment by the csn
     * @param context Context to work in
     */
    public static void refreshMonitoring(@NonNull Context context, @Nullable String csn) {
        String orgId = AppointmentArrivalMonitoringManager.getOrganizationIdentifier();
        if (!TextUtils2.isEmpty(orgId)) {
            stopMatchingMonitoring(context, orgId, csn);
        }

        // Always cancel the snooze alarm
        cancelAllAlarms(context);
    }

    private static void stopMatchingMonitoring(Context context, String orgId, String csn) {
        MonitoredForArrivalAppointment messagedAppt = AppointmentArrivalStore.getInstance().getAppointment(context, orgId, false);

        // A blank csn matches any stored appointment. With no stored appointment or a different
        // csn, all monitoring is stopped.
        if (messagedAppt != null && (StringUtils.isBlank(csn) || messagedAppt.getCsn().equals(csn))) {
            // Same appointment!
            stopMonitoring(context, messagedAppt);
        } else {
            // Otherwise stop everything
            stopAllMonitoring(context);
        }
    }

    public static void handlePermissionResult(Context context, @NonNull AccessResult result) {
        // Acts only while the feature is on, so repeated missing-permission results do not toast
        // again.
        if (result == AccessResult.MISSING_APP_PERMISSION && LocationUtil.isAppointmentArrivalEnabled()) {
            // Location permissions were revoked in app, turn off monitoring
            LocationUtil.setAppointmentArrivalEnabled(false);
            AppointmentArrivalMonitoringManager.stopAllMonitoring(context);

            // Notify app to update
            BroadcastManager.sendActionBroadcast(context, "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_SETTINGS_CHANGED");

            // Notify the user of the settings change
            Toast.makeText(context, R.string.wp_appointment_arrival_disabled_notification_missing_permissions, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without the encrypted appointment extra are ignored.
        String encryptedAppt = intent.getStringExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT");
        if (!TextUtils2.isEmpty(encryptedAppt)) {
            boolean snoozed = intent.getBooleanExtra("apptsnooze", false);
            // A snooze alarm goes straight to arrival handling; an arrival alarm starts the
            // monitoring service.
            if (snoozed) {
                AppointmentLocationManager.handleArrivedAppointment(context, new MonitoredForArrivalAppointment(encryptedAppt));
            } else {
                startArrivalService(context, encryptedAppt);
            }
        }
    }
}
