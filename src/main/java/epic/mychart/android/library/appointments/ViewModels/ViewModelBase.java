package epic.mychart.android.library.appointments.ViewModels;

/**
 * Empty base class for view models.
 */
@SuppressWarnings("WeakerAccess")
public abstract class ViewModelBase {
}
