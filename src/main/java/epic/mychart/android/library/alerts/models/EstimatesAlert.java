/*
 * Alerts about new cost estimates: tapping builds a payment intent through BillingUtils, and the
 * icon and bitmap come from the patient-estimates feature. The message is a plural resource keyed
 * by the alert's count, with the patient's nickname included when TextViewUtil says names should
 * be shown. It is never hidden by policy.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewEstimatesAlert;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;

public class EstimatesAlert extends BaseAlert implements IWPNewEstimatesAlert {

    public EstimatesAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    public Intent getIntent(Context context) {
        return BillingUtils.createPaymentIntentForAlert(context, this);
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.PATIENT_ESTIMATES.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_estimates;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return false;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public String getDisplayString(Context context) {
        int newEstimatesCount = getCount();

        // With a count of 2 and names shown, this yields the plural form for 2 filled with the
        // nickname and 2; otherwise the same count without a name.
        if (TextViewUtil.shouldShowPatientName(getPatient()))
        {
            return context.getResources().getQuantityString(R.plurals.wp_alerts_estimates_pt,
                    newEstimatesCount, getPatient().getNickname(), newEstimatesCount);
        }
        else
        {
            return context.getResources().getQuantityString(R.plurals.wp_alerts_estimates,
                    newEstimatesCount, newEstimatesCount);
        }
    }

    /**
     * @return True if this is a billing alert. False otherwise.
     */
    @Override
    public boolean isBillingAlert() {
        // Reports false even though tapping leads to a payment screen via BillingUtils.
        return false;
    }
}
