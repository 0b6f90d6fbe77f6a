/*
 * Builds a new-billing-statements alert from a DummyAlert's options, keeping the account id, a
 * formatted statement date and a guarantor count that falls back to 1 when the option is absent.
 * The display text is chosen from three resource strings based on whether the account id and date
 * are present and on how many guarantors there are. Tapping goes through BillingUtils, and the
 * alert is hidden by policy whenever the session is a self account.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPNewBillingStatementsAlert;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;

/**
 * An alert about new billing statements.
 *
 */
public class BillingStatementsAlert extends BaseAlert implements IWPNewBillingStatementsAlert {
    private String accountId;
    private AlertFormattedDate statementDate;
    /**
     * Stored as an int, so getGuarantorCount boxes it and can never return null.
     */
    private int guarantorCount;

    public BillingStatementsAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
        accountId = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.ACCOUNT);
        statementDate = AlertFormattedDate.create(context, dummyAlert);
        // Guarantor Count.
        if (dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.GUARANTOR_COUNT) != null) {
            // Integer.valueOf throws NumberFormatException if the option is not a decimal integer;
            // an option of "3" yields 3.
            guarantorCount = Integer.valueOf(dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.GUARANTOR_COUNT));
        }
        else {
            // With no option the alert counts as single-guarantor, which routes display to the
            // generic or per-account message.
            guarantorCount = 1;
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
    protected boolean isHiddenByPolicy() {
        return Session.isSelfAccount();
    }

    /**
     * @return True if this is a billing alert. False otherwise.
     */
    @Override
    public boolean isBillingAlert() {
        return true;
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getDisplayString(Context context) {
        int newStatementCount = getCount();

        // The generic message needs both missing data and at most one guarantor: no date with 1
        // guarantor gives the generic text, but no date with 2 guarantors falls through to the
        // multi-guarantor message.
        if ((TextUtils2.isEmpty(getAccountId()) || getStatementDate() == null) && getGuarantorCount() <= 1) {
            return context.getResources().getString(R.string.wp_alerts_newstatement_2010);
        }
        else {
            if (getGuarantorCount() > 1) {
                // Both numbers go in as strings, so the resource's placeholders must take strings.
                return context.getResources().getString(R.string.wp_alerts_newstatement_multiguarantor,
                        Integer.toString(getGuarantorCount()), Integer.toString(newStatementCount));
            }
            else {
                // The statement count picks the plural form; the arguments are date, account id
                // and count, in that order.
                return context.getResources().getQuantityString(R.plurals.wp_alerts_newstatement,
                        newStatementCount, getStatementDate(), getAccountId(), newStatementCount);
            }
        }
    }

    @Override
    public Integer getGuarantorCount() {
        return guarantorCount;
    }

    @Override
    public AlertFormattedDate getStatementDate() {
        return statementDate;
    }
}
