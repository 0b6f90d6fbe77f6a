/*
 * Models a balance-due billing alert. It carries the amount due, the account and an overdue flag,
 * all read from the source alert's options map. A tap goes to the billing intent that BillingUtils
 * builds for this alert. Display text picks the overdue or the regular plural resource, each
 * filled with amount, account and count. The alert is hidden whenever Session.isSelfAccount()
 * returns true.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPBillingBalanceDueAlert;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;

public class BillingBalanceDueAlert extends BaseAlert implements IWPBillingBalanceDueAlert {
    private final String amountDue;
    private final String account;
    private final Boolean isOverdue;

    public BillingBalanceDueAlert(DummyAlert alert) {
        super(alert);
        amountDue = alert.getOptions().get(AlertInfo.AlertInfoKey.AMOUNT_DUE);
        account = alert.getOptions().get(AlertInfo.AlertInfoKey.ACCOUNT);
        // Any non-empty IS_OVERDUE value counts as overdue, whatever its text. Only a missing or
        // empty value leaves the flag false.
        isOverdue = !TextUtils2.isEmpty(alert.getOptions().get(AlertInfo.AlertInfoKey.IS_OVERDUE));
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
        return account;
    }

    @Override
    public String getBalanceDue() {
        return amountDue;
    }

    @Override
    public String getDisplayString(Context context) {
        int count = getCount();
        // A single alert needs both an account and an amount, or it shows nothing. With a count
        // above one this check is skipped and the plural form is built regardless.
        if (count == 1 && (TextUtils2.isEmpty(getAccountId()) || TextUtils2.isEmpty(getBalanceDue()))) {
            return "";
        }

        // Both plurals take the same arguments in the same order: amount, account, count. Each
        // goes through StringUtils.getQuantityStringEscaped rather than
        // Resources.getQuantityString.
        if (getIsOverdue()) {
            return StringUtils.getQuantityStringEscaped(context, R.plurals.wp_alert_billingbalancedue_overdue, count, getBalanceDue(), getAccountId(), count);
        }
        return StringUtils.getQuantityStringEscaped(context, R.plurals.wp_alert_billingbalancedue, count, getBalanceDue(), getAccountId(), count);
    }

    @Override
    public boolean getIsOverdue() {
        // The constructor always assigns the Boolean, so unboxing here never meets null.
        return isOverdue;
    }

    @Override
    public boolean isBillingAlert() {
        return true;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return Session.isSelfAccount();
    }
}
