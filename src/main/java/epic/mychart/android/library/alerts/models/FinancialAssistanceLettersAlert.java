/*
 * Alerts about new financial assistance letters, using the billing icon and bitmap and opening the
 * financial assistance web screen for the alert's patient. The message comes from
 * getQuantityMessage, which takes the patient index and the session's proxy flag as parameters.
 * The alert is hidden by policy for self accounts and counts as a billing alert.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewFinancialAssistanceLettersAlert;
import epic.mychart.android.library.billing.WebFinancialAssistanceActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;

public class FinancialAssistanceLettersAlert extends BaseAlert implements IWPNewFinancialAssistanceLettersAlert {

    public FinancialAssistanceLettersAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public Intent getIntent(Context context) {
        return WebFinancialAssistanceActivity.createIntentIfAllowed(context, getPatientIndex());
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

    @Override
    public boolean isActionable() {
        return true;
    }

    /**
     * @return The display string for this Alert.
     */
    @Override
    public String getDisplayString(Context context) {
        // The proxy flag is read from the session's authenticate response each time the text is
        // built.
        return getQuantityMessage(context, getPatientIndex(), Session.getAuthenticateResponse().isProxy());
    }

    @Override
    public int getLettersCount() {
        // The letter count is simply the base alert's count.
        return getCount();
    }

    /**
     * @return True if this is a billing alert. False otherwise.
     */
    @Override
    public boolean isBillingAlert() {
        return true;
    }

    protected String getQuantityMessage(Context context, int patientIndex, boolean isProxy) {
        int count = getCount();

        // A zero count returns an empty string before any resource lookup.
        if (count == 0) {
            return "";
        }

        // Only patient index 0 on a proxy login drops the name; index 2 on a proxy login, or index
        // 0 without proxy, both use the nickname form.
        if (patientIndex == 0 && isProxy) {
            return context.getResources().getQuantityString(R.plurals.wp_alert_newfaletter,
                    getCount(), getCount());
        }
        else {
            return context.getResources().getQuantityString(R.plurals.wp_alert_newfaletter_pt,
                    getCount(), getPatient().getNickname(), getCount());
        }
    }
}
