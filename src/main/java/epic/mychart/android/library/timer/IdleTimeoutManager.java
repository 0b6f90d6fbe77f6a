package epic.mychart.android.library.timer;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.SystemClock;

import com.brivitra.patientengagement.core.utilities.DeviceUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.springboard.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app-wide inactivity timer as static state; every public mutator takes the lock and
 * does nothing while the branding flag disables the timer.
 */
public final class IdleTimeoutManager {

    private static CountDownTimer countDownTimer = null;
    private static long lastActivityTime = 0;
    private static long timeoutMillis = 0;

    private static IWPOnIdleTimeoutListener timeoutListener;
    private static Context appContext = null;

    private static final Object lock = new Object();
    private static final List<IWPOnIdleTimeoutListener> listeners = new ArrayList<>();
    private static boolean initialized = false;
    private static boolean idleTimerEnabled = true;
    /**
     * True until startTimer runs and again after stopTimer, so fireTimeout only checks elapsed
     * time while a countdown is meant to be running.
     */
    private static boolean idleTimerStopped = true;
    /**
     * Set when the countdown finishes with no timeout listener, so a later fireTimeout can deliver
     * the missed timeout.
     */
    private static boolean timeoutPending = false;

    private IdleTimeoutManager() {
        // Static members only; no instances.
    }

    /**
     * Convenience method for initializing the timer (if it hasn't been initialized yet).
     *
     * @param context The context, likely an application context.
     */
    public static void initialize(Context context) {
        // Only the first call reads the branding flag and keeps the context; later calls with
        // another context change nothing.
        if (!initialized) {
            idleTimerEnabled = context.getResources().getBoolean(R.bool.Branding_Enable_Idle_Timer);
            appContext = context;
            initialized = true;
        }
    }

    /**
     * Sets the amount of time (in milliseconds) of inactivity before the timer fires.
     *
     * @param millisec The amount of time (in milliseconds) of inactivity before the timer fires; negative values become 0.
     */
    public static void setTimeoutMillis(long millisec) {
        // Zero makes the next countdown finish at once and makes isTimeoutElapsed true for any
        // measurable gap.
        if (millisec <= 0) {
            millisec = 0;
        }
        timeoutMillis = millisec;
    }

    /**
     * Checks if the timeout period has passed since the timer was last started.
     *
     * @return True if the timeout period has already elapsed, false otherwise.
     */
    public static boolean isTimeoutElapsed() {
        // Zero means the timer has never started. Example: started at 10000 ms with a 60000 ms
        // timeout, this is true from 70001 ms of elapsed realtime.
        return lastActivityTime != 0 &&
                (SystemClock.elapsedRealtime() - lastActivityTime) > timeoutMillis;
    }

