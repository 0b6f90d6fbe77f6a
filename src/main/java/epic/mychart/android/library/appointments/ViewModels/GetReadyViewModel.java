/*
 * Bundles an appointment, through AppointmentHolderBase, with whether e-visit and e-checkin are
 * available. The flags are set only in the constructor, and the bundle serves as the context each
 * Get Ready item is judged and loaded with.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

public class GetReadyViewModel extends AppointmentHolderBase {

    public GetReadyViewModel(Appointment appointment, boolean evisitEnabled, boolean echeckinEnabled) {
        super(appointment);
        isEvisitAvailable = evisitEnabled;
        isCheckinAvailable = echeckinEnabled;
    }

    public boolean isCheckinAvailable() {
        return isCheckinAvailable;
    }

    public boolean isEvisitAvailable() {
        return isEvisitAvailable;
    }

    private boolean isEvisitAvailable;
    private boolean isCheckinAvailable;
}
