/*
 * Separates a cancelled check-in workflow, which carries no status, from a finished one, which
 * carries a WPAPIAppointmentArrivalStatus.
 */
package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;

/**
 * Called when the appointment check-in workflow ends.
 */
public interface IWPAppointmentArrivalCheckInListener {
    void didCancelCheckInWorkflow();

    void didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus status);
}
