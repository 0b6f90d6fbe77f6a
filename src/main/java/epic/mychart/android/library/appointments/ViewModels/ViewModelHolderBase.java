package epic.mychart.android.library.appointments.ViewModels;

/**
 * Empty base class for view model holders.
 */
@SuppressWarnings("WeakerAccess")
public abstract class ViewModelHolderBase {
}
