/*
 * Sets a cancellation-request prompt when a non-hospital appointment has a cancel request sent;
 * otherwise it leaves the prompt untouched.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customobjects.DisplayText.ResourceText;

public class CancellationPromptViewModel implements AppointmentLoadCallbacks {

    public final PEChangeObservable<DisplayText> cancellationPrompt = new PEChangeObservable<>(null);

    /**
     * Returns false for every hospital visit; for other appointments it follows
     * isCancelRequestSent.
     */
    public static boolean isCancellationRequested(final AppointmentViewState state) {
        Appointment appointment = state.appointment;

        // Hospital visits don't have cancellations
        if (appointment.isHospitalVisit()) {
            return false;
        }

        if (appointment.isCancelRequestSent()) {
            return true;
        }

        return false;
    }

    /**
     * No listener is needed because the prompt has no actions.
     */
    @Override
    public void setListener(final Object listener) {

    }

    @Override
    public void onAppointmentEvent(final AppointmentViewState event) {
        // When not requested, the prompt keeps whatever value it had before.
        if (!isCancellationRequested(event)) {
            return;
        }

        // Always the same resource string; the appointment only decides whether it is set.
        cancellationPrompt.setValue(new ResourceText(epic.mychart.android.library.R.string.wp_appointment_cancellation_request_prompt));
    }
}
