package epic.mychart.android.library.custominterfaces;

/**
 * An interface for a listener to let the caller know when something is "done."
 * Can be used as a callback when an asynchronous action completes.
 */
public interface DoneListener {
    /**
     * Callback method. Called when something is finished successfully.
     */
    void onDone();
}
