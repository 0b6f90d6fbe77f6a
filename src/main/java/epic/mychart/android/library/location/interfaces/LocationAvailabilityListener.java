package epic.mychart.android.library.location.interfaces;

/**
 * Interface for listening for changes in location availability.
 */

public interface LocationAvailabilityListener {
    /**
     * Callback for when availability of self-arrival has changed.
     *
     * @param serviceIsAvailable True if availability has changed to true.
     */
    void onAvailabilityChanged(boolean serviceIsAvailable);
}
