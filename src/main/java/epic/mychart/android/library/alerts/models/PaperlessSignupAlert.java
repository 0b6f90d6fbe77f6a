/*
 * Wraps a DummyAlert as a billing alert that invites the user to sign up for paperless billing.
 * Tapping it passes this alert to PaperlessSignupActivity, and its bitmap and icon come from the
 * billing feature. It is never hidden by policy, and it shows one fixed string with no count or
 * patient name.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPPaperlessSignupAlert;
import epic.mychart.android.library.billing.PaperlessSignupActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Represents paperless signup alerts
 */
public class PaperlessSignupAlert extends BaseAlert implements IWPPaperlessSignupAlert {
    public PaperlessSignupAlert(DummyAlert alert) {
        super(alert);
    }

    @Override
    public Intent getIntent(Context context) {
        return PaperlessSignupActivity.createIntent(context, this);
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.BILLING_ACCOUNTS_LIST.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_billing;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public String getDisplayString(Context context) {
        return context.getString(R.string.wp_alert_paperlesssignup);
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return false;
    }

    @Override
    public boolean isBillingAlert() {
        // Returns true. This is the only alert type among these that is marked as a billing alert;
        // every other one returns false.
        return true;
    }
}
