/*
 * Models a FastPass offer alert. It reads an appointment type name and a key from the options map.
 * A tap opens the appointment list only when that feature is enabled for the alert's patient. The
 * display text picks one of four strings, depending on whether a type name is known and whether
 * the alert's patient is a proxy patient. For a proxy patient the patient's nickname is added.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFastPassOfferAlert;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

public class FastPassOfferAlert extends BaseAlert implements IWPFastPassOfferAlert {
    private String appointmentType;
    private String key;

    public FastPassOfferAlert(DummyAlert alert) {
        super(alert);
        this.appointmentType = alert.getOptions().get(AlertInfo.AlertInfoKey.NAME);
        this.key = alert.getOptions().get(AlertInfo.AlertInfoKey.KEY);
    }

    @Override
    public Intent getIntent(Context context) {
        // Returns null when the feature check fails for this patient index, so callers must handle
        // an alert with no destination.
        return AppointmentListFragment.isPatientFeatureEnabled(getPatientIndex()) ? AppointmentListFragment.createIntent(context) : null;
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.APPOINTMENTS_LIST.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_appointments;
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public String getAppointmentType() {
        return appointmentType;
    }

    @Override
    public String getDisplayString(Context context) {
        // A null or empty type name selects the generic wording. With type "Physical" for a proxy
        // patient, the proxy visit-type string receives the nickname and then "Physical".
        if (!TextUtils2.isEmpty(this.appointmentType)) {
            // The proxy check and the nickname both come from getPatient, which resolves this
            // alert's patient index through Session.
            if (TextViewUtil.isProxyPatient(getPatient())) {
                return context.getResources().getString(R.string.wp_alert_autowaitlist_pt_visittype,
                                                        getPatient().getNickname(), this.appointmentType);
            }
            return context.getResources().getString(R.string.wp_alert_autowaitlist_visittype, this.appointmentType);
        } else {
            if (TextViewUtil.isProxyPatient(getPatient())) {
                return context.getResources().getString(R.string.wp_alert_autowaitlist_pt, getPatient().getNickname());
            }
            return context.getResources().getString(R.string.wp_alert_autowaitlist);
        }
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        // Policy never hides this alert, so only a zero count suppresses it.
        return false;
    }
}
