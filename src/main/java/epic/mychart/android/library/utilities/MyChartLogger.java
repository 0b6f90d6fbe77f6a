package epic.mychart.android.library.utilities;

import android.util.Log;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * A Utility class for wrapping Log calls against whether self submitted can log. Self submitted
 * version will log via the standard Android logging, other versions will not log.
 * Prefixes the logs with {@code MyChart}.
 */
public final class MyChartLogger {
    /**
     * Returns an instance of the MyChartLogger.
     */
    public static synchronized MyChartLogger getInstance() {
        // Created lazily under the class lock. enabled is read only once, so later changes to the
        // self-submitted flag are not seen.
        if (instance == null) {
            instance = new MyChartLogger();
            instance.enabled = MyChartManager.isSelfSubmittedApp();
        }
        return instance;
    }

    private static MyChartLogger instance;
    private boolean enabled;

    private MyChartLogger() { }

    /**
     * Logs the given message, only if the MyChartLogger is enabled.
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
}
