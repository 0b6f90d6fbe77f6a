package epic.mychart.android.library.api.classes;

import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.timer.IdleTimeoutManager;

/**
 * <p>
 * Functions for controlling the idle timer.
 * </p>
 *
 */
public final class WPAPIIdleTimer {

    /**
     * <p>
     * Private constructor to avoid instantiation.
     * </p>
     */
    private WPAPIIdleTimer() {

    }

    /**
     * <p>
     * Add the listener for the timeout event.
     * </p>
     *
     * @param listener The listener to add
     * @return Whether the listener was added.
     */
    public static boolean addTimeoutListener(IWPOnIdleTimeoutListener listener) {
        // The boolean comes straight from IdleTimeoutManager.
        return IdleTimeoutManager.addListener(listener);
    }

    /**
     * <p>
     * Remove the listener from the timeout event.
     * </p>
     *
     * @param listener The listener to remove
     * @return Whether the listener was removed.
     */
    public static boolean removeTimeoutListener(IWPOnIdleTimeoutListener listener) {
        return IdleTimeoutManager.removeListener(listener);
    }

    /**
     * <p>
     * Resets the interval for the timer.
     * </p>
     */
    public static void resetTimer() {
        // Delegates all timer control to IdleTimeoutManager.
        IdleTimeoutManager.resetTimer();
    }

    /**
     * <p>
     * Starts the timer.
     * </p>
     */
    public static void startTimer() {
        IdleTimeoutManager.startTimer();
    }

    /**
     * <p>
     * Stops the timer from running.
     * </p>
     */
    public static void stopTimer() {
        IdleTimeoutManager.stopTimer();
    }
}
