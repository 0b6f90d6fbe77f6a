/*
 * Builds one AppointmentItemViewModel for each component of a composite appointment, publishes
 * them as the items list, and registers itself as the listener of each row. Row actions go on to
 * an AppointmentListListener, with onOpenUrl mapped to onCallRequested and onOpenMap mapped to
 * onMapRequested. Calls are dropped while no listener is set.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

public class CompositeAppointmentListViewModel
        implements AppointmentLoadCallbacks, AppointmentItemViewModel.AppointmentItemListener {

    /**
     * Starts as an empty list, so observers see an empty list rather than null before the first
     * event.
     */
    public final PEChangeObservable items = new PEChangeObservable<>(new ArrayList<>());
    private AppointmentListListener listener;

    public interface AppointmentListListener {
        void onOpenAppointment(Appointment appointment);

        void onCallRequested(String phoneNumber);

        void onAddToCalendar(String title, String details);

        void onMapRequested(String address, LatLng location);
    }

    @Override
    public void setListener(Object listener) {
        // Ignores objects that do not implement AppointmentListListener and keeps the current
        // listener.
        if (listener instanceof AppointmentListListener) {
            this.listener = (AppointmentListListener) listener;
        }
    }

    @Override
    public void onAppointmentEvent(AppointmentViewState state) {
        // An appointment without components returns early and leaves the previously published
        // items in place.
        if (!shouldShow(state)) {
            return;
        }

        Appointment appointment = state.appointment;

        // Load items
        ArrayList items = new ArrayList<>();
        List<Appointment> components = appointment.getComponentAppointments();
        // The loop counter becomes the row index, so the first component is labelled part 1.
        for (int x = 0; x < components.size(); x++) {
            Appointment component = components.get(x);
            AppointmentItemViewModel item = new AppointmentItemViewModel(component, x);
            item.setListener(this);
            items.add(item);
        }

        // Update view
        this.items.setValue(items);
    }

    @Override
    public void onOpenAppointment(Appointment appointment) {
        if (listener != null) listener.onOpenAppointment(appointment);
    }

    @Override
    public void onOpenUrl(String url) {
        if (listener != null) listener.onCallRequested(url);
    }

    @Override
    public void onAddToCalendar(String title, String details) {
        if (listener != null) listener.onAddToCalendar(title, details);
    }

    @Override
    public void onOpenMap(String address, LatLng location) {
        if (listener != null) listener.onMapRequested(address, location);
    }

    /**
     * Reads state.appointment directly, so state and its appointment must be non-null.
     */
    public static boolean shouldShow(AppointmentViewState state) {
        Appointment appointment = state.appointment;

        // Check for component appointments
        if (!appointment.hasComponentAppointments()) {
            return false;
        }

        return true;
    }

}
