/*
 * Models a refill-ready alert, with the medications icon and a fixed, non-plural message. For
 * proxy patients the message names the patient's nickname. Navigation matches the delivered and
 * pickup refill alerts: a count of one opens the detail screen, and other counts open the refill
 * list. The alert is hidden whenever Session.hasNativeMedications() returns true.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPRxRefillsReadyAlert;
import epic.mychart.android.library.medications.MedicationBodyActivity;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;

public class RxRefillsReadyAlert extends BaseAlert implements IWPRxRefillsReadyAlert {

    public RxRefillsReadyAlert(DummyAlert alert) {
        super(alert);
    }

    @Override
    public Intent getIntent(Context context) {
        Intent intent = null;
        int count = getCount();
        // Only a count of exactly one tries the detail screen for this patient index. Zero,
        // several, or a null detail intent lead to MedicationsActivity's refill list.
        if (count == 1) {
            intent = MedicationBodyActivity.createIntent(context, null, getPatientIndex());
        }

        return (intent != null ? intent : MedicationsActivity.getRefillIntent(context, this));
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.MEDICATIONS_LIST.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_medications;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public String getDisplayString(Context context) {
        // Unlike the delivered and pickup alerts, the count does not enter the text, so one
        // message covers every count.
        if (TextViewUtil.isProxyPatient(getPatient())) {
            return context.getString(R.string.wp_alert_rxrrefill_pt, getPatient().getNickname());
        } else {
            return context.getString(R.string.wp_alert_rxrefill);
        }
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return Session.hasNativeMedications();
    }
}
