package epic.mychart.android.library.appointments.ViewModels;

/**
 * Empty base class for appointment states.
 */
public abstract class AppointmentStateBase {
}
