/*
 * Exposes the appointment-arrival location features to API callers: turning the feature off,
 * checking access and feature status, reading the currently monitored appointment, and relaying
 * monitoring and check-in results to caller listeners. Every method is static and delegates to
 * AppointmentLocationManager, AppointmentArrivalMonitoringManager or LocationUtil, so any shared
 * state, such as the current check-in listener, lives in those classes rather than here.
 */
package epic.mychart.android.library.api.classes;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalFeatureStatus;
import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;
import epic.mychart.android.library.api.interfaces.IWPAppointment;
import epic.mychart.android.library.api.interfaces.listeners.IWPAppointmentArrivalCheckInListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPMonitoredAppointmentUpdateListener;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.utilities.LocationUtil;

/**
 * Convenience functions for appointment arrival
 */

public class WPAPIAppointmentLocationManager {
    public static final String APPOINTMENT_ARRIVAL_SETTING_CHANGED = "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_SETTINGS_CHANGED";

    private WPAPIAppointmentLocationManager() {
    }

    /**
     * The steps run in a fixed order: the stored setting is turned off first, then all monitoring
     * is stopped, and only then is APPOINTMENT_ARRIVAL_SETTING_CHANGED broadcast, so receivers
     * that read the setting already find it disabled.
     */
    public static void disableAppointmentArrivalFeature(Context context) {
        // Disable the setting
        LocationUtil.setAppointmentArrivalEnabled(false);

        // Remove all the monitoring
        AppointmentArrivalMonitoringManager.stopAllMonitoring(context);

        // Notify others that the setting is no longer enabled
        BroadcastManager.sendBroadcast(context, APPOINTMENT_ARRIVAL_SETTING_CHANGED);
    }

    public static WPAPIAccessResult accessResultForAppointmentMonitoring(Context context) {
        return AppointmentLocationManager.checkArrivalAccess(context).apiValue();
    }

    public static WPAPIAppointmentArrivalFeatureStatus getAppointmentArrivalFeatureStatus(Context context) {
        // Maps the internal status to the API enum by constant name; Enum.valueOf throws
        // IllegalArgumentException if the API enum has no constant with that exact name.
        return WPAPIAppointmentArrivalFeatureStatus.valueOf(AppointmentLocationManager.getFeatureStatus(context).name());
    }

    public static IWPAppointment getCurrentMonitoredAppointment(Context context) {
        return AppointmentArrivalMonitoringManager.getCurrentAppointment(context);
    }

    public static void removeAppointmentArrivalCheckInListener() {
        AppointmentLocationManager.clearCheckInListener();
    }

    /**
     * Request an update for monitored appointment, latest data from server is used to get the current monitoring appointment. Can check the update result
     * through the callback
     *
     * @param context The context used to run the request
     * @param listener The listener which are used to receive the callback
     */
    public static void requestUpdateForMonitoredAppointment(Context context, final IWPMonitoredAppointmentUpdateListener listener) {
        // When access is anything other than ACCESS_ALLOWED, no monitoring is started and the
        // listener is never called, so callers get no callback at all in that case.
        if (accessResultForAppointmentMonitoring(context) == WPAPIAccessResult.ACCESS_ALLOWED) {
            AppointmentLocationManager.startMonitoring(context, new AppointmentLocationManager.UpdateFinishListener() {
                @Override
                public void didFinishUpdate(IWPAppointment monitoredAppointment) {
                    listener.didFinishUpdate(monitoredAppointment);
                }
            });
        }
    }

    public static void setAppointmentArrivalCheckInListener(final IWPAppointmentArrivalCheckInListener listener) {
        // Wraps the caller's listener in an internal CheckInListener that forwards both the cancel
        // and finish callbacks unchanged; removeAppointmentArrivalCheckInListener clears it again.
        AppointmentLocationManager.setCheckInListener(new AppointmentLocationManager.CheckInListener() {
            @Override
            public void didCancelCheckInWorkflow() {
                listener.didCancelCheckInWorkflow();
            }

            @Override
            public void didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus status) {
                listener.didFinishCheckInWorkflow(status);
            }
        });
    }
}
