/*
 * Feed item holding the email and phone strings that the server sends for notification
 * preferences, shown with the notification-preferences layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class NotificationPreferencesFeedItem extends FeedItem {
    @SerializedName("Email")
    private String _email;
    @SerializedName("Phone")
    private String _phone;

    /**
     * Constant URI for the confirm action, public so that action URIs can be compared against it.
     */
    public static final String NOTIFICATION_PREFERENCES_CONFIRM_ACTION_URI = "epichttp://notificationPreferences/confirmAction";

    public String getEmail() {
        return _email;
    }

    public String getPhone() {
        return _phone;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_notification_preferences;
    }
}
