/*
 * Models an alert for content viewable only on the web, built directly from text, a plural count
 * and a patient index rather than from alert data. The constructor passes null to the base class
 * and sets the inherited fields itself: count 1, the web-only type and the lowest possible
 * priority. The display text depends on the session. With more than one patient access or a self
 * account, it is a plural message chosen by pluralCount with the text inserted; otherwise it is a
 * fixed string. A 2018 feature flag switches both forms to the jump wording.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;

/**
 * An alert for content that is only available on the web.
 *
 */
public class WebOnlyAlert extends BaseAlert {

    /**
     * The text of this alert.
     */
    private String text;

    /**
     * Used for pluralization.
     */
    private int pluralCount;

    public WebOnlyAlert(String text, int pluralCount, int patientIndex) {
        // The base constructor receives null, so the inherited fields used later are assigned by
        // hand below.
        super(null);
        this.patientIndex = patientIndex;
        // The count is fixed at 1 whatever pluralCount is; pluralCount is kept separately for the
        // text.
        this.count = 1;
        this.alertType = AlertType.WEB_ONLY;
        // Integer.MIN_VALUE is the smallest int, so no other alert can have a lower priority
        // value.
        this.priority = Integer.MIN_VALUE;
        this.text = text;
        this.pluralCount = pluralCount;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public Intent getIntent(Context context) {
        return null;
    }

    @Override
    public String getDisplayString(Context context) {
        // Whether web-only alerts can jump to the web
        boolean jumpOnly = Session.hasFeatures2018(AuthenticateResponse.Available2018Features.WEB_ONLY_ALERT_JUMP);
        // Either condition selects the plural form with text; for example, a single self account
        // still takes this branch.
        if (Session.getPatientAccessCount() > 1 || Session.isSelfAccount()) {
            // pluralCount, not count, picks the plural form for the given text.
            return context.getResources().getQuantityString(jumpOnly ? R.plurals.wp_alert_webonly_pt_jump : R.plurals.wp_alert_webonly_pt, getPluralCount(), getText());
        } else {
            // The fixed string takes no arguments, so text and pluralCount go unused on this
            // branch.
            return context.getResources().getString(jumpOnly ? R.string.wp_alert_webonly_jump : R.string.wp_alert_webonly);
        }
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.wp_alert_jump;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return false;
    }

    public String getText() {
        return text;
    }

    public int getPluralCount() {
        return pluralCount;
    }
}
