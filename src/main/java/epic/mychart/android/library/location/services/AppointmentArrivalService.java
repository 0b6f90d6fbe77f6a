/*
 * Runs as a location-type foreground service that watches for a patient arriving at an
 * appointment's location. It uses Google Play geofences, iBeacon regions through AltBeacon, or
 * both, as the appointment enables. onStartCommand decodes the appointment from an encrypted
 * intent extra and posts the foreground notification. If the last known location is already inside
 * the fence during the window, it reports arrival at once; otherwise it registers monitoring and
 * schedules an expiry timer for the latest window end. Geofence transitions and stop requests
 * return as app broadcasts to the receiver registered in onCreate, beacon entries arrive through
 * didEnterRegion, and both reach the shared arrival handler.
 */
package epic.mychart.android.library.location.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.LocationGoogleApiBridge;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.StringValidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

/**
 * Foreground service that wires up iBeacon / geofence monitoring for appointment arrival.
 */
public class AppointmentArrivalService extends Service implements MonitorNotifier {

    private static final String LOG_TAG = AppointmentArrivalService.class.getName();

    // End time of the latest arrival window being monitored.
    private long latestArrivalTime = 0L;
    /**
     * Org id of the most recently started appointment, reused to build the notification when the
     * service has to enter the foreground only to stop.
     */
    private String currentAppointmentId = "";
    /**
     * Single pending expiry task; it is replaced only when a later window end arrives, so it
     * always matches latestArrivalTime.
     */
    private TimerTask timeoutTask;
    private BeaconManager beaconManager;
    private MonitoredForArrivalAppointment pendingRegionAppointment;
    private Notification foregroundNotification;
    /**
     * Read from the Timer thread in the expiry task as well as the main thread, which is why it is
     * atomic rather than a plain boolean.
     */
    private final AtomicBoolean foregroundFlag = new AtomicBoolean(false);

    private GeofencingClient geofencingClient;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;

    /**
     * Receives the two app-level actions listed in createActionFilter; it is registered in
     * onCreate and unregistered in onDestroy, so it only lives as long as the service.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = BroadcastGlobalsKt.getBroadcastAction(intent);

            // Any other action falls through without effect.
            switch (action) {
                case "epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_STOP_MONITORING_APPOINTMENT":
                    handleStopMonitoringIntent(context, intent);
                    break;
                case "epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_GEOFENCE_TRIGGERED":
                    handleGeofenceEvent(context, intent);
                    break;
            }
        }
    };

    /**
    * Triggers the events when location/beacon monitoring should begin.
    */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The flag is cleared before the notification is (re)posted, so an early return below sees
        // the service as not yet in the foreground.
        setInForeground(false);

        if (intent == null) {
            // A restart with no intent carries no appointment, so the service only stops if no
            // earlier start scheduled an expiry.
            return stopIfNoAppointment();
        }

        String encAppointment = intent.getStringExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT");
        MonitoredForArrivalAppointment appointment = StringValidator.isEmpty(encAppointment)
                ? null
                : new MonitoredForArrivalAppointment(encAppointment);
        if (appointment == null) {
            return stopIfNoAppointment();
        }
        // The notification is built once and reused for later starts and for beacon foreground
        // scanning, so its beacon flag comes from the first appointment.
        if (foregroundNotification == null) {
            foregroundNotification = NotificationUtil.buildArrivalNotification(this, LocationUtil.isIBeaconEnabled(appointment), appointment.getOrgId());
        }
        // The same notification id is used for every startForeground call in this class, so each
        // call replaces the one visible notification.
        startForegroundCompat(18420, foregroundNotification);
        setInForeground(true);
        currentAppointmentId = appointment.getOrgId();

        boolean isGeofence = LocationUtil.isGeofenceEnabled(appointment);
        boolean isIBeacon = LocationUtil.isIBeaconEnabled(appointment);

        if (!isGeofence && !isIBeacon) {
            return stopIfNoAppointment();
        }

        if (isGeofence) {
            // Immediate arrival: if the last known location already lies inside the fence and the
            // window is open, arrival is reported and no geofence is registered.
            if (appointment.isWithinGeofence(LocationGoogleApiBridge.getInstance(this).getLastLocation()) && appointment.isInArrivalWindow()) {
                AppointmentLocationManager.getArrivalHandler().handleArrival(this, appointment);
                return stopIfNoAppointment();
            }
            addGeofence(appointment);
        }

