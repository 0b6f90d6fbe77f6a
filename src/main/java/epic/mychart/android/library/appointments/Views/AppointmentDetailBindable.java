package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.ItemMarker;

/**
 * Marks a class as fit to bind a view model to its own contents
 */
public interface AppointmentDetailBindable {
    /**
     * Receives the item view model to show.
     */
    void setViewModel(ItemMarker viewModel);
}
