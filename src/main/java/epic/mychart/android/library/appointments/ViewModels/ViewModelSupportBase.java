package epic.mychart.android.library.appointments.ViewModels;

/**
 * Empty base class for view model support objects.
 */
@SuppressWarnings("WeakerAccess")
public abstract class ViewModelSupportBase {
}
