/*
 * Writes info-level messages to the Android log only when a flag is true; that flag is read once
 * from MyChartManager when the shared instance is first built. Callers get the instance through
 * getInstance and call log or logMessage, and both end in the same check.
 */
package epic.mychart.android.library.utilities;

import android.util.Log;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * A Utility class for wrapping Log calls against whether self submitted can log. Self submitted
 * version will log via the standard Android logging, other versions will not log.
 * Prefixes the logs with {@code MyChart}.
 */
public class Logger {
    /**
     * Returns an instance of the Logger.
     */
    public static synchronized Logger getInstance() {
        // Created lazily under the class lock. enabled is read only once, so later changes to the
        // self-submitted flag are not seen.
        if (instance == null) {
            instance = new Logger();
            instance.enabled = MyChartManager.isSelfSubmittedApp();
        }
        return instance;
    }

    private static Logger instance;
    /**
     * This stays false until getInstance sets it, so a Logger built directly with the
     * package-private constructor never logs.
     */
    private boolean enabled;

    Logger() { }

    /**
     * Logs the given message, only if the Logger is enabled.
     *
     * @param msg  The message you would like logged.
     */
    public void log(String msg) {
        if (!enabled) {
            return;
        }

        // Info level, tagged "MyChart".
        Log.i("MyChart", msg);
    }

    /**
     * This forwards to log with no other behavior, so it obeys the same enabled check.
     */
    public void logMessage(String msg) {
        log(msg);
    }
}
