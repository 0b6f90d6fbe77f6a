package epic.mychart.android.library.appointments;

/**
 * Callback used to request a refresh
 */
public interface RefreshCallback {
    /**
     * Called when a refresh is wanted; this interface takes no arguments and returns nothing.
     */
    void onRefresh();
}
