package epic.mychart.android.library.pushnotifications;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationManagerCompat;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.accountsettings.DeviceRegistrationUtil;
import epic.mychart.android.library.alerts.AlertHelper;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.prelogin.phonebook.PhonebookCache;
import epic.mychart.android.library.utilities.FirebaseAppUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.ThisDevice;

public class RegistrationIntentService extends JobIntentService
{
    /**
     * Fixed ID so repeated enqueues join the same job queue.
     */
    public static final int JOB_ID = 1293831120;

    public static void enqueue(Context context, Intent intent) {
        enqueueWork(context, RegistrationIntentService.class, JOB_ID, intent);
    }

    /**
     * Fetches the FCM token asynchronously.
     * After fetching the token, broadcasts whether the operation succeeded or failed using {@link #broadcastResult(boolean)}.
     */
    private void fetchToken()
    {
        final FirebaseApp firebaseApp = FirebaseAppUtil.getFirebaseApp(this);
        if (firebaseApp == null)
        {
            // Short-circuit unable to get firebase app instance
            finishRegistration(false);
            return;
        }
        FirebaseMessaging messaging = firebaseApp.get(FirebaseMessaging.class);
        if (messaging == null)
        {
            // Short-circuit unable to get firebase messaging instance
            finishRegistration(false);
            return;
        }

        messaging.getToken().addOnCompleteListener(task ->
        {
            if (task.isSuccessful() && !TextUtils2.isNullOrEmpty(task.getResult())) {
                // Successfully fetched new FCM registration token.
                registerToken(task.getResult());
            }
            else
            {
                // Unsuccessful at completing registration
                finishRegistration(false);
            }
        });
    }

    /**
     * Registers the given FCM token on this device and with the server.
     *
     * @param token the FCM token to register
     */
    private void registerToken(String token)
    {
        // Save token on this device.
        ThisDevice.getDevice().setPnToken(token);

        // Read before saving so onSave knows whether this was the first registration.
        final boolean wasDeviceSaved = Device.isDeviceSaved();
        DeviceRegistrationUtil.saveDevice(ThisDevice.getDevice(), wasDeviceSaved, new DeviceRegistrationUtil.SaveDeviceListener()
        {
            @Override
            public void onFailSave()
            {
                finishRegistration(false);
            }

            @Override
            public void OnServerError(ServerResponse serverResponse)
            {
                finishRegistration(false);
            }

            @Override
            public void onSave()
            {
                if (!wasDeviceSaved)
                {
                    Device.setDeviceSaved(true);
                }
                finishRegistration(true);
            }
        });
    }

    /**
     * Marks notification registration as finished with the given result. If the device's first
     * registration is processed successfully, notifies alerts that initial registration is complete.
     *
     * @param result The result of the notification registration.
     */
    private void finishRegistration(boolean result)
    {
        // If device's first registration is processed successfully, notify alerts for initial registration complete
        if (result && !ThisDevice.hasSentPnToken())
        {
            AlertManager.getInstance()
                    .removeAlertsOfType(this.getApplicationContext(),
                            Session.getPatientAccess(0), AlertType.PUSH_NOTIFICATION_REGISTRATION);
            AlertManager.getInstance().addAlert(this.getApplicationContext(),
                    AlertHelper.createEmptyAlert());
        }

        // Record that the token has been sent
        if (result)
        {
            ThisDevice.markPnTokenSent();
        }

        // Notify the broadcast listeners the result of the registration.
        broadcastResult(result);
    }

    /**
     * Broadcasts the given result of the registration to broadcast listeners.
     *
     * @param result The result of the registration.
     */
    private void broadcastResult(boolean result) {
        Intent intent = new Intent("epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE");
        intent.putExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT", result);
        BroadcastManager.sendBroadcast(this, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final Device device = ThisDevice.getDevice();

        // No device ID means there is no device to register, so the job ends without a broadcast.
        if (TextUtils2.isNullOrEmpty(device.getId())) {
            return;
        }

        device.setPnStatus(Device.getSavedPnStatus());

        // First registration needs system notifications on, and turns an unknown status on and
        // records the current org.
        if (!ThisDevice.hasSentPnToken()) {
            boolean isNotificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
            if (!isNotificationEnabled){
               return;
            }

            if (device.getPnStatus() == Device.PnStatus.UNKNOWN) {
                device.setPnStatus(Device.PnStatus.ON);
                Device.savePnStatus(Device.PnStatus.ON);
                PhonebookCache.recordCurrentOrganization();
            }
        }

        // Blanked so a stale token is not reused if fetch fails.
        device.setPnToken("");

        // First try existing token
        if (intent.hasExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN))
        {
            String token = intent.getStringExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN);
            if (!TextUtils2.isNullOrEmpty(token))
            {
                registerToken(token);
                return;
            }
        }
        // Fetch new token async
        fetchToken();
    }
}
