/*
 * Each constant holds one Google Fit OAuth scope string. getScope wraps that string in the Play
 * services Scope type used when asking for sign-in permissions.
 */
package epic.mychart.android.library.healthlinks;

import com.google.android.gms.common.api.Scope;

/**
 * The Google Fit read permissions a linked data type needs.
 */
public enum GoogleFitScope {
    ACTIVITY_READ("https://www.googleapis.com/auth/fitness.activity.read"),
    BLOOD_GLUCOSE_READ("https://www.googleapis.com/auth/fitness.blood_glucose.read"),
    BLOOD_PRESSURE_READ("https://www.googleapis.com/auth/fitness.blood_pressure.read"),
    BODY_READ("https://www.googleapis.com/auth/fitness.body.read"),
    BODY_TEMPERATURE_READ("https://www.googleapis.com/auth/fitness.body_temperature.read"),
    HEART_RATE_READ("https://www.googleapis.com/auth/fitness.heart_rate.read"),
    LOCATION_READ("https://www.googleapis.com/auth/fitness.location.read"),
    OXYGEN_SATURATION_READ("https://www.googleapis.com/auth/fitness.oxygen_saturation.read");

    /**
     * The scope string exactly as the constant's declaration gives it.
     */
    private final String uri;

    GoogleFitScope(String uri) {
        this.uri = uri;
    }

    /**
     * Builds a new Scope on each call; nothing is cached.
     */
    public Scope getScope() {
        return new Scope(uri);
    }
}
