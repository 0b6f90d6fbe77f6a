package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.alerts.AlertType;

public class PushNotificationRegistrationAlert extends BaseAlert {
    /**
     * Also built locally, with a null base alert, so count, type, index and priority must be set
     * by hand.
     */
    public PushNotificationRegistrationAlert(int patientIndex) {
        super(null);
        this.count = 1;
        this.alertType = AlertType.PUSH_NOTIFICATION_REGISTRATION;
        this.patientIndex = patientIndex;
        // Integer.MAX_VALUE makes this the highest priority, so it sorts ahead of all other
        // alerts.
        this.priority = Integer.MAX_VALUE; // Highest possible priority
    }

    /**
     * Retrieve the correct intent for this alert
     *
     * @param context A context.
     * @return The correct intent to launch as a result of clicking this alert.
     */
    @Override
    public Intent getIntent(Context context) {
        // Registration is done from account settings, so the intent opens that screen.
        return AccountSettingsActivity.createIntent(context);
    }

    /**
     * @return bitmap associated to the feature this alert represents.
     */
    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_accountsettings;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    /**
     * @return user-viewable string representation of this alert.
     */
    @Override
    public String getDisplayString(Context c) {
        return c.getString(R.string.wp_alert_pushnotifications);
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return false;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }
}
