package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

/**
 * Base ViewModel for all GetReady item ViewModels.  Means they have a listener and can be loaded.
 */
public interface GetReadyItemViewModel
{
    /**
     * Attempts to set the provided listener on the GetReadyItemViewModel.
     *
     * @param listener The listener to be set. The listener's type should match that of what the specific GetReadyItemViewModel implementation expects and use.
     */
    void setListener(Object listener);

    /**
     * Sets up the state used to determine if the GetReadyItem can be shown.
     * @param viewModel The GetReadyViewModel instance to be used for deciding how to load and what state to show
     */
    void load(@NonNull GetReadyViewModel viewModel);
}
