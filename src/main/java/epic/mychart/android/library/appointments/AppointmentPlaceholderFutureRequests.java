/*
 * Empty abstract class with no members, fields or methods of its own.
 */
package epic.mychart.android.library.appointments;

public abstract class AppointmentPlaceholderFutureRequests {
}
