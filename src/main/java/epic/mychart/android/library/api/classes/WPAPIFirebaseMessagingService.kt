package epic.mychart.android.library.api.classes

import android.util.Log
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.google.firebase.messaging.RemoteMessage
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.deeplink.DeepLinkManager
import epic.mychart.android.library.general.DeepLink
import epic.mychart.android.library.pushnotifications.CustomFcmListenerService
import epic.mychart.android.library.pushnotifications.GetPushNotificationDetailsResponse
import epic.mychart.android.library.pushnotifications.PushNotificationServiceProvider
import epic.mychart.android.library.utilities.SessionState
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener

/**
 * This is the MyChart Firebase Messaging Service.
 */
@Suppress("UNUSED", "DEPRECATION")
abstract class WPAPIFirebaseMessagingService : CustomFcmListenerService() {
    /**
     * Called by the Firebase service after it receives a remote message.
     * @param remoteMessage The RemoteMessage object that holds the received Firebase message.
     */
    final override fun onMessageReceived(remoteMessage: RemoteMessage) {
        /**
         * Calls the MyChart implementation service method onMessageReceived(RemoteMessage, IWPDeepLink) with a
         * null IWPDeepLink argument.
         */
        fun forwardMessage(service: WPAPIFirebaseMessagingService, message: RemoteMessage) {
            service.onMessageReceived(message, null)
        }

        // Counts stack frames belonging to this concrete class to detect recursion between the two
        // onMessageReceived overloads.
        var i = 0
        for (string in Thread.currentThread().stackTrace) {
            if (string.className.contains(this.javaClass.simpleName)) {
                i++
            }
        }

        // More than 100 frames means a subclass override keeps calling back into this method, so
        // the message goes straight to the base listener and recursion stops.
        if (i > 100) { // We may be in an infinite loop (rare edge case). Short-circuit it.
            Log.e("MyChart", "The system short-circuited an infinite loop caused by your code invoking WPAPIFirebaseMessagingService.onMessageReceived(RemoteMessage). Call super on the overload that takes the deepLinkIfAvailable parameter as well to avoid this warning.")
            super.onMessageReceived(remoteMessage)
            return
        }

        //If the user is not authenticated, immediately forward the message on to the original implementation
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            forwardMessage(this, remoteMessage)
            return
        }

        //Try to retrieve a deep link from the message
        try {
            // Any parse failure here, including a missing payload or notificationID, lands in the
            // catch below and forwards the message without a deep link.
            val payload = getJsonObjectPayload(remoteMessage.data["payload"])

            val notificationId = payload.getString("notificationID")

            PushNotificationServiceProvider.getFactory().createRequest(SessionState.getUserContext(), notificationId)
                .setOnCompleteListener(object : OnWebServiceCompleteListener<GetPushNotificationDetailsResponse> {
                    override fun onWebServiceComplete(response: GetPushNotificationDetailsResponse?) {
                        val url: String? = response?.pushNotification?.deepLinkUrl

                        // A missing response or URL from the server still delivers the message, just
                        // without a deep link.
                        if (url == null) {
                            forwardMessage(this@WPAPIFirebaseMessagingService, remoteMessage)
                            return
                        }
                        val deepLink: DeepLink? = DeepLinkManager.getDeepLink(remoteMessage)
                        val link = deepLink?.withUrl(url)
                        if (link != null) {
                            // The URL already came from the server, so the extra-data fetch option
                            // is removed to avoid a second round trip when the link executes.
                            link.options2.remove(DeepLinkOption.RetrieveExtraDataFromServer)

                            // Calls the overload directly with a deep link, so forwardMessage is
                            // not used on this path.
                            onMessageReceived(remoteMessage, DeepLink(link))
                        } else {
                            forwardMessage(this@WPAPIFirebaseMessagingService, remoteMessage)
                        }
                    }
                })
                .setOnErrorListener(object : OnWebServiceErrorListener {
                    override fun onWebServiceError(exception: WebServiceFailedException?) {
                        forwardMessage(this@WPAPIFirebaseMessagingService, remoteMessage)
                    }
                })
                .run()
        } catch (e: Exception) {
            //If the message could not be parsed for a deep link, pass on the message to the original implementation
            forwardMessage(this, remoteMessage)
        }
    }

    /**
     * Passes the given RemoteMessage to the onMessageReceived(RemoteMessage, DeepLink) handler.
     * @param remoteMessage The RemoteMessage from Firebase.
     * @param deepLinkIfAvailable The IWPDeepLink that the RemoteMessage points to, if it was able to be retrieved.
     */
    open fun onMessageReceived(remoteMessage: RemoteMessage, deepLinkIfAvailable: IWPDeepLink?) {
        // Subclasses that override this must call super, or the base listener never sees the
        // message.
        super.onMessageReceived(remoteMessage)
    }

    /**
     * Called when the given token changes.
     * @param token A device-specific registration token for delivery of push messages.
     * This value is required in order to receive push notifications.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
