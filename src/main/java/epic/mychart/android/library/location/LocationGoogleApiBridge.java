/*
 * Obtains one device location from the fused location provider and reports it to a single
 * GoogleLocationCallbacks listener. startTracking registers the bridge as a lifecycle observer and
 * first checks location settings; that result chooses a listener callback and, on success, starts
 * the location request. refreshLocation skips the settings check. The location comes from the
 * cache when under ten minutes old; otherwise from the provider's last known fix; and when that is
 * null, from a one-shot update request that applyLocation cancels on its first result.
 */
package epic.mychart.android.library.location;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.Task;

import epic.mychart.android.library.location.interfaces.GoogleLocationCallbacks;
import epic.mychart.android.library.utilities.PermissionUtil;

/**
 * Contains helper functionality for using the google api services location service.
 */
public class LocationGoogleApiBridge implements DefaultLifecycleObserver {
    /**
     * Lazily created by getInstance; the public constructor can still make separate instances,
     * each with its own cache.
     */
    private static LocationGoogleApiBridge instance;

    private final Context context;
    /**
     * At most one listener; each registration replaces the previous one.
     */
    private GoogleLocationCallbacks listener;
    private Location lastLocation;
    private FusedLocationProviderClient locationClient;

    public LocationGoogleApiBridge(@NonNull Context context) {
        this.context = context;
        if(locationClient == null)
            locationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Cancels the update request first, so each request delivers at most one result here. It then
     * reports the cached fix, which stays the previous one when the new fix is judged worse.
     */
    private void applyLocation(Location location) {
        if(locationClient != null)
            locationClient.removeLocationUpdates(locationCallback);

        if(isBetterLocation(location)) {
            lastLocation = location;
        }

        if (listener != null) {
            listener.onLocationChanged(lastLocation);
        }
    }

    /**
     * Has the settings client check two requests, each with its own priority: one at a 10 s
     * interval (5 s fastest) and one at an hour (1 min fastest).
     */
    private LocationSettingsRequest buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

        LocationRequest goodAccuracyLR = LocationRequest.create().setPriority(100).setInterval(10000).setFastestInterval(5000);
        LocationRequest lowAccuracyLR = LocationRequest.create().setPriority(102).setInterval(3600000).setFastestInterval(60000);

        builder.addLocationRequest(goodAccuracyLR).addLocationRequest(lowAccuracyLR);

        return builder.build();
    }

    /**
     * @return the singleton instance.
     */
    public static synchronized LocationGoogleApiBridge getInstance(@NonNull Context context) {
        if(instance == null) {
            // Holds the application context, so the long-lived instance keeps no Activity alive.
            instance = new LocationGoogleApiBridge(context.getApplicationContext());
        }
        return instance;
    }

    /**
     Whether the given location should replace the cached one, based on its age and accuracy.
     */
    private boolean isBetterLocation(Location location) {
        // Two minutes in milliseconds (120000); fixes further apart than this are judged by age
        // alone.
        final int THRESHOLD = 2 * 60 * 1000;
        final int MinimumMaxAccuracy = 200;

        if (lastLocation == null) {
            return true;
        }

        long timeDifference = location.getTime() - lastLocation.getTime();
        boolean isSignificantlyNewer = timeDifference > THRESHOLD;
        boolean isSignificantlyOlder = timeDifference < -THRESHOLD;
        boolean isNewer = timeDifference > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // The difference is truncated to int, so accuracies less than a metre apart count as
        // equal. Example: a cached fix at 20 m and a new fix 30 s newer at 150 m give 130, which
        // is less accurate but within 200, so the new fix wins. At 250 m the difference is 230,
        // and the new fix loses. A fix 3 min older loses whatever its accuracy.
        int accuracyDifference = (int) (location.getAccuracy() - lastLocation.getAccuracy());
        boolean isLessAccurate = accuracyDifference > 0;
        boolean isMoreAccurate = accuracyDifference < 0;
        boolean isSignificantlyLessAccurate = accuracyDifference > MinimumMaxAccuracy;

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate) {
            return true;
        }

