/*
 * Models an expired FastPass offer alert. It shows the appointments icon and a fixed message,
 * which names the patient's nickname when the alert's patient is a proxy patient. It offers no
 * destination, and only a zero count suppresses it.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPFastPassOfferExpiredAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;

public class FastPassOfferExpiredAlert extends BaseAlert implements IWPFastPassOfferExpiredAlert {
    public FastPassOfferExpiredAlert(DummyAlert alert) {
        super(alert);
    }

    @Override
    public Intent getIntent(Context context) {
        // Always returns null, so a caller has no screen to open for this alert.
        return null;
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.APPOINTMENTS_LIST.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_appointments;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public String getDisplayString(Context context) {
        // For a proxy patient, the nickname fills the proxy string's single format argument.
        if (TextViewUtil.isProxyPatient(getPatient())) {
            return context.getString(R.string.wp_alert_expiredwaitlist_pt, getPatient().getNickname());
        } else {
            return context.getString(R.string.wp_alert_expiredwaitlist);
        }
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        // Policy never hides this alert, so the count alone decides suppression.
        return false;
    }
}
