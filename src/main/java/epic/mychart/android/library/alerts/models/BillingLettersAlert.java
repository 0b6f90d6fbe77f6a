package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPNewBillingLettersAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtils2;

/**
 * A billing letters alert.
 *
 */
public class BillingLettersAlert extends BaseAlert implements IWPNewBillingLettersAlert {
    /**
     * Stays null when the alert options have no account entry, which makes getDisplayString return
     * an empty string.
     */
    private String accountId;
    private Integer guarantorCount;

    public BillingLettersAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
        accountId = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.ACCOUNT);
        // Guarantor Count.
        if (dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.GUARANTOR_COUNT) != null) {
            // Integer.valueOf throws NumberFormatException on a non-numeric value, so a malformed
            // guarantor count fails construction of the whole alert.
            guarantorCount = Integer.valueOf(dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.GUARANTOR_COUNT));
        }
        else {
            // A missing guarantor count is treated as a single guarantor, so the single-account
            // message is used.
            guarantorCount = 1;
        }
    }

    /**
     * Gets the Intent to open if clicked.
     *
     * @param context The Context to use in creating the Intent.
     */
    @Override
    public Intent getIntent(Context context) {
        // No screen is opened from this alert, even though isActionable reports true.
        return null;
    }

    /**
     * Gets the Bitmap to represent this Alert.
     *
     * @return The Bitmap to represent this Alert.
     */
    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.BILLING_ACCOUNTS_LIST.getBitmap();
    }

    /**
     * Gets the resource id of the icon (drawable) to represent this Alert.
     *
     * @return The resource id. Returns 0 if there is no icon associated with this Alert.
     * @see Context#getDrawable(int)
     */
    @Override
    public int getIconResId() {
        return 0;
    }

    /**
     * @return True if this Alert can open a view.
     */
    @Override
    public boolean isActionable() {
        return true;
    }

    /**
     * @return The account number for the user.
     */
    @Override
    public String getAccountId() {
        return accountId;
    }

    /**
     * @return The display string for this Alert.
     */
    @Override
    public String getDisplayString(Context context) {
        int newLetterCount = getCount();

        // Both the account id and the guarantor count are needed for any text; without them the
        // alert shows an empty string.
        if (!TextUtils2.isEmpty(getAccountId()) && getGuarantorCount() != null) {

            // With more than one guarantor the message gives the guarantor count and letter count
            // instead of one account id, e.g. "3" guarantors and "2" letters.
            if (getGuarantorCount() > 1) {
                return context.getResources().getString(R.string.wp_alert_newbillingletter_multiguarantor,
                        Integer.toString(getGuarantorCount()), Integer.toString(newLetterCount));
            }
            else {
                // The letter count is passed twice: once to pick the plural form and once as a
                // format argument.
                return context.getResources().getQuantityString(R.plurals.wp_alert_newbillingletter,
                        newLetterCount, getAccountId(), newLetterCount);
            }

        }
        else {
            return "";
        }
    }

    @Override
    public Integer getGuarantorCount() {
        return guarantorCount;
    }

    /**
     * @return True if this is a billing alert. False otherwise.
     */
    @Override
    public boolean isBillingAlert() {
        return true;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        // This alert is always hidden by policy, whatever its contents.
        return true;
    }
}
