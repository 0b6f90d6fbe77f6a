package epic.mychart.android.library.api.interfaces.listeners

/**
 * A listener that is used as a callback to receive push notification details.
 */
interface IWPGetPushNotificationDetailsListener {
    /**
     * Called when push notification details are successfully retrieved
     * @param details - a map of push notification keys and values
     */
    fun onGetPushNotificationDetails(details: MutableMap<String, String>)

    /**
     * Called when push notification details are not successfully retrieved
     */
    fun onFailToGetPushNotificationDetails()
}
