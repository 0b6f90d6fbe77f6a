/*
 * Supplies the deep link URL of a push notification, calling exactly one of onLoaded or onFailed.
 * If a URL was given up front, it is passed to onLoaded at once, on the caller's thread. Otherwise
 * a push-notification-details request is made for notificationId in the session's user context,
 * and its response or error decides which callback runs. wprId plays no part in loading; it is
 * only returned by getWprId.
 */
package epic.mychart.android.library.deeplink;

import com.brivitra.patientengagement.core.deeplink.IDeepLinkLoader;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.pushnotifications.GetPushNotificationDetailsResponse;
import epic.mychart.android.library.pushnotifications.PushNotificationServiceProvider;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringValidator;

import java.util.function.Consumer;

/**
 * Gets the deep link URL of a push notification from the server, unless it is known already.
 */
public class DeepLinkDataLoader implements IDeepLinkLoader {
    private final String notificationId;
    private final String deepLinkUrl;
    private final String wprId;

    public DeepLinkDataLoader(String notificationId, String deepLinkUrl, String wprId) {
        this.notificationId = notificationId;
        this.deepLinkUrl = deepLinkUrl;
        this.wprId = wprId;
    }

    public String getWprId() {
        return wprId;
    }

    /**
     * Passes the notification's deep link URL to onLoaded, or runs onFailed if it can't be had.
     */
    public void load(final Consumer<String> onLoaded, final Runnable onFailed) {
        // A URL given at construction skips the request entirely.
        if (!StringValidator.isEmpty(deepLinkUrl)) {
            onLoaded.accept(deepLinkUrl);
            return;
        }
        PushNotificationServiceProvider.getFactory().createRequest(Session.getUserContext(), notificationId)
                .setOnCompleteListener(new OnWebServiceCompleteListener<GetPushNotificationDetailsResponse>() {
                    @Override
                    public void onWebServiceComplete(GetPushNotificationDetailsResponse response) {
                        // A null response, or a response without a notification, is treated like
                        // an empty URL and goes to onFailed.
                        String url = response != null && response.getPushNotification() != null
                                ? response.getPushNotification().getDeepLinkUrl() : null;
                        if (StringValidator.isEmpty(url)) {
                            onFailed.run();
                        } else {
                            onLoaded.accept(url);
                        }
                    }
                })
                .setOnErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException exception) {
                        // Callers only learn that loading failed; the exception itself is not
                        // passed on.
                        onFailed.run();
                    }
                })
                .run();
    }
}
