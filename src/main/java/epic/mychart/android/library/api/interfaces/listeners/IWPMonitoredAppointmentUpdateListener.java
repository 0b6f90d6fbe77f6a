/*
 * Callback that receives the appointment once an update of a monitored appointment finishes.
 */
package epic.mychart.android.library.api.interfaces.listeners;

import epic.mychart.android.library.api.interfaces.IWPAppointment;

public interface IWPMonitoredAppointmentUpdateListener {
    void didFinishUpdate(IWPAppointment appointment);
}
