/*
 * Lets a view accept an AppointmentLoadCallbacks model, as WhileYouWaitSectionView does.
 */
package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.AppointmentLoadCallbacks;

public interface WhileYouWaitBindable {
    void setViewModel(AppointmentLoadCallbacks viewModel);
}
