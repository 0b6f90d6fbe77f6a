/*
 * Models a delivered-refill alert. A single delivered refill opens the medication detail screen
 * for the alert's patient, and any other count opens MedicationsActivity's refill list. Text comes
 * from a plural resource keyed on the count, with the patient's nickname added for proxy patients.
 * The alert is hidden whenever Session.hasNativeMedications() returns true.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPRxRefillsDeliveredAlert;
import epic.mychart.android.library.medications.MedicationBodyActivity;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;

public class RxRefillsDeliveredAlert extends BaseAlert implements IWPRxRefillsDeliveredAlert {
    public RxRefillsDeliveredAlert(DummyAlert alert) {
        super(alert);
    }

    @Override
    public Intent getIntent(Context context) {
        Intent intent = null;
        int count = getCount();
        // With count 1 the detail intent is tried first. With count 3 it is skipped and the
        // refill-list intent is returned. A null detail intent also falls back to the list.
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
        int count = getCount();
        if (TextViewUtil.isProxyPatient(getPatient())) {
            // The count is passed twice. It first selects the plural form, then serves as a format
            // argument after the nickname.
            return context.getResources().getQuantityString(R.plurals.wp_alert_rxrefilldelivered_pt, count, getPatient().getNickname(), count);
        }
        return context.getResources().getQuantityString(R.plurals.wp_alert_rxrefilldelivered, count, count);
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
