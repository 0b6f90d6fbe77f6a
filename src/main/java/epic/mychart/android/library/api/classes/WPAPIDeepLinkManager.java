package epic.mychart.android.library.api.classes;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.api.interfaces.IWPDeepLink;
import epic.mychart.android.library.api.interfaces.listeners.IWPDeepLinkActionListener;
import epic.mychart.android.library.api.interfaces.listeners.IWPGetPushNotificationDetailsListener;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.pushnotifications.GetPushNotificationDetailsResponse;
import epic.mychart.android.library.pushnotifications.PushNotificationServiceProvider;
import epic.mychart.android.library.utilities.SessionState;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * Static pass-through methods to DeepLinkManager; the action listener it holds is a single shared
 * static slot.
 */
public class WPAPIDeepLinkManager {
    /**
     * Executes the input IWPDeepLink.
     * @param context The context to use when executing the deep link.
     * @param deepLink The IWPDeepLink representing the deep link to execute.
     * @return Returns the result of the deep link execution attempt.
     */
    public static WPAPIDeepLinkExecuteResult execute(@Nullable Context context, @NonNull IWPDeepLink deepLink) {
        return DeepLinkManager.executeLink(context, deepLink);
    }

    /**
     * Executes the provided deep link URI string.
     * @param context The context to use when executing the deep link.
     * @param deepLinkUriString The deep link, as a URI string, to execute.
     * @return Returns the result of the deep link execution attempt.
     */
    public static WPAPIDeepLinkExecuteResult execute(@Nullable Context context, @NonNull String deepLinkUriString) {
        // URI strings always run with both FromFeatureAndCodeModule and AwaitSecurity set, unlike
        // the IWPDeepLink and RemoteMessage overloads, which take no options here.
        return DeepLinkManager.executeWithOptions(context, deepLinkUriString, new HashSet<>(Arrays.asList(DeepLinkOption.FromFeatureAndCodeModule, DeepLinkOption.AwaitSecurity)));
    }

    /**
     * Executes the provided push notification message.
     * @param context The context to use when executing the deep link from the push notification.
     * @param pushNotificationMessage The RemoteMessage representing the push notification to execute.
     * @return Returns the result of the push notification execution attempt.
     */
    public static WPAPIDeepLinkExecuteResult execute(@Nullable Context context, @NonNull RemoteMessage pushNotificationMessage) {
        return DeepLinkManager.executeRemoteMessage(context, pushNotificationMessage);
    }

    /**
     * @deprecated This function has been deprecated.
     */
    @Deprecated
    public static Map<String, String> getDeepLinkInfo() {
        return DeepLinkManager.getDeepLinkInfo();
    }

    /**
     * @deprecated This function has been deprecated.
     */
    @Deprecated
    public static void getPushNotificationDetails(String notificationId, final IWPGetPushNotificationDetailsListener listener) {
        // A blank id or a session that is not fully authenticated fails right away, with no web
        // request sent.
        if (StringUtils.isBlank(notificationId) || WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.FULLY_AUTHENTICATED) {
            listener.onFailToGetPushNotificationDetails();
            return;
        }

        // Listeners are attached before run() so that neither the completion nor the error result
        // can be missed.
        PushNotificationServiceProvider.getFactory().createRequest(SessionState.getUserContext(), notificationId).setOnCompleteListener(new OnWebServiceCompleteListener<GetPushNotificationDetailsResponse>() {
            @Override
            public void onWebServiceComplete(GetPushNotificationDetailsResponse response) {
                // The payload is parsed on success; whatever the response holds goes straight to
                // DeepLinkManager for parsing.
                Map<String, String> pushNotificationDetails = DeepLinkManager.parsePushNotificationDetails(response.getPushNotification().getPayload());
                listener.onGetPushNotificationDetails(pushNotificationDetails);
            }
        }).setOnErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                listener.onFailToGetPushNotificationDetails();
            }
        }).run();
    }

    /**
     * @deprecated This function has been deprecated.
     */
    @Deprecated
    public static boolean hasDeepLink() {
        return DeepLinkManager.hasDeepLink();
    }

    /**
     * Removes the currently registered IWPDeepLinkActionListener.
     */
    public static void removeDeepLinkActionListener() {
        // Clears the shared static listener, whoever registered it.
        DeepLinkManager.deepLinkActionListener = null;
    }

    /**
     * @deprecated This function has been deprecated.
     */
    @Deprecated
    public static void setDeepLink(String url) {
        // A URL set here runs at once with a null context, using the same options as
        // execute(Context, String); its result is discarded.
        WPAPIDeepLinkManager.execute(null, url);
    }

    /**
     * Registers an IWPDeepLinkActionListener.
     * @param listener The IWPDeepLinkActionListener to register.
     */
    public static void setDeepLinkActionListener(IWPDeepLinkActionListener listener) {
        // Replaces any listener registered before, since only one is held at a time.
        DeepLinkManager.deepLinkActionListener = listener;
    }
}
