/*
 * Empty abstract class with no members; it provides only a type.
 */
package epic.mychart.android.library.appointments.ViewModels;

public abstract class AppointmentsListBaseViewModel {
}
