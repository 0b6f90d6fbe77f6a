/*
 * Passes the host app a Context along with the IWPAppointment whose arrival was detected, so the
 * host can act on the arrival.
 */
package epic.mychart.android.library.api.interfaces.listeners;

import android.content.Context;
import epic.mychart.android.library.api.interfaces.IWPAppointment;

/**
 * Called when the patient arrives for a monitored appointment.
 */
public interface IWPMonitoredAppointmentArrivalListener {
    void didArriveForMonitoredAppointment(Context context, IWPAppointment appointment);
}
