/*
 * The values IWPAppointment.getSelfArrivalMechanism returns for a monitored appointment.
 */
package epic.mychart.android.library.api.enums;

/**
 * How the patient arrives for an appointment on their own.
 */
public enum WPAPIAppointmentSelfArrivalMechanism {
    GEOLOCATION,
    BLUETOOTH_BEACONS,
    USER_INITIATED
}
