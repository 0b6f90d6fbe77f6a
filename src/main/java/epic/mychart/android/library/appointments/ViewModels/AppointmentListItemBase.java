package epic.mychart.android.library.appointments.ViewModels;

/**
 * Empty base class for appointment list items.
 */
public abstract class AppointmentListItemBase {
}
