/*
 * Turns an appointment's surgical cases into a list of SurgicalCaseItemViewModel, one per case in
 * order, each given the appointment's time zone, and publishes the list on
 * surgicalCasesObservable. No listener is kept.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SurgicalCase;

import java.util.ArrayList;
import java.util.List;

public class SurgicalCasesViewModel implements AppointmentLoadCallbacks {

    /**
     * Behavior.
     * - surgicalCasesObservable is initialized to null
     * - If shouldDisplaySurgicalCases(Appointment), then set surgicalCasesObservable to List(SurgicalCaseItemViewModel).
     * - Otherwise, set surgicalCasesObservable to null.
     */
    public static boolean shouldDisplaySurgicalCases(AppointmentViewState appointmentViewState) {
        List<SurgicalCase> surgicalCaseList = appointmentViewState.appointment.getSurgicalCases();
        // An empty list counts the same as null.
        return surgicalCaseList != null && surgicalCaseList.size() > 0;
    }

    public final PEChangeObservable<List<SurgicalCaseItemViewModel>> surgicalCasesObservable;

    /**
     * Constructor.
     */
    public SurgicalCasesViewModel() {
        // Null until the first appointment event.
        surgicalCasesObservable = new PEChangeObservable<>(null);
    }

    // Implementation of AppointmentLoadCallbacks.

    @Override
    public void setListener(Object listener) {
        /* No listener needed. */
    }

    // Implementation of AppointmentLoadCallbacks.

    @Override
    public void onAppointmentEvent(AppointmentViewState viewState) {
        Appointment appointment = viewState.appointment;
        List<SurgicalCase> surgicalCases = appointment.getSurgicalCases();
        // When there is nothing to show, null is published, which clears any list from an earlier
        // event.
        if (!shouldDisplaySurgicalCases(viewState) || surgicalCases == null || surgicalCases.size() == 0) {
            surgicalCasesObservable.setValue(null);
        } else {
            List<SurgicalCaseItemViewModel> items = new ArrayList<>();
            for (SurgicalCase sc : surgicalCases) {
                // Each item gets the parent appointment's time zone, so every case's time and zone
                // label are relative to it.
                items.add(new SurgicalCaseItemViewModel(sc, appointment.getTimeZoneForAppointment()));
            }
            surgicalCasesObservable.setValue(items);
        }
    }
}
