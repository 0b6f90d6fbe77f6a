package epic.mychart.android.library.appointments.ViewModels;

/**
 * An appointment action view model forwards a user action to its listener.
 */
public class AppointmentActionViewModel implements ItemMarker {
    /**
     * Construct an appointment action view model.
     * @param actionListener The listener to notify when the action view model is clicked
     */
    public AppointmentActionViewModel(AppointmentActionListener actionListener) {
        listener = actionListener;
    }

    private AppointmentActionListener listener;

    public void notifyListener() {
        // Throws if the view model was built with a null listener; no null check is made.
        listener.onActionRequested(this);
    }

    /**
     * Provide the controlling view model with a method to subscribe
     * to actions coming from appointment action view models
     */
    public interface AppointmentActionListener {
        void onActionRequested(AppointmentActionViewModel viewModel);
    }
}
