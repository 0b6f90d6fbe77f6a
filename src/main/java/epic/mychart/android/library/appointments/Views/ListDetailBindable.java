package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.AppointmentViewModel;

public interface ListDetailBindable {
    /**
     * Receives the appointment view model to display.
     */
    void setViewModel(AppointmentViewModel viewModel);
}
