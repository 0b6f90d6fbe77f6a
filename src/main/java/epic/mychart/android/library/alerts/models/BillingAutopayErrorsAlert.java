/*
 * Models an autopay-error billing alert. It reads the account ID and guarantor count from the
 * source alert's options map. A tap hands this alert to BillingUtils to build the billing intent.
 * Display text comes from a plural resource filled with the account ID and count. The alert is
 * hidden whenever Session.isSelfAccount() returns true.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPBillingAutopayErrorsAlert;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;

public class BillingAutopayErrorsAlert extends BaseAlert implements IWPBillingAutopayErrorsAlert {
    @Nullable
    private String accountId;
    @Nullable
    private Integer guarantorCount;

    public BillingAutopayErrorsAlert(DummyAlert alert) {
        super(alert);
        // Either option may be absent. accountId then stays null, which getDisplayString treats as
        // blank.
        accountId = alert.getOptions().get(AlertInfo.AlertInfoKey.ACCOUNT);
        String guarantorCountString = alert.getOptions().get(AlertInfo.AlertInfoKey.GUARANTOR_COUNT);
        // Defaults to one when the count is missing or not a number
        guarantorCount = 1;
        try {
            // Integer.valueOf throws NumberFormatException for a null string as well as for
            // non-numeric text, which is how a missing option reaches the default.
            guarantorCount = Integer.valueOf(guarantorCountString);
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    public Intent getIntent(Context context) {
        return BillingUtils.createBillingIntentForAlert(context, this);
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
    @Nullable
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getDisplayString(Context context) {
        int count = getCount();
        // Text is built for several alerts, or for one alert with a non-blank account ID. A single
        // alert without an account gives an empty string. With count 1 and account "A12", the
        // singular form receives "A12" and then 1 as its format arguments.
        if (count > 1 || !StringUtils.isBlank(getAccountId())) {
            return context.getResources().getQuantityString(R.plurals.wp_alert_billingautopayerror, count, getAccountId(), count);
        } else {
            return "";
        }
    }

    @Override
    @Nullable
    public Integer getGuarantorCount() {
        return guarantorCount;
    }

    @Override
    public boolean isBillingAlert() {
        return true;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        // The alert is suppressed whenever the session is on the user's own account, whatever the
        // count.
        return Session.isSelfAccount();
    }
}
