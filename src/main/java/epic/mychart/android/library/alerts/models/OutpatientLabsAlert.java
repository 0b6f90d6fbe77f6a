package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPOutpatientLabsAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * Represents outpatient labs alerts in WebPortal
 */
public class OutpatientLabsAlert extends BaseAlert implements IWPOutpatientLabsAlert {
    private String labId;                // The lab id of this alert
    private AlertFormattedDate labDate;  // The lab result date of this alert
    private String labName;              // The lab name of this alert

    public OutpatientLabsAlert(Context context, DummyAlert alert) {
        super(alert);

        labName = alert.getOptions().get(AlertInfo.AlertInfoKey.NAME);
        // The date may be null when the option is not valid. getDisplayString then falls back to
        // the count-only format.
        labDate = AlertFormattedDate.createIfValid(context, alert, true);
        String rawLabId = alert.getOptions().get(AlertInfo.AlertInfoKey.KEY);

        // if we have a lab id, keep only the part before the first '^'
        if (!TextUtils2.isEmpty(rawLabId)) {
            String[] labSplit = rawLabId.split("\\^");
            // String.split on a non-empty input always yields at least one element. The check only
            // guards the indexing.
            if (labSplit.length > 0) {
                labId = labSplit[0];
            }
        }
    }

    /**
     * Retrieve the correct intent for this alert
     *
     * @param context A context.
     * @return The correct intent to launch as a result of clicking this alert.
     */
    @Override
    public Intent getIntent(Context context) {
        Intent intent = null;
        // A single result tries the detail screen first. A null intent from that attempt, or a
        // count other than 1, falls through to the component-based list.
        if (getCount() == 1) {
            intent = TestResultDetailActivity.createIntent(context, getPatientIndex(), getLabId());
        }
        if (intent == null) { // If the above wasn't valid, then attempt to launch lab list fragment within
            // the component activity container if the api is available
            ITestResultsComponentAPI api = (ITestResultsComponentAPI)ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (api != null) {
                PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(), Session.getAuthenticateResponse(), getPatient());
                // The list fragment is only used when a patient context exists and the test
                // results component reports ACCESS_ALLOWED.
                if (patientContext != null && api.getTestResultsStatus(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                    intent = ComponentActivity.createIntent(context, api.getTestResultsListFragment(patientContext, BaseFeatureType.TEST_RESULTS_LIST.getName(context)));
                }
            }
            // When no screen can be opened, this shows a "not supported" dialog as a side effect
            // and returns null. Callers must handle a null intent.
            if (intent == null) {
                // Show not supported dialog if the component is not available
                AlertDialogs.showTitledMessageText(context, context.getString(R.string.wp_messagebody_unavailable_alert_title), context.getString(R.string.wp_deeplink_notsupported));
            }
        }
        return intent;
    }

    /**
     * @return bitmap associated to the lab test result feature in your springboard.
     */
    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.TEST_RESULTS_LIST.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_testresults;
    }

    @Override
    public boolean isActionable() {
        // Reported as not actionable, even though getIntent can still open the results.
        return false;
    }

    /**
     * @return user-viewable string representation of this alert.
     */
    @Override
    public String getDisplayString(Context c) {
        int count = getCount();
        // A blank name or a missing date drops to the count-only format, because the detailed
        // format needs both values.
        if (StringUtils.isBlank(getLabName()) || getLabDate() == null) {
            if (TextViewUtil.shouldShowPatientName(getPatient())) {
                return c.getResources()
                        .getQuantityString(R.plurals.wp_alert_labs_pt_2010, count, getPatient().getNickname(),
                                count);
            }
            return c.getResources()
                    .getQuantityString(R.plurals.wp_alert_labs_2010, count, count);
        }
        if (TextViewUtil.shouldShowPatientName(getPatient())) {
            return c.getResources()
                    .getQuantityString(R.plurals.wp_alert_labs_pt, count, getPatient().getNickname(), getLabName(),
                            getLabDate(), count);
        }
        return c.getResources()
                .getQuantityString(R.plurals.wp_alert_labs, count, getLabName(), getLabDate(), count);
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return false;
    }

    /**
     * @return the lab date of this alert
     */
    @Override
    public IWPFormattedDate getLabDate() {
        return labDate;
    }

    /**
     * @return the lab id of this alert
     */
    @Override
    public String getLabId() {
        return labId;
    }

    /**
     * @return the lab name of this alert
     */
    @Override
    public String getLabName() {
        return labName;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }
}