        long endTimestampMillis = appointment.getArrivalWindowEndMillis();
        // Only a later window end replaces the timer. For example, with latestArrivalTime 1000, an
        // appointment ending at 2000 cancels the old task and schedules at 2000; a following one
        // ending at 1500 leaves the 2000 task in place.
        if (endTimestampMillis > latestArrivalTime) {
            if (timeoutTask != null) {
                timeoutTask.cancel();
            }

            timeoutTask = createExpiryTask(appointment.getOrgId());

            // A new Timer is created for each schedule, so the task runs on that timer's own
            // background thread.
            Timer timer = new Timer();
            timer.schedule(timeoutTask, new Date(endTimestampMillis));
            latestArrivalTime = endTimestampMillis;
        }

        if (isIBeacon) {
            configureBeaconManager();
            pendingRegionAppointment = appointment;

            Region region = createRegion(appointment);

            try {
                // Errors from starting region monitoring are swallowed, so a failed beacon setup
                // does not undo the geofence or timer set up above.
                beaconManager.startMonitoring(region);
            } catch (Exception e) {
                // Monitoring failures are ignored.
            }

            pendingRegionAppointment = null;
        }

        // The system may restart the service with a null intent.
        return START_STICKY;
    }

    /**
     * Stops the service only while no expiry has been scheduled (latestArrivalTime still 0); once
     * a timer exists, the timer decides when the service ends.
     */
    private int stopIfNoAppointment() {
        if (latestArrivalTime == 0L) {
            if (foregroundFlag.get()) {
                stopSelf();
            } else {
                try {
                    // When not yet in the foreground, the service posts a plain notification first
                    // and then stops, matching the order used by the expiry task.
                    startForegroundCompat(18420, NotificationUtil.buildArrivalNotification(this, false, currentAppointmentId));
                    stopSelf();
                } catch (Exception e) {
                    // Platform may throw ForegroundServiceStartNotAllowedException.
                }
            }
        }
        // Returned on every path, so a service stopped or left running here is not restarted by
        // the system.
        return START_NOT_STICKY;
    }

    /**
    * Subscribe to geofence updates from the Google Fused Location Provider
    */
    private void addGeofence(MonitoredForArrivalAppointment appointment) {
        if (geofencingClient == null) {
            geofencingClient = LocationServices.getGeofencingClient(this);
        }

        // Without location permission, neither the geofence nor the location updates are
        // requested.
        if (LocationUtil.hasLocationPermission(this)) {
            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            builder.addGeofence(appointment.buildGeofencingRequest());
            // The value 5 combines the Geofencing API's INITIAL_TRIGGER_ENTER (1) and
            // INITIAL_TRIGGER_DWELL (4), so a device already inside the fence gets an initial
            // event.
            builder.setInitialTrigger(5);
            GeofencingRequest request = builder.build();

            PendingIntent geofencePendingIntent = createGeofencePendingIntent(appointment);

            geofencingClient.addGeofences(request, geofencePendingIntent);

            try {
                // Updates use the request built in onCreate and are delivered on the calling
                // thread's looper.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            } catch (SecurityException unlikely) { // Access check done above
            }
        }
    }

    private void createLocationRequest() {
        // High-accuracy updates every 10 seconds, accepted as often as every 5 seconds.
        locationRequest =
                LocationRequest.create().setInterval(10000).setFastestInterval(5000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private TimerTask createExpiryTask(
            final String appointmentId
    ) {
        return new TimerTask() {

            @Override
            public void run() {
                // When foreground, location updates are also removed; on the other path they are
                // left to onDestroy, which removes them.
                if (foregroundFlag.get()) {
                    // In the foreground path, location updates are removed here as well; the other
                    // path leaves that to onDestroy.
                    stopSelf();
                    fusedLocationClient.removeLocationUpdates(locationCallback);
                    return;
                }

                // Posts the notification under the captured appointment id before stopping,
                // because the service is not marked as in the foreground.
                startForegroundCompat(18420, NotificationUtil.buildArrivalNotification(AppointmentArrivalService.this, false, appointmentId));
                stopSelf();
            }
        };
    }

    private IntentFilter createActionFilter() {
        ArrayList<String> actions = new ArrayList<>();

        actions.add("epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_STOP_MONITORING_APPOINTMENT");
        actions.add("epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_GEOFENCE_TRIGGERED");

        return BroadcastGlobalsKt.createIntentFilter(actions);
    }

    private Region createRegion(
            MonitoredForArrivalAppointment appointment
    ) {
        // The encrypted appointment is the region's unique id, which is how didEnterRegion
        // rebuilds the appointment from the region alone.
        String uniqueId = appointment.toEncryptedString();
        Identifier uuid = Identifier.parse(appointment.getIBeaconUuid());
        // An empty major or minor becomes a null identifier, which AltBeacon treats as matching
        // any value.
        Identifier major = StringValidator.isEmpty(appointment.getIBeaconMajor()) ? null : Identifier.parse(appointment.getIBeaconMajor());
        Identifier minor = StringValidator.isEmpty(appointment.getIBeaconMinor()) ? null : Identifier.parse(appointment.getIBeaconMinor());

        return new Region(uniqueId, uuid, major, minor);
    }

    private static String getGeofenceErrorMessage(
            Context context,
            int errorCode
    ) {
        // Codes 1000–1002 are the Geofencing API's not-available, too-many-geofences and
        // too-many-pending-intents statuses; anything else gets the generic message.
        Resources mResources = context.getResources();
        switch (errorCode) {
            case 1000:
                return mResources.getString(R.string.wp_geofence_not_available_error);
            case 1001:
                return mResources.getString(R.string.wp_geofence_too_many_fence_error);
            case 1002:
                return mResources.getString(R.string.wp_geofence_too_many_pendingintent_error);
            default:
                return mResources.getString(R.string.wp_geofence_generic_error);
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent, and
     * the extras are replaced by the newest appointment.
     */
    private PendingIntent createGeofencePendingIntent(
            MonitoredForArrivalAppointment appointment
    ) {
        Intent intent = new Intent("epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_GEOFENCE_TRIGGERED");
        // Restricting the intent to this package means only this app's receivers get the
        // transition broadcast.
        intent.setPackage(getPackageName());
        intent.putExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT", appointment.toEncryptedString());

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later, the intent must be mutable so the location service can add
            // the transition data that GeofencingEvent.fromIntent reads.
            flags |= PendingIntent.FLAG_MUTABLE;
        }

        return PendingIntent.getBroadcast(this, 0, intent, flags);
    }

    private void configureBeaconManager() {
        if (beaconManager == null) {
            beaconManager = BeaconManager.getInstanceForApplication(this);
        }

        // Clearing the notifiers and re-adding this service at the end keeps a single notifier
        // across repeated starts.
        beaconManager.removeAllMonitorNotifiers();
        BeaconParser parser = new BeaconParser().setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24");
        beaconManager.getBeaconParsers().add(parser);
        // A zero pause with a 1.1-second scan period keeps background scanning effectively
        // continuous.
        beaconManager.setBackgroundBetweenScanPeriod(0L);
        beaconManager.setBackgroundScanPeriod(1100L);

        // AltBeacon allows these scan-mode settings only while no consumer is bound, hence the
        // check.
        if (!beaconManager.isAnyConsumerBound()) {
            beaconManager.setEnableScheduledScanJobs(false);
            beaconManager.enableForegroundServiceScanning(foregroundNotification, 18420);
        }

        beaconManager.addMonitorNotifier(this);
    }

    /**
    * Handles a geofence transition broadcast and reports arrival on enter or dwell.
    */
    private void handleGeofenceEvent(
            Context context,
            Intent intent
    ) {
        if (intent == null) {
            return;
        }

        // Transitions are read from the extras the geofencing service added to the broadcast.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            String errorMessage = getGeofenceErrorMessage(this, geofencingEvent.getErrorCode());
            Log.e(LOG_TAG, errorMessage);
            return;
        }

        int transitionType = geofencingEvent.getGeofenceTransition();
        // EXIT events are ignored.
        if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER || transitionType == Geofence.GEOFENCE_TRANSITION_DWELL) {
            List<Geofence> triggeredGeofences = geofencingEvent.getTriggeringGeofences();
            if (triggeredGeofences.size() > 0) {
                // The appointment is looked up by the first triggering fence's request id, not
                // taken from the intent's encrypted extra.
                MonitoredForArrivalAppointment appointment = AppointmentArrivalMonitoringManager
                        .getMonitoredAppointment(this, triggeredGeofences.get(0).getRequestId(), true);

                AppointmentLocationManager.getArrivalHandler().handleArrival(context, appointment);
            }
        }
    }

    private void handleStopMonitoringIntent(
            Context context,
            Intent intent
    ) {
        if (intent == null) {
            return;
        }

        // An empty or missing extra ends the request without stopping anything.
        String encryptedAppointment = intent.getStringExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT");
        if (StringValidator.isEmpty(encryptedAppointment)) {
            return;
        }

        stopMonitoringAppointment(new MonitoredForArrivalAppointment(encryptedAppointment));
    }

    /**
    * Removes geofences
    */
    private void removeGeofences(
            MonitoredForArrivalAppointment appointment
    ) {
        if (geofencingClient == null) {
            geofencingClient = LocationServices.getGeofencingClient(this);
        }

        if (PermissionUtil.isPermissionGranted(this, PermissionGroup.LOCATION)) {
            List<String> id = new ArrayList<>();
            // Geofences are removed by the encrypted org id as their request id.
            id.add(appointment.getEncryptedOrgId());
            geofencingClient.removeGeofences(id);
        }
    }

    private void startForegroundCompat(int notificationId, Notification notification) {
        // Android 10 and later receive the location service type explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(notificationId, notification);
        }
    }

    private void stopMonitoringAppointment(
            MonitoredForArrivalAppointment appointment
    ) {
        // Beacon and geofence monitoring are each stopped when enabled for the appointment.
        if (LocationUtil.isIBeaconEnabled(appointment) && beaconManager != null) {
            Region region = createRegion(appointment);
            try {
                beaconManager.stopMonitoring(region);
            } catch (Exception e) {
            }
        }
        if (LocationUtil.isGeofenceEnabled(appointment)) {
            removeGeofences(appointment);
        }

        // Leaving the foreground and disabling foreground beacon scanning happen only for the
        // appointment whose window end is the one the timer tracks; latestArrivalTime is not
        // reset.
        if (appointment.getArrivalWindowEndMillis() == latestArrivalTime) {
            if (foregroundFlag.get()) {
                stopForeground(true);
            }

            if (beaconManager != null && !beaconManager.isAnyConsumerBound()) {
                beaconManager.disableForegroundServiceScanning();
            }
        }
    }

    @Override
    public void didEnterRegion(
            Region region
    ) {
        // The unique id holds the encrypted appointment set in createRegion.
        String appointmentIdentifier = region.getUniqueId();
        if (StringValidator.isEmpty(appointmentIdentifier)) {
            return;
        }

        MonitoredForArrivalAppointment appointment = new MonitoredForArrivalAppointment(appointmentIdentifier);
        AppointmentLocationManager.getArrivalHandler().handleArrival(this, appointment);
    }

    @Override
    public void didExitRegion(
            Region region
    ) {

    }

    @Override
    public void didDetermineStateForRegion(
            int state,
            Region region
    ) {

    }

    @Override
    public IBinder onBind(
            Intent intent
    ) {
        // Binding is not supported; the service works only through start commands and broadcasts.
        return null;
    }

    @Override
    public boolean onUnbind(
            Intent intent
    ) {
        return false;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public void onCreate() {
        // The client, callback and request are created here because addGeofence, the expiry task
        // and onDestroy all use them without null checks.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(
                    LocationResult locationResult
            ) {
                super.onLocationResult(locationResult);
            }
        };
        createLocationRequest();

        // Registered here so stop and geofence broadcasts can reach the service as soon as it
        // exists.
        BroadcastManager.registerReceiver(this, actionReceiver, createActionFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BroadcastManager.unregisterReceiver(this, actionReceiver);
        // Removes updates for every path, including an expiry that stopped the service without
        // removing them.
        fusedLocationClient.removeLocationUpdates(locationCallback);

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (beaconManager != null) {
            beaconManager.removeAllMonitorNotifiers();
            beaconManager = null;
        }
        foregroundNotification = null;
        pendingRegionAppointment = null;
        geofencingClient = null;
    }

    /**
     * Public so the foreground state can be set from outside; onStartCommand sets it around
     * startForeground.
     */
    public void setInForeground(boolean isForeground) {
        foregroundFlag.set(isForeground);
    }
}
