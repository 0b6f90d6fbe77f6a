package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPProxyAccessExpirationAlert;

public class ProxyAccessExpirationAlert extends BaseAlert implements IWPProxyAccessExpirationAlert {

    private AlertFormattedDate expirationDate;

    /**
     * This alert is built locally rather than from a server alert, so the base receives null and
     * the fields are set here directly.
     */
    public ProxyAccessExpirationAlert(int patientIndex, String formattedDetails) {
        super(null);
        this.patientIndex = patientIndex;
        this.count = 1;
        this.alertType = AlertType.PROXY_ACCESS_EXPIRATION;
        // Integer.MIN_VALUE makes this the lowest priority, so it sorts after every other alert.
        this.priority = Integer.MIN_VALUE; // Lowest possible priority
        this.expirationDate = AlertFormattedDate.ofFormattedDate(formattedDetails);
    }

    /**
     * Retrieve the correct intent for this alert
     *
     * @param context A context.
     * @return The correct intent to launch as a result of clicking this alert.
     */
    @Override
    public Intent getIntent(Context context) {
        // There is no destination. Tapping the alert opens nothing.
        return null;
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
        return R.drawable.wp_alert_access_expiry;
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
        // This needs a patient at patientIndex and a non-null expiration date. Neither is checked
        // here.
        return c.getString(R.string.wp_alert_proxyaccessexpiration, getPatient().getNickname(), getExpirationDate().getFormattedDate());
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return false;
    }

    @Override
    public IWPFormattedDate getExpirationDate() {
        return expirationDate;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }
}
