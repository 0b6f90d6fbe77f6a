/*
 * Builds the intents a push notification opens, and both kinds target NotificationActivity. A
 * message whose payload names a server notification id becomes an intent carrying the organization
 * id and notification id extras. Any other message is passed whole as one extra. The extra keys
 * are private here, so the activity reading these intents must use the same strings.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.pushnotifications.NotificationActivity;

import java.util.Map;

/**
 * Builds the intents that notifications open; {@link NotificationActivity} reads them.
 */
public final class NotificationIntentFactory {
    /**
     * Changing a key stops the reader from finding extras written under the old one.
     */
    private static final String ORGID_EXTRA = "epic.mychart.android.library.utilities.NotificationUtil#orgid";
    private static final String PNID_EXTRA = "epic.mychart.android.library.utilities.NotificationUtil#pnidserver";
    private static final String REMOTE_MESSAGE_EXTRA = "epic.mychart.android.library.utilities.NotificationUtil#remotemessage";

    private NotificationIntentFactory() {
    }

    /**
     * @return An intent that handles the push message when its notification is tapped.
     */
    public static Intent createNotificationIntent(Context context, RemoteMessage message) {
        // A message that names its notification on the server (as the messaging service reads it)
        // opens through the notification's details.
        Map<String, String> payload = DeepLinkManager.parsePushNotificationDetails(message.getData().get("payload"));
        // An empty or missing notificationID falls through to passing the whole message.
        // customerID is passed as the organization id even when it is absent, so that extra may be
        // null.
        if (!StringValidator.isEmpty(payload.get("notificationID"))) {
            return createOrgNotificationIntent(context, payload.get("customerID"), payload.get("notificationID"));
        }
        Intent intent = new Intent(context, NotificationActivity.class);
        // The whole message can go in as an extra because RemoteMessage is Parcelable.
        intent.putExtra(REMOTE_MESSAGE_EXTRA, message);
        return intent;
    }

    /**
     * @return An intent for a notification of the organization, with the server's notification id.
     */
    public static Intent createOrgNotificationIntent(Context context, String orgId, String notificationId) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(ORGID_EXTRA, orgId);
        intent.putExtra(PNID_EXTRA, notificationId);
        return intent;
    }
}
