/*
 * A plain enum with no fields; callers compare against the four constants or switch on them.
 */
package epic.mychart.android.library.location.models;

/**
 * The status of the appointment arrival feature, as AppointmentLocationManager.getFeatureStatus
 * reports it.
 */
public enum AppointmentArrivalFeatureStatus {
    ENABLED,
    DISABLED,
    ONBOARDING_NOT_SHOWN,
    MISSING_SETUP_REQUIREMENT
}
