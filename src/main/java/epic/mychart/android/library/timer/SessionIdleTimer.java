package epic.mychart.android.library.timer;

import android.os.CountDownTimer;
import android.os.SystemClock;

import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;
import epic.mychart.android.library.utilities.SessionState;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Periodically asks the server to update the session ticket while the user stays active.
 * This is not the user inactivity timer; that is handled in {@link IdleTimeoutManager}.
 */
public final class SessionIdleTimer {

    /**
     * Guards against a second ticket update starting while one is still in flight; it is cleared
     * when the update completes or the timer is cancelled.
     */
    private static final AtomicBoolean checkScheduled = new AtomicBoolean(false);
    // After updating the ticket, immediately restart the timer.
    private static final Callback timeoutCallback = new Callback() {
        @Override
        public void onComplete() {
            checkScheduled.set(false);
            startDefaultTimer();
        }
    };

    private static CountDownTimer countDownTimer = null;
    private static long customTimeoutMillis = 0L;
    private static long lastActivityTime = 0L;

    private SessionIdleTimer() {
    }

    private static void scheduleTimeoutCheck() {
        // The ticket is only refreshed while the user is not idle and two-factor verification is
        // done.
        if (!IdleTimeoutManager.isTimeoutElapsed() &&
                SessionState.getAuthenticateResponse() != null &&
                SessionState.getAuthenticateResponse().isTwoFactorVerified()) {
            if (!checkScheduled.getAndSet(true)) {
                TicketUpdater.updateTicket(timeoutCallback);
            }
        }
    }

    public static void setCustomTimeoutMillis(long millis) {
        if (millis <= 0) {
            millis = 0;
        }
        customTimeoutMillis = millis;
    }

    public static void startDefaultTimer() {
        startTimer(getDefaultTimeoutMillis());
    }

    private static void startTimer(long timeoutMillis) {
        // Cancel existing timer before resetting
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Each start makes a new countdown; the previous one was cancelled above, so only one
        // fires.
        countDownTimer = new CountDownTimer(timeoutMillis, timeoutMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Triggered when the timer completes the countdown.
                onTimerFinished();
            }
        };
        countDownTimer.start();

        // Update last activity time only for full timeout resets (not for partial/secondary checks).
        if (timeoutMillis == getDefaultTimeoutMillis()) {
            lastActivityTime = SystemClock.elapsedRealtime();
        }
    }

    private static long getIdleThresholdMillis() {
        // Example: a 600000 ms custom timeout gives max(540000, 300000) = 540000 ms; for 60000 ms
        // it gives 30000 ms. With no custom timeout set this is 0, so any elapsed time counts as
        // idle.
        return Math.max(customTimeoutMillis - 60000, customTimeoutMillis / 2);
    }

    private static long getDefaultTimeoutMillis() {
        // Five minutes in milliseconds.
        return 300000L;
    }

    /**
     * Checks whether the user has been idle beyond the allowed threshold.
     * <p>
     * If the timer is active and the user is within the idle threshold:
     * - Restart the timer with the remaining time.
     * - If no time remains, immediately trigger a timeout check.
     * <p>
     * If the user has exceeded the idle threshold, notify the listener and reset the activity time.
     * @param listener Listener to notify if the user is considered idle.
     */
    public static void notifyIfIdle(IWPOnIdleTimeoutListener listener) {
        if (!isTimerActive()) {
           return;
        }

        if (isWithinIdleThreshold()) {
            // Example: 120000 ms since the last full reset leaves 180000 ms before the next ticket
            // check.
            long timeRemaining = getDefaultTimeoutMillis() - (SystemClock.elapsedRealtime() - lastActivityTime);
            // If there's time remaining, restart the timer with the remaining timeout period
            if (timeRemaining > 0) {
                startTimer(timeRemaining);
            } else {
                scheduleTimeoutCheck();
            }
        } else {
            listener.onIdleTimeout();
            // Clearing the activity time makes isTimerActive false, so the listener is notified
            // only once until the timer is restarted.
            lastActivityTime = 0;
        }
    }

    /**
     * Checks if the session timer exists and user activity has been recorded.
     *
     * @return true if the timer is active, false otherwise.
     */
    private static boolean isTimerActive() {
        // Both checks are needed: cancelTimer clears the timer and the idle path clears only the
        // activity time.
        return countDownTimer != null && lastActivityTime != 0;
    }

    public static boolean isWithinIdleThreshold() {
        return (SystemClock.elapsedRealtime() - lastActivityTime) <= getIdleThresholdMillis();
    }

    /** Same as {@link #cancelTimer()}. */
    public static void stopTimer() {
        cancelTimer();
    }

    public static void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            checkScheduled.set(false);
        }
        lastActivityTime = 0;
    }

    /**
     * Called when the countdown finishes.
     **/
    static void onTimerFinished() {
        scheduleTimeoutCheck();
    }

    static AtomicBoolean getCheckScheduled() {
        return checkScheduled;
    }

    interface Callback {
        void onComplete();
    }
}
