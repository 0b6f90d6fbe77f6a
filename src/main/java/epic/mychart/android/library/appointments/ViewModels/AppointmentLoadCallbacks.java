/*
 * Lets a loader take a listener of any type and receive appointment view-state events.
 */
package epic.mychart.android.library.appointments.ViewModels;

public interface AppointmentLoadCallbacks
{
    void setListener(Object listener);
    void onAppointmentEvent(AppointmentViewState state);
}
