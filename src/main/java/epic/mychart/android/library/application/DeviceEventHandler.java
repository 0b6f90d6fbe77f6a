package epic.mychart.android.library.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.utilities.LocationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives device boot events and exact alarm permission changes in order to restore appointment arrival monitoring.
 */
public class DeviceEventHandler extends BroadcastReceiver{

    /**
     * Holds both the standard boot action and the quick-boot action that some devices send
     * instead.
     */
    private static final List bootActions = new ArrayList<>(Arrays.asList(Intent.ACTION_BOOT_COMPLETED, "android.intent.action.QUICKBOOT_POWERON"));

    /**
     * This is the method that will be called when an event is received for which the class is registered for.
     * @param context The context in which the receiver is running.
     * @param intent The Intent being received.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a context or intent there is nothing to restore.
        if (context == null || intent == null) {
            return;
        }
        // Monitoring is restored after boot, or on API 31 and later when exact alarm permission
        // changes and the network is available.
        if (bootActions.contains(intent.getAction()) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        StringUtils.equalsIgnoreCaseNullSafe("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED", intent.getAction()) &&
                        LocationUtil.isNetworkAvailable(context))) {
            // Restore appointment arrival monitoring.
            AppointmentArrivalMonitoringManager.restoreMonitoring(context);
        }
    }
}
