package epic.mychart.android.library.appointments;

import java.util.concurrent.Callable;

/**
 * Callback that hides the loading dialog of the given fragment
 */
class HideLoadingCallbackSecond implements Callable<Void> {

    /**
     * Both fields are stored, but only fragment is used in call.
     */
    final AppointmentListFragment owner;
    final AppointmentListFragment fragment;

    /**
     * Creates a new callback
     * @param f The fragment this callback will belong to
     * @param fragment The fragment whose loading dialog is hidden
     */
    HideLoadingCallbackSecond(AppointmentListFragment f, AppointmentListFragment fragment) {
        owner = f;
        this.fragment = fragment;
    }


    @Override
    public Void call() {
        fragment.hideLoadingDialog();
        return null;
    }
}
