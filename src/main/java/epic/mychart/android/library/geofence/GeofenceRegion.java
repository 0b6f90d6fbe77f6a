package epic.mychart.android.library.geofence;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geofence data that defines where geofence regions are
 **/

public class GeofenceRegion {

    protected LatLng center;
    protected float radius;
    protected int loiteringDelay;

    public GeofenceRegion(LatLng center, float radius) {
        // The default loitering delay is in milliseconds: 1000 * 60 is one minute.
        this(center, radius, 1000 * 60);
    }

    public GeofenceRegion(LatLng center, float radius, int loiteringDelay) {
        this.center = center;

        // The radius is at least 100.
        this.radius = radius >= 100 ? radius : 100;

        this.loiteringDelay = loiteringDelay;
    }

    /**
     * A null object leaves center null and radius and delay at zero, so getLatitude and
     * buildGeofence would throw on a null center.
     */
    public GeofenceRegion(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            double latitude = jsonObject.getDouble("fence.lat");
            double longitude = jsonObject.getDouble("fence.long");
            center = new LatLng(latitude, longitude);
            // Values read from JSON skip the 100 minimum that the other constructors enforce.
            radius = (float)jsonObject.getDouble("fence.radius");
            loiteringDelay = jsonObject.getInt("fence.delay");
        } catch (JSONException e) {
            center = new LatLng(0.0,0.0);
            radius = 100;
            loiteringDelay = 1000 * 60;
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fence.lat", center.latitude);
            jsonObject.put("fence.long", center.longitude);
            jsonObject.put("fence.radius", radius);
            jsonObject.put("fence.delay", loiteringDelay);
        } catch (JSONException e) {
            // A failed put returns null instead of a partly filled object, so callers must check
            // for null.
            jsonObject = null;
        }
        return jsonObject;
    }

    /*
    Get methods
     */
    public LatLng getCenter() {
        return center;
    }

    /**
     * Get the latitude of geofence
     *
     * @return Latitude of geofence
     **/
    public double getLatitude() {
        return center.latitude;
    }

    /**
     * Get the longitude of geofence
     *
     * @return Longitude of geofence
     **/
    public double getLongitude() {
        return center.longitude;
    }

    /**
     * Get the radius of geofence
     *
     * @return Radius of geofence
     **/
    public double getRadius() {
        return radius;
    }

    public Geofence.Builder buildGeofence() {
        // Circular region around the center, with the stored loitering delay
        return new Geofence.Builder()
                .setTransitionTypes(5)
                .setCircularRegion(center.latitude, center.longitude, radius)
                .setLoiteringDelay(loiteringDelay)
                .setNotificationResponsiveness(30000)
                .setExpirationDuration(7 * 24 * 60 * 60 * 1000);
    }
}