        return false;
    }

    /**
     * Null counts as stale. Otherwise a fix is stale when its time is more than ten minutes
     * (600000 ms) behind the device clock, so a fix stamped in the future is never stale.
     */
    private boolean isStale(Location location) {
        if (location == null) {
            return true;
        }

        final long ONE_MINUTE_MS = 1 * 60 * 1000;
        long timeDiff = System.currentTimeMillis() - location.getTime();

        return timeDiff > (10 * ONE_MINUTE_MS);
    }

    /**
     * Unlike applyLocation, this skips the isBetterLocation comparison and notifies no one.
     */
    private void cacheLocation(Location location) {
        if(location != null) {
            lastLocation = location;
        }
    }

    /**
     * With no last known location, requests updates on the main looper. locationCallback then
     * feeds the first result to applyLocation, which removes the request.
     */
    private void onLastLocationResult(Location location) {
        if (location == null) {
            LocationRequest mLocationRequest = LocationRequest.create().setPriority(100).setInterval(10000).setFastestInterval(5000);
            locationClient.requestLocationUpdates(mLocationRequest, locationCallback, context.getMainLooper());
        }
        else {
            applyLocation(location);
        }
    }

    /**
     * The error itself is dropped; the listener just receives a null location.
     */
    private void onLocationError(Exception e) {
        if (listener != null) {
            listener.onLocationChanged(null);
        }
    }

    /**
     * getResult rethrows the task's ApiException. Success calls onConnectionSuspended and then
     * starts location updates. Status 6 passes the resolvable exception to onConnectionFailed. Any
     * other status calls onConnected without requesting a location.
     */
    private void onSettingsResult(Task<?> task) {
        try {
            task.getResult(ApiException.class);

            if (listener != null) {
                listener.onConnectionSuspended();
            }

            startLocationUpdates(); //Directly call the start location method.

        } catch (ApiException exception) {
            switch (exception.getStatusCode()) {
                case 6: // resolution required
                    if (listener != null) {
                        listener.onConnectionFailed((ResolvableApiException)exception);
                    }
                    break;
                default:
                    if (listener != null) {
                        listener.onConnected();
                    }
                    break;
            }
        }
    }

    private void startLocationUpdates() {
        // Without a client or location permission nothing happens, and the listener is not called.
        if (locationClient != null && PermissionUtil.hasPermission(context, PermissionGroup.LOCATION)) {

            // A fresh cached fix is reported without contacting the provider.
            if (!isStale(lastLocation)) {
                if (listener != null) {
                    listener.onLocationChanged(lastLocation);
                }
                return;
            }

            locationClient.getLastLocation().addOnSuccessListener(this::onLastLocationResult).addOnFailureListener(this::onLocationError);
        }
    }

    //region checkLocationSettings
    private void checkLocationSettings() {

        LocationServices.getSettingsClient(context).checkLocationSettings(buildLocationSettingsRequest()).addOnCompleteListener(this::onSettingsResult);
    }
    //endregion

    //region LocationCallback
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            applyLocation(location);
        }
    };
    //endregion

    public Location getLastLocation() {
        // Returns immediately. When the cache is empty, the asynchronous fetch only fills it for
        // later calls, so this call returns null.
        if(lastLocation == null && PermissionUtil.isPermissionAllowed(context, PermissionGroup.LOCATION)) {
            locationClient.getLastLocation().addOnSuccessListener(this::cacheLocation);
        }
        return lastLocation;
    }

    /**
     * Only the listener is dropped. The bridge and its cached location survive, and an update
     * request already running still updates the cache.
     */
    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        owner.getLifecycle().removeObserver(this);
        this.listener = null;
    }

    /**
     * Replaces any earlier listener and starts from the settings check, so results arrive
     * asynchronously through the listener.
     */
    public void startTracking(@NonNull LifecycleOwner owner, GoogleLocationCallbacks callbacks) {
        owner.getLifecycle().addObserver(this);
        this.listener = callbacks;
        checkLocationSettings();
    }

    public void refreshLocation(@NonNull LifecycleOwner owner) {
        refreshLocationWithListener(owner, null);
    }

    /**
     * Null callbacks keep the current listener and skip observer registration; the settings check
     * is not repeated.
     */
    public void refreshLocationWithListener(@NonNull LifecycleOwner owner, GoogleLocationCallbacks callbacks) {
        if(callbacks != null) {
            owner.getLifecycle().addObserver(this);
            this.listener = callbacks;
        }
        startLocationUpdates();
    }

}
