/*
 * Models a refill-due alert carrying the days until due, a prescription name and a key, all from
 * the options map. Display text is built by CustomStrings from named parameters. It picks one of
 * four string types by proxy versus self patient and by one prescription versus several. A tap
 * opens the medications screen in "medrefill" mode. The alert is hidden whenever
 * Session.hasNativeMedications() returns true.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPRxRefillsDueAlert;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.util.HashMap;
import java.util.Map;

public class RxRefillsDueAlert extends BaseAlert implements IWPRxRefillsDueAlert {
    private Integer numberOfDays;
    private String rxName;
    private String key;

    public RxRefillsDueAlert(DummyAlert alert) {
        super(alert);
        AlertInfo info = alert.getOptions();
        // The day count is parsed only when the option is present. A missing option leaves
        // numberOfDays null, and getDisplayString then returns an empty string. An option of "7"
        // becomes 7.
        if (info.get(AlertInfo.AlertInfoKey.NUMBER_OF_DAY) != null) {
            this.numberOfDays = Integer.valueOf(alert.getOptions().get(AlertInfo.AlertInfoKey.NUMBER_OF_DAY));
        } else {
            this.numberOfDays = null;
        }
        this.rxName = alert.getOptions().get(AlertInfo.AlertInfoKey.NAME);
        // The key is exposed through getRxId.
        this.key = alert.getOptions().get(AlertInfo.AlertInfoKey.KEY);
    }

    @Override
    public Intent getIntent(Context context) {
        // This alert and the "medrefill" mode string are handed to MedicationsActivity to build
        // the intent.
        return MedicationsActivity.getRefillIntentWithMode(context, this, "medrefill");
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
        // Without a day count nothing is shown. A single alert also needs a prescription name,
        // while several need only the count. For example, count 3 and 10 days for a self patient
        // selects PATIENT_MULTIPLE with NumberOfPrescriptions "3" and NumberOfDays "10".
        if (getNumberOfDays() == null || (count == 1 && TextUtils2.isEmpty(getRxName()))) {
            return "";
        }

        if (TextViewUtil.isProxyPatient(getPatient())) {
            if (count == 1) {
                // Each map holds the named values for its string type. The proxy variants add
                // PatientNickname to the same keys the self variants use.
                Map<String, String> params = new HashMap<>();
                params.put("PatientNickname", getPatient().getNickname());
                params.put("PrescriptionName", getRxName());
                params.put("NumberOfDays", String.valueOf(getNumberOfDays()));
                return CustomStrings.getCustomString(context, CustomStrings.StringType.RX_REFILL_DUE_ALERT_PROXY_SINGLE, params);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("PatientNickname", getPatient().getNickname());
                params.put("NumberOfPrescriptions", String.valueOf(count));
                params.put("NumberOfDays", String.valueOf(getNumberOfDays()));
                return CustomStrings.getCustomString(context, CustomStrings.StringType.RX_REFILL_DUE_ALERT_PROXY_MULTIPLE, params);
            }
        } else {
            // A single prescription is named by PrescriptionName. Several are counted by
            // NumberOfPrescriptions instead.
            if (count == 1) {
                Map<String, String> params = new HashMap<>();
                params.put("PrescriptionName", getRxName());
                params.put("NumberOfDays", String.valueOf(getNumberOfDays()));
                return CustomStrings.getCustomString(context, CustomStrings.StringType.RX_REFILL_DUE_ALERT_PATIENT_SINGLE, params);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("NumberOfPrescriptions", String.valueOf(count));
                params.put("NumberOfDays", String.valueOf(getNumberOfDays()));
                return CustomStrings.getCustomString(context, CustomStrings.StringType.RX_REFILL_DUE_ALERT_PATIENT_MULTIPLE, params);
            }
        }
    }

    @Nullable
    @Override
    public Integer getNumberOfDays() {
        return numberOfDays;
    }

    @Override
    public String getRxName() {
        return rxName;
    }

    public String getRxId() {
        return key;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        // Shares the medications policy of the other refill alerts.
        return Session.hasNativeMedications();
    }
}
