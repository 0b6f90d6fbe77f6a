package epic.mychart.android.library.api.classes;

import android.content.Context;

import epic.mychart.android.library.api.interfaces.listeners.IWPPushNotificationsListener;

/**
 * A class to handle changing certain account settings not related to Preferences
 * @deprecated The contents of the class have moved to the {@link WPAPIPushNotifications} class.
 * WPAPIAccountSettings is a barebones class that retains the push notification methods for reference.
 * Developers using these methods should change references to be to the WPAPIPushNotifications class
 */
@Deprecated
public final class WPAPIAccountSettings {

    /**
     * Private constructor: the class only holds static forwarding methods.
     */
    private WPAPIAccountSettings() {}

    /**
     * Changes the status of the device's Push Notifications.
     * @deprecated moved to the {@link WPAPIPushNotifications} class
     * @param listener The IWPPushNotificationsListener that will be listening for the response that might contain an error
     * @param val true if Push Notifications should be enabled, false if not
     */
    @Deprecated
    public static void setPushNotificationsStatus(Context context, IWPPushNotificationsListener listener, boolean val) {
        // Forwards unchanged, so behaviour matches WPAPIPushNotifications exactly.
        WPAPIPushNotifications.setPushNotificationsStatus(context, listener, val);
    }

    /**
     * Gets whether or not the device's Push Notifications are enabled.
     * @deprecated moved to the {@link WPAPIPushNotifications} class
     * @param listener The IWPPushNotificationsListener that will be listening for the response that might contain an error
     */
    @Deprecated
    public static void getPushNotificationsStatus(IWPPushNotificationsListener listener) {
        // Forwards unchanged to WPAPIPushNotifications.
        WPAPIPushNotifications.getPushNotificationsStatus(listener);
    }

}
