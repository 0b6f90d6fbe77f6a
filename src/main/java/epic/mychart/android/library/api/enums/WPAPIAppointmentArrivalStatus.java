/*
 * The values a finished check-in workflow hands to IWPAppointmentArrivalCheckInListener.
 */
package epic.mychart.android.library.api.enums;

/**
 * The result of the appointment check-in workflow.
 */
public enum WPAPIAppointmentArrivalStatus {
    SIGNED_IN,
    CHECKED_IN,
    ERROR
}
