/*
 * Wraps a DummyAlert, through BaseAlert, as an alert for new letters. Tapping it passes this alert
 * to WebLettersActivity, and its bitmap comes from the letters feature. Its text is a plural
 * string chosen by getCount(). The alert is hidden by policy whenever the server does not support
 * the letters feature.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewLettersAlert;
import epic.mychart.android.library.letters.WebLettersActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;

/**
 * Represents letters alerts in WebPortal
 */
public class LettersAlert extends BaseAlert implements IWPNewLettersAlert {
    public LettersAlert(DummyAlert alert) {
        super(alert);
    }

    @Override
    public Intent getIntent(Context c) {
        return WebLettersActivity.getLaunchIntent(c, this);
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.LETTERS.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_letters;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public String getDisplayString(Context c) {
        // The wording without a patient name is used only when both tests pass: patient index 0
        // and a single-patient account. For example, index 0 on an account with more than one
        // patient still gets the "_pt" string with the nickname.
        if (getPatientIndex() == 0 && Session.getAuthenticateResponse().isSinglePatientAccount()) {
            return c.getResources()
                    .getQuantityString(R.plurals.wp_alert_newletter, getCount(), getCount());
        }
        return c.getResources()
                .getQuantityString(R.plurals.wp_alert_newletter_pt, getCount(), getPatient().getNickname(),
                        getCount());
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return !BaseFeatureType.LETTERS.isServerSupported();
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }
}
