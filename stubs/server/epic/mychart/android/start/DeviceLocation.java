/*
 * Stand-in for the device's location service: Play services' fused location provider and location settings
 * check (com.google.android.gms.location.LocationServices and the clients it hands out), which this device,
 * having no Play services, can't run. A Robolectric shadow of LocationServices whose clients answer as the
 * phone's Play services would, from the position the device is at (at(..)): its last fix (a Task), the
 * location updates asked for (to each callback, on its looper, now and as the device moves), and the
 * settings check (met while the phone's location is on). A job test that needs the device's position
 * installs it (@Config(shadows = ...)) and puts the device somewhere.
 */
package epic.mychart.android.start;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(LocationServices.class)
public class DeviceLocation {

    /** Where the device is; null while it has no fix. */
    private static Location position;
    /** The location updates asked for: each callback with the looper it is told on. */
    private static final Map<LocationCallback, Looper> updates = new LinkedHashMap<>();

    /** The device is now at this place, with a fresh fix (10 m): the callbacks asking for updates are told. */
    public static void at(double latitude, double longitude) {
        at(latitude, longitude, Duration.ZERO);
    }

    /** The device is at this place, where its last fix was taken that long ago (it hasn't moved since). */
    public static synchronized void at(double latitude, double longitude, Duration ago) {
        position = new Location("fused");
        position.setLatitude(latitude);
        position.setLongitude(longitude);
        position.setAccuracy(10);
        position.setTime(System.currentTimeMillis() - ago.toMillis());
        updates.forEach(DeviceLocation::tell);
    }

    @Resetter
    public static synchronized void reset() {
        position = null;
        updates.clear();
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return client(FusedLocationProviderClient.class, context);
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        return client(SettingsClient.class, context);
    }

    /** A client answering the calls the app makes (others are not served). */
    private static <T> T client(Class<T> type, Context context) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (client, method, args) -> {
            synchronized (DeviceLocation.class) {
                switch (method.getName() + (args == null ? 0 : args.length)) {
                    case "getLastLocation0":
                        return Tasks.forResult(position == null ? null : new Location(position));
                    case "requestLocationUpdates3":
                        // The request's interval and priority are ignored, so callbacks hear only
                        // when at(..) moves the device, whereas Play services delivers on the
                        // requested schedule.
                        updates.put((LocationCallback) args[1], (Looper) args[2]);
                        tell((LocationCallback) args[1], (Looper) args[2]);
                        return Tasks.forResult(null);
                    case "removeLocationUpdates1":
                        updates.remove(args[0]);
                        return Tasks.forResult(null);
                    case "checkLocationSettings1":
                        // The request's content is ignored here, and a failure is always
                        // SETTINGS_CHANGE_UNAVAILABLE, whereas Play services gives a resolvable
                        // RESOLUTION_REQUIRED error when the user could turn location on.
                        return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled()
                                ? Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS, null)))
                                : Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
                    case "hashCode0":
                        return System.identityHashCode(client);
                    case "equals1":
                        return client == args[0];
                    case "toString0":
                        return "device " + type.getSimpleName();
                    // Play services clients also serve calls such as getCurrentLocation and
                    // PendingIntent updates; any of those throws here.
                    default:
                        throw new UnsupportedOperationException(method.toString());
                }
            }
        }));
    }

    /** Tells the callback the device's position on its looper, once the device has a fix. */
    private static void tell(LocationCallback callback, Looper looper) {
        if (position != null) {
            LocationResult result = LocationResult.create(Collections.singletonList(new Location(position)));
            new Handler(looper).post(() -> callback.onLocationResult(result));
        }
    }
}
