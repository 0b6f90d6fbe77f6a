/*
 * Handles Firebase Cloud Messaging callbacks. onMessageReceived turns each message into a
 * notification on the general channel. It takes the title and text from the message's notification
 * part or, for data-only messages, from the data payload. onNewToken hands a new token to
 * RegistrationIntentService as an intent extra. getOrgId only forwards to NotificationActivity.
 */
package epic.mychart.android.library.pushnotifications;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the app's messages from Firebase: shows each push message as a notification that opens
 * {@link NotificationActivity}, and registers a new token through {@link RegistrationIntentService}.
 */
public class CustomFcmListenerService extends FirebaseMessagingService
{
    /**
     * The extra of a RegistrationIntentService intent that holds a token Firebase gave.
     */
    public static final String RECEIVED_FIREBASE_TOKEN = "epic.mychart.android.library.pushnotifications.CustomFcmListenerService#RECEIVED_FIREBASE_TOKEN";

    /**
     * @return The saved organization a push message's customer ID names.
     */
    public static String getOrgId(String customerId)
    {
        return NotificationActivity.resolveOrgId(customerId);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A missing or empty title falls back to the app name.
        String title = notification != null && !TextUtils2.isEmpty(notification.getTitle()) ? notification.getTitle() : getString(R.string.app_name);
        // Data-only messages carry their text under the "message" data key. A notification part
        // with no body gives null text and does not fall back to the data.
        String text = notification != null ? notification.getBody() : remoteMessage.getData().get("message");
        // The message ID's hash becomes the notification ID. Messages without an ID all share ID
        // 0.
        int notificationId = remoteMessage.getMessageId() == null ? 0 : remoteMessage.getMessageId().hashCode();

        // The general channel is ensured before the notification is shown. The whole RemoteMessage
        // is handed on with the FLAG_UPDATE_CURRENT flag.
        NotificationUtil.showNotificationFromMessage(this, NotificationUtil.ensureGeneralChannel(this), notificationId,
                PendingIntent.FLAG_UPDATE_CURRENT, title, text, remoteMessage);
    }

    @Override
    public void onNewToken(@NonNull String token)
    {
        super.onNewToken(token);
        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra(RECEIVED_FIREBASE_TOKEN, token);
        // The token travels only as this extra, under RECEIVED_FIREBASE_TOKEN.
        RegistrationIntentService.enqueue(this, intent);
    }

    /**
     * @return The JSON object of a push message's payload.
     */
    protected JSONObject getJsonObjectPayload(String payload) throws JSONException
    {
        // Throws JSONException when the payload is not a JSON object.
        return new JSONObject(payload);
    }
}
