/*
 * Gives the host app two idle-timer hooks: onIdleTimeout and onIdleTimeoutComplete.
 */
package epic.mychart.android.library.api.interfaces.listeners;

/**
 * Called when the idle timer fires.
 */
public interface IWPOnIdleTimeoutListener {
    void onIdleTimeout();

    void onIdleTimeoutComplete();
}
