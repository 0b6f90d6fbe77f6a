/*
 * Holder for the DeepLinkCallback interface; its private constructor keeps it from being
 * instantiated. The callback gets both the notification and its deep link.
 */
package epic.mychart.android.library.deeplink;

import com.brivitra.patientengagement.core.deeplink.IDeepLink;

import epic.mychart.android.library.pushnotifications.PushNotification;

/**
 * Callbacks of opening deep links.
 */
public final class DeepLinkHandler {
    private DeepLinkHandler() {
    }

    /**
     * Told when a notification was opened that carries no deep link to open.
     */
    public interface DeepLinkCallback {
        void onNonDeepLinkPushIntent(PushNotification notification, IDeepLink deepLink);
    }
}
