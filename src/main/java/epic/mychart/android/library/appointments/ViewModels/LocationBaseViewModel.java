/*
 * Empty abstract base class whose only member is a public no-argument constructor.
 */
package epic.mychart.android.library.appointments.ViewModels;

public abstract class LocationBaseViewModel {

    public LocationBaseViewModel() {
    }
}
