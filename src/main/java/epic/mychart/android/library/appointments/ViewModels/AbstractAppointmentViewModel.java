/*
 * An empty abstract class with no fields, constructors or methods of its own.
 */
package epic.mychart.android.library.appointments.ViewModels;

public abstract class AbstractAppointmentViewModel {
}
