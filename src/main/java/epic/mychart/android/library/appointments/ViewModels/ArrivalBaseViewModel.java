/*
 * Empty abstract base class that declares no fields, constructors or methods.
 */
package epic.mychart.android.library.appointments.ViewModels;

public abstract class ArrivalBaseViewModel {
}
