/*
 * Declares an abstract base type that has no fields or methods.
 */
package epic.mychart.android.library.appointments.ViewModels;

public abstract class AppointmentSectionBase2 {
}
