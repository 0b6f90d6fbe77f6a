package epic.mychart.android.library.location.interfaces;

import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;

/**
 * Callbacks used to pass location data back up to the host class.
 */

public interface GoogleLocationCallbacks {
    /**
     * Each method forwards one event from the location client up to the host class.
     */
    public void onConnected();

    public void onConnectionSuspended();

    public void onConnectionFailed(ResolvableApiException cause);

    public void onLocationChanged(Location location);
}
