/*
 * Holds the single PushNotification that Gson fills from the "PushNotification" key of the details
 * answer; the field stays null when the key is absent.
 */
package epic.mychart.android.library.pushnotifications;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer of the pushNotificationDetails web service: the details of one push notification.
 */
public class GetPushNotificationDetailsResponse implements Serializable
{
    @SerializedName("PushNotification")
    private PushNotification pushNotification;

    public PushNotification getPushNotification()
    {
        return pushNotification;
    }
}
