/*
 * Builds a password-expiry warning from a DummyAlert and reads the expiration date once, in the
 * constructor. Tapping the alert opens account settings. Its text puts the formatted date into a
 * fixed string. The alert is hidden by policy whenever DeviceRegistrationUtil reports that
 * password change is not available.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.accountsettings.DeviceRegistrationUtil;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPPasswordExpireAlert;

/**
 * Represents alerts that warn about an account password getting close to expiry.
 */
public class PasswordExpireAlert extends BaseAlert implements IWPPasswordExpireAlert {
    private AlertFormattedDate expirationDate;  // The date the password will expire

    public PasswordExpireAlert(Context context, DummyAlert alert) {
        super(alert);

        // The date is built once here with the constructor's Context, and the other methods reuse
        // it. getDisplayString and getExpirationDate both read this field, and getDisplayString
        // checks it for null first.
        expirationDate = AlertFormattedDate.create(context, alert);
    }

    @Override
    public Intent getIntent(Context context) {
        return AccountSettingsActivity.createIntent(context);
    }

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

    @Override
    public String getDisplayString(Context c) {
        // With no expiration date, the text is an empty string rather than a message with a
        // missing date.
        if (getExpirationDate() == null) {
            return "";
        }

        return c.getString(R.string.wp_alert_passwordexpire, getExpirationDate().getFormattedDate());
    }

    @Override
    protected boolean isHiddenByPolicy() {
        // This is the only gate on this alert's visibility. It does not depend on the alert's
        // count, patient or date.
        return !DeviceRegistrationUtil.isPasswordChangeAvailable();
    }

    /**
     * @return The date the account password expires.
     */
    @Override
    public IWPFormattedDate getExpirationDate() {
        return expirationDate;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }
}
