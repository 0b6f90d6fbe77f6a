/*
 * Alerts about new insurance invoices: it keeps the account id from the options, opens the premium
 * billing web screen with this alert, and shows premium billing artwork. It is hidden whenever the
 * server does not support premium billing. The message is a plural resource with the account id
 * and invoice count.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPNewInsuranceInvoicesAlert;
import epic.mychart.android.library.premiumbilling.WebPremiumBillingActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * An alert about new insurance invoices.
 *
 */
public class InsuranceInvoicesAlert extends BaseAlert implements IWPNewInsuranceInvoicesAlert {
    private String accountId;

    public InsuranceInvoicesAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
        accountId = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.ACCOUNT);
    }

    @Override
    public Intent getIntent(Context context) {
        // The activity receives the whole alert rather than only its account id.
        return WebPremiumBillingActivity.createIntent(context, this);
    }

    @Override
    public Bitmap getBitmap() { return BaseFeatureType.PREMIUM_BILLING.getBitmap(); }

    /**
     * Gets the resource id of the icon (drawable) to represent this Alert.
     *
     * @return The resource id. Returns 0 if there is no icon associated with this Alert.
     * @see Context#getDrawable(int)
     */
    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_premium_billing;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        // Hides the alert exactly when the server lacks premium billing support.
        return !BaseFeatureType.PREMIUM_BILLING.isServerSupported();
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getDisplayString(Context context) {
        int newInvoiceCount = getCount();

        // Only a single invoice with a blank account is suppressed; 3 invoices with a blank
        // account still format, passing the blank or null account id.
        if (newInvoiceCount == 1 && StringUtils.isBlank(getAccountId())) {
            return "";
        }

        // The count selects the plural form; the arguments are account id then count.
        return context.getResources().getQuantityString(R.plurals.wp_alert_newinsuranceinvoice,
                newInvoiceCount, getAccountId(), newInvoiceCount);
    }

    @Override
    public boolean isBillingAlert() {
        return true;
    }
}
