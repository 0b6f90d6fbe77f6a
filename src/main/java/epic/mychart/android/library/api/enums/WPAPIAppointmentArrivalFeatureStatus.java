/*
 * Lists the states the appointment arrival feature can report to a host app.
 */
package epic.mychart.android.library.api.enums;

/**
 * The status of the appointment arrival feature; the names match AppointmentArrivalFeatureStatus.
 */
public enum WPAPIAppointmentArrivalFeatureStatus {
    ENABLED,
    DISABLED,
    ONBOARDING_NOT_SHOWN,
    MISSING_SETUP_REQUIREMENT
}
