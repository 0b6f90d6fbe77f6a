/*
 * Wraps an appointment in a summary view model by passing it straight to the AppointmentHolderBase
 * constructor.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

public class AppointmentSummaryViewModel extends AppointmentHolderBase {

    //region Constructor
    public AppointmentSummaryViewModel(Appointment appointment) {
        super(appointment);
    }
    //endregion
}
