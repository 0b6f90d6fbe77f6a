/*
 * Abstract base that holds one public, mutable Appointment reference set by its constructor.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

public abstract class AppointmentHolderBase {
    public Appointment appointment;

    public AppointmentHolderBase(Appointment appointment) {
        this.appointment = appointment;
    }
}
