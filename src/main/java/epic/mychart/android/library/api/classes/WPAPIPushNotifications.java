package epic.mychart.android.library.api.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.accountsettings.DeviceRegistrationUtil;
import epic.mychart.android.library.api.enums.WPAPIPushNotificationsStatus;
import epic.mychart.android.library.api.enums.WPAPISetPushNotificationsStatusResult;
import epic.mychart.android.library.api.interfaces.listeners.IWPPushNotificationsListener;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.ThisDevice;

/**
 * Controls the push notification setting for the current user
 */
public final class WPAPIPushNotifications {
    private WPAPIPushNotifications() {
        //no op
    }

    /**
     * BroadcastManager intent action for community connection updates.
     */
    public static final String COMMUNITY_CONNECTION_UPDATE = "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE";

    /**
     * Gets the push notification status for this device.
     * @param listener The listener to call when the status is known
     */
    public static void getPushNotificationsStatus(@NonNull final IWPPushNotificationsListener listener) {
        // Every listener call ends in a status; when push is unavailable the server is never
        // queried, so NOT_SUPPORTED comes back synchronously on the calling thread.
        if (!DeviceRegistrationUtil.isPushNotificationsAvailable()) {
            listener.onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus.NOT_SUPPORTED);
            return;
        }

        DeviceRegistrationUtil.loadDevices(new DeviceRegistrationUtil.DeviceListener() {
            @Override
            public void onDeviceLoaded(ServerList devices) {
                // ON only when the loaded device list marks this device as push-on; any other
                // outcome, including the device missing from the list, reports OFF.
                if (AccountSettingsActivity.isPushEnabledOnThisDevice(devices.getItems())) {
                    listener.onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus.ON);
                } else {
                    listener.onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus.OFF);
                }
            }

            @Override
            public void onDeviceNotLoaded(ServerResponse response) {
                // A failed load is reported as OFF rather than as an error, so callers cannot tell
                // "off" from "unknown".
                listener.onPushNotificationsStatusReturned(WPAPIPushNotificationsStatus.OFF);
            }
        });
    }

    /**
     * Sets the push notification status for this device.
     * @param context The context to use to perform required actions
     * @param listener The listener to call when the status is set
     * @param notificationsEnabled Set to true to enable push notifications, false to disable
     */
    @SuppressWarnings("ConstantConditions")
    public static void setPushNotificationsStatus(@NonNull final Context context, @NonNull final IWPPushNotificationsListener listener, final boolean notificationsEnabled) {
        if (!DeviceRegistrationUtil.isPushNotificationsAvailable()) {
            listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.NOT_SUPPORTED);
            return;
        }

        final Device device = ThisDevice.getDevice();
        // Captured before any change so each failure path can put the in-memory status back to
        // what it was.
        final Device.PnStatus previousStatus = device.getPnStatus(); // Store the previous status in case we need to revert.
        if (notificationsEnabled) { // Turn PNs on
            device.setPnStatus(Device.PnStatus.ON);
            // The ON status is persisted and the device marked unsaved before registration starts;
            // the Play Services failure path reverts only the in-memory status, not the persisted
            // one.
            Device.savePnStatus(device.getPnStatus());
            Device.setDeviceSaved(false);
            // Register the device
            DeviceRegistrationUtil.registerForPushNotifications(context, false, new DeviceRegistrationUtil.PlayServicesListener() {
                @Override
                public void onPlayServicesNotFound() {
                    device.setPnStatus(previousStatus); // Revert to what the status was originally
                    listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.FAILED_TO_TURN_ON);
                }
            });
            // A new receiver is registered on every enable call, and each one unregisters itself
            // after its first non-null intent; two quick enable calls leave two receivers that
            // will each answer the listener.
            BroadcastManager.registerReceiver(context, createRegistrationReceiver(listener), "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE");
        } else { // Turn PNs off
            device.setPnStatus(Device.PnStatus.OFF);
            // Turning off goes straight to a device save instead of a registration; the saved flag
            // is set only once the server accepts it.
            DeviceRegistrationUtil.saveDevice(device, false, new DeviceRegistrationUtil.SaveDeviceListener() {
                @Override
                public void onSave() {
                    Device.setDeviceSaved(true);
                    listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.TURNED_OFF);
                }

                @Override
                public void OnServerError(ServerResponse serverResponse) {
                    // Server errors and local save failures both revert the status and report the
                    // same FAILED_TO_TURN_OFF result.
                    device.setPnStatus(previousStatus); // Revert to what the status was originally
                    listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.FAILED_TO_TURN_OFF);
                }

                @Override
                public void onFailSave() {
                    device.setPnStatus(previousStatus); // Revert to what the status was originally
                    listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.FAILED_TO_TURN_OFF);
                }
            });
        }
    }

    /**
     * Helper method for creating a broadcast receiver for device registration.
     * @param listener The listener to call when the broadcast is received
     * @return An instance of the BroadcastReceiver class
     */
    private static BroadcastReceiver createRegistrationReceiver(final IWPPushNotificationsListener listener) {
        // One receiver per enable request, bound to that request's listener.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent leaves the receiver registered and the listener uncalled.
                if (intent != null) {
                    // Check if it was successful or not
                    if (intent.getBooleanExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT", false)) {
                        listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.TURNED_ON);
                    } else {
                        // On failure the device is forced to OFF rather than to its earlier
                        // status, since the earlier value is not held here.
                        ThisDevice.getDevice().setPnStatus(Device.PnStatus.OFF);
                        listener.onSetPushNotificationsStatusResultReturned(WPAPISetPushNotificationsStatusResult.FAILED_TO_TURN_ON);
                    }
                    BroadcastManager.unregisterReceiver(context, this);
                }
            }
        };
    }
}
