/*
 * Serializable model of a push notification's details, with public fields filled by Gson from the
 * JSON keys named in the annotations; only the deep link URL and payload have getters.
 */
package epic.mychart.android.library.pushnotifications;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushNotification implements Serializable
{
    @SerializedName("PushNotificationID")
    public String _pushNotificationId;

    @SerializedName("FocusWPR")
    public String _focusWpr;

    @SerializedName("DeepLinkURL")
    public String _deepLinkUrl;

    @SerializedName("Payload")
    public String _payload;

    public String getDeepLinkUrl()
    {
        return _deepLinkUrl;
    }

    /**
     * @return The payload the push notification was sent with, as JSON.
     */
    public String getPayload()
    {
        return _payload;
    }
}