    /**
     * Tells the timer to fire a timeout now, if one is pending or the timeout period has elapsed.
     *
     * @return True if the timer has been set to fire a timeout, otherwise False.
     */
    public static boolean fireTimeout() {
        synchronized (lock) {
            if (!idleTimerEnabled) {
                return false;
            }

            // Calls onFinish directly instead of waiting, so listeners run on the calling thread
            // while the lock is held; if the timer was cancelled and cleared, the pending flag is
            // still cleared but no listener runs.
            if (timeoutPending || (!idleTimerStopped && isTimeoutElapsed())) {
                timeoutPending = false;
                if (countDownTimer != null) {
                    countDownTimer.onFinish();
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the inactivity timer, replacing a running one.
     */
    public static void startTimer() {
        synchronized (lock) {
            if (!idleTimerEnabled) {
                return;
            }

            // A running countdown is cancelled and replaced so a restart never leaves two
            // countdowns active.
            if (!idleTimerStopped) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }

            if (countDownTimer == null) {
                // Interval equals the duration, so onTick does no useful work and only onFinish
                // matters.
                countDownTimer = new CountDownTimer(timeoutMillis, timeoutMillis) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // The main screen is relaunched before any listener runs; NEW_TASK is
                        // needed because the application context is not an activity.
                        if (DeviceUtil.isAlwaysFinish()) {
                            // Clear the flag and bring up the main screen in a new task.
                            DeviceUtil.setAlwaysFinish(false);
                            Intent mainActivityIntent = new Intent(getContext(), MainActivity.class);
                            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(mainActivityIntent);
                        }
                        for (IWPOnIdleTimeoutListener listener : getListeners()) {
                            listener.onIdleTimeout();
                        }

                        // With no timeout listener set, the timeout is kept as pending instead of
                        // being lost. The completion callbacks run in both cases.
                        if (getTimeoutListener() != null) {
                            getTimeoutListener().onIdleTimeout();
                        } else {
                            setTimeoutPending(true);
                        }
                        for (IWPOnIdleTimeoutListener listener : getListeners()) {
                            listener.onIdleTimeoutComplete();
                        }
                    }
                };
            }
            idleTimerStopped = false;
            // Elapsed realtime keeps counting during deep sleep, so time spent asleep still counts
            // as idle.
            lastActivityTime = SystemClock.elapsedRealtime();
            countDownTimer.start();
        }
    }

    /**
     * Stop the inactivity timer, if it is currently running.
     */
    public static void stopTimer() {
        synchronized (lock) {
            if (!idleTimerEnabled) {
                return;
            }

            idleTimerStopped = true;

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    /**
     * Resets the inactivity timer.
     * <p>
     * If the timer is currently running, this will cancel the current countdown and start the countdown from the beginning.
     */
    public static void resetTimer() {
        synchronized (lock) {
            if (!idleTimerEnabled) {
                return;
            }

            if (!idleTimerStopped) {
                if (countDownTimer != null) {
                    // Need to cancel the timer in order to restart it
                    countDownTimer.cancel();
                }
                // Marking the timer as stopped lets startTimer keep the cancelled instance and
                // start it again with a fresh lastActivityTime.
                idleTimerStopped = true;
                startTimer();
            }
        }
    }

    /**
     * Sets a listener that is called when the inactivity timer fires.
     * If an existing listener is already set, it will be replaced.
     *
     * @param listener The listener that is called when the inactivity timer fires, or null to remove the current listener.
     */
    public static void setTimeoutListener(IWPOnIdleTimeoutListener listener) {
        synchronized (lock) {
            if (!idleTimerEnabled) {
                return;
            }
            timeoutListener = listener;
        }
    }

    /**
     * {@link #setTimeoutListener(IWPOnIdleTimeoutListener)}
     * <p>
     * Clears the set listener.
     */
    public static void clearTimeoutListener() {
        synchronized (lock) {
            if (!idleTimerEnabled) {
                return;
            }
            timeoutListener = null;
        }
    }

    /**
     * Registers a listener that is notified when the inactivity timer fires.
     *
     * @param listener The listener object to be notified.
     * @return True if the listener was newly registered.
     */
    public static boolean addListener(IWPOnIdleTimeoutListener listener) {
        synchronized (lock) {
            if (!idleTimerEnabled) {
                return false;
            }
            // Duplicates are rejected, so each listener is notified once per timeout.
            if (!listeners.contains(listener)) {
                return listeners.add(listener);
            }
        }
        return false;
    }

    /**
     * Removes a registered listener.
     *
     * @param listener The listener object to remove.
     * @return True if the listener was removed.
     */
    public static boolean removeListener(IWPOnIdleTimeoutListener listener) {
        synchronized (lock) {
            if (!idleTimerEnabled) {
                return false;
            }
            return listeners.remove(listener);
        }
    }

    /**
     * Returns the live list, not a copy; a listener that adds or removes listeners while being
     * notified would break the loop in onFinish.
     */
    static List<IWPOnIdleTimeoutListener> getListeners() {
        return listeners;
    }

    static IWPOnIdleTimeoutListener getTimeoutListener() {
        return timeoutListener;
    }

    static void setTimeoutPending(boolean timeoutPending) {
        IdleTimeoutManager.timeoutPending = timeoutPending;
    }

    static Context getContext() {
        return appContext;
    }
}
