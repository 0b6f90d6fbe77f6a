/*
 * Lets a view accept a GetReadyItemViewModel through setViewModel.
 */
package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.GetReadyItemViewModel;

public interface ListDetailBindable {
    void setViewModel(GetReadyItemViewModel viewModel);
}
