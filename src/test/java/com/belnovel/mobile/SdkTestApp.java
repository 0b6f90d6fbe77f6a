/*
 * A test host that resets the SDK's and WorkManager's static singletons in each onCreate and
 * supplies a configuration with its own single-thread executor. Tests call flush to drain that
 * executor and the main looper, networkUp to give Robolectric's connectivity service a validated
 * Wi-Fi network, and awaitUpload to poll a record's unique work until it settles.
 */
package com.belnovel.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.belnovel.mobile.record.Record;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The host application of the SDK tests. It hands the SDK a single-thread task executor through
 * the SDK's Configuration.Provider, and starts every test with neither the SDK nor WorkManager
 * initialized, so that UserModule starts WorkManager as it does in the app.
 */
public class SdkTestApp extends Application implements Configuration.Provider {

    private static final ExecutorService TASKS = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        // Robolectric makes a new application for each test, so clearing these statics here starts
        // every test with no SDK and no session.
        BelnovelMobile.instance = null;
        Session.instance = null;
        try {
            // Both WorkManagerImpl statics are cleared by reflection so that no WorkManager from
            // an earlier test is returned.
            for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
                Field field = WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails setup at once rather than leaving a stale
            // manager.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Configuration provide() {
        // TASKS is the same executor that flush waits on.
        return new Configuration.Builder(this).taskExecutor(TASKS).build();
    }

    /**
     * Waits for the SDK's queued storage tasks, then runs what they posted to the main thread.
     */
    public static void flush() throws Exception {
        // An empty task completes only after every task queued before it, so get() waits for the
        // storage work.
        TASKS.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        // Idling runs whatever those tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device gets a validated internet connection, which meets the upload work's network
     * constraint.
     */
    public static void networkUp(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        // The capabilities are applied to the active network, so anything that checks that network
        // sees a validated internet connection.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /**
     * Waits, up to 15 s, until the record's upload work has finished or is waiting to retry, and gives
     * its state then.
     */
    public static WorkInfo awaitUpload(Context context, Record record) throws Exception {
        WorkInfo info = null;
        // Polls every 50 ms until the 15 s deadline; info keeps the last state seen, and stays
        // null if no work was ever enqueued under the record's identifier.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork(record.getIdentifier()).get();
            info = infos.isEmpty() ? null : infos.get(0);
            // Stops at a finished state, or at ENQUEUED with a run attempt count above 0, meaning
            // the work ran and now waits to retry: ENQUEUED with 1 attempt breaks the loop, while
            // ENQUEUED with 0 keeps polling.
            if (info != null && (info.getState().isFinished() || (info.getState() == WorkInfo.State.ENQUEUED && info.getRunAttemptCount() > 0))) {
                break;
            }
            // Idling the main looper between polls lets callbacks posted by the work run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The flush lets storage tasks that the work started finish before the caller checks the
        // result.
        flush();
        return info;
    }
}
