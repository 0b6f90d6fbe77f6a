/*
 * Alerts about after-visit summaries, built from the options key, visit type, a validated visit
 * date and provider name. Tapping opens the summary itself only for a single visit with a key;
 * otherwise it falls back to the appointment list when that feature is enabled for the patient,
 * and yields null when it is not. The text for one visit needs a date and varies by whether a
 * provider and patient name are shown, while any other count uses a count-based message.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPVisitSummaryAlert;
import epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * An Alert for a visit summary.
 *
 */
public class VisitSummaryAlert extends BaseAlert implements IWPVisitSummaryAlert {
    private String providerName;
    /**
     * Holds the options key, returned by getVisitDAT and used to open one specific summary.
     */
    private String visitKey;
    private AlertFormattedDate visitDate;
    private String visitType;

    public VisitSummaryAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
        visitKey = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.KEY);
        visitType = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.VISIT_TYPE);
        // createIfValid can produce null, which getDisplayString treats as nothing to show for a
        // single visit.
        visitDate = AlertFormattedDate.createIfValid(context, dummyAlert, true);
        providerName = dummyAlert.getOptions().getProviderName();
    }

    /**
     * Gets the Intent to open if clicked.
     *
     * @param context The Context to use in creating the Intent.
     */
    @Override
    public Intent getIntent(Context context) {
        // Get intent to visit summary.
        Intent visitSummaryIntent = null;
        // Both checks are needed: a count of 2 skips this even with a key, and a count of 1 with
        // an empty key falls to the list.
        if (getCount() == 1 && !TextUtils2.isEmpty(getVisitDAT())) {
            visitSummaryIntent = AppointmentAfterVisitSummaryActivity.createAvsIntent(context, getVisitDAT(), getPatientIndex());
        }

        // If message is to multiple visit summaries or no single summary can be opened, get intent to appointment list.
        if (visitSummaryIntent == null && AppointmentListFragment.isPatientFeatureEnabled(getPatientIndex())) {
            // If the list feature is off for this patient index, the method returns null.
            visitSummaryIntent = AppointmentListFragment.createIntent(context);
        }

        return visitSummaryIntent;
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
    protected boolean isHiddenByPolicy() {
        return false;
    }

    @Override
    public boolean isActionable() { return true; }

    @Override
    public String getDisplayString(Context context) {
        // Every count other than 1, including 0, takes the multiple-visit branch.
        if (getCount() == 1) {
            if (getVisitDate() == null) {
                // A single visit without a valid date shows an empty message rather than a
                // sentence with a missing date.
                return "";
            }

            if (TextViewUtil.shouldShowPatientName(getPatient()))
            {
                if (StringUtils.isBlank(getProviderName())) {
                    // The date object is passed as a format argument, so its string form is what
                    // appears.
                    return context.getString(R.string.wp_alert_visitsummary_pt_no_provider, getPatient().getNickname(), getVisitDate());
                }
                else {
                    return context.getString(R.string.wp_alert_visitsummary_pt, getPatient().getNickname(), getProviderName(), getVisitDate());
                }
            }
            else
            {

                if (StringUtils.isBlank(getProviderName())) {
                    return context.getString(R.string.wp_alert_visitsummary_no_provider, getVisitDate());
                }
                else {
                    return context.getString(R.string.wp_alert_visitsummary, getProviderName(), getVisitDate());
                }
            }
        } else {
            if (TextViewUtil.shouldShowPatientName(getPatient()))
            {
                // The count is passed as a string; a count of 3 with names shown gives the
                // nickname and "3".
                return context.getString(R.string.wp_alert_visitsummary_pt_multiple, getPatient().getNickname(), String.valueOf(getCount()));
            }
            else
            {
                return context.getString(R.string.wp_alert_visitsummary_multiple, String.valueOf(getCount()));
            }
        }
    }

    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public String getVisitDAT() {
        // The key is returned under this name and fed to the after-visit-summary intent.
        return visitKey;
    }

    @Override
    public IWPFormattedDate getVisitDate() {
        return visitDate;
    }

    @Override
    public String getVisitType() {
        return visitType;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }
}
