/*
 * Runs the static idle timer on Robolectric's main looper and counts timeouts through a listener.
 * The test sets the timeout before startTimer and moves fake time forward with idle. Because
 * IdleTimeoutManager's state is static, tearDown stops the timer and removes both listeners so
 * that other tests start from a quiet timer.
 */
package epic.mychart.android.library.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import epic.mychart.android.library.api.interfaces.listeners.IWPOnIdleTimeoutListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The inactivity timer that ends an idle session. */
@RunWith(RobolectricTestRunner.class)
public class IdleTimeoutManagerTest {
    private final AtomicInteger timeouts = new AtomicInteger();
    /**
     * Counts each onIdleTimeout call; the complete callback is not checked here.
     */
    private final IWPOnIdleTimeoutListener listener = new IWPOnIdleTimeoutListener() {
        @Override
        public void onIdleTimeout() {
            timeouts.incrementAndGet();
        }

        @Override
        public void onIdleTimeoutComplete() {
        }
    };

    @After
    public void tearDown() {
        IdleTimeoutManager.stopTimer();
        IdleTimeoutManager.removeListener(listener);
        IdleTimeoutManager.clearTimeoutListener();
        IdleTimeoutManager.setTimeoutMillis(Long.MAX_VALUE); // the timer's state is static: leave it not elapsed
    }

    /**
     * Moves the main looper's fake clock forward and runs whatever becomes due.
     */
    private static void idle(int seconds) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void activityPostponesTheTimeoutAndAMissedTimeoutStaysPending() {
        IdleTimeoutManager.initialize(RuntimeEnvironment.getApplication());
        // Clearing the screen listener first means the coming timeout has no screen to go to, so
        // it stays pending.
        IdleTimeoutManager.clearTimeoutListener();
        IdleTimeoutManager.addListener(listener);
        IdleTimeoutManager.setTimeoutMillis(60_000);
        IdleTimeoutManager.startTimer();

        // With 60 s allowed, 40 s pass, the reset restarts the count, and 40 more leave it at 40
        // s, short of the limit.
        idle(40);
        IdleTimeoutManager.resetTimer(); // the user touched the screen
        idle(40);
        assertEquals(0, timeouts.get());
        assertFalse(IdleTimeoutManager.isTimeoutElapsed());

        // Another 21 s reaches 61 s since the reset, so the timeout fires once and is marked
        // elapsed.
        idle(21);
        assertEquals(1, timeouts.get());
        assertTrue(IdleTimeoutManager.isTimeoutElapsed());
        // With no screen listening, the timeout waits until a screen takes it up, once.
        AtomicInteger screenTimeouts = new AtomicInteger();
        IdleTimeoutManager.setTimeoutListener(new IWPOnIdleTimeoutListener() {
            @Override
            public void onIdleTimeout() {
                screenTimeouts.incrementAndGet();
            }

            @Override
            public void onIdleTimeoutComplete() {
            }
        });
        // Taking up the pending timeout returns true and calls the screen listener once.
        assertTrue(IdleTimeoutManager.fireTimeout());
        assertEquals(1, screenTimeouts.get());
        IdleTimeoutManager.stopTimer();
        // After stopTimer nothing is pending, so fireTimeout returns false and the count stays at
        // 1.
        assertFalse(IdleTimeoutManager.fireTimeout());
        assertEquals(1, screenTimeouts.get());
    }
}
