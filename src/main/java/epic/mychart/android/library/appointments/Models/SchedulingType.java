package epic.mychart.android.library.appointments.Models;

/**
 * The kind of scheduling a user has: natively in the app, on the web, or none.
 */
public enum SchedulingType {
    NATIVE,
    WEB,
    UNALLOWED
}
