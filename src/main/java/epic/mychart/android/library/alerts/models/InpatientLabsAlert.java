/*
 * Models an alert for inpatient lab results tied to an encounter. The constructor reads the lab
 * name, an optional formatted date, the encounter CSN, the encounter alert count and a lab ID from
 * the alert options. getIntent opens one result's detail screen when the count is 1. Otherwise it
 * opens a component test-results list scoped to the encounter, or to the whole patient when
 * encounter access is denied. If no intent comes out of those branches, it shows a not-supported
 * dialog and returns null. getDisplayString produces text only when both the name and the date
 * exist.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPInpatientLabsAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * An alert that tells patient there are inpatient lab results.
 *
 */
public class InpatientLabsAlert extends BaseAlert implements IWPInpatientLabsAlert {
    private String labName;
    /**
     * May be null when createIfValid yields nothing; getDisplayString then returns the empty
     * string.
     */
    private AlertFormattedDate labDate;
    private final String encounterCsn;
    /**
     * Defaults to 0 when the option is missing or does not parse as an integer.
     */
    private final int encounterAlertCount;
    /**
     * Assigned only when the KEY option is non-empty; otherwise it stays null and is passed on as
     * null by getIntent.
     */
    private String labId;

    public InpatientLabsAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
        labName = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.NAME);
        labDate = AlertFormattedDate.createIfValid(context, dummyAlert, true);
        encounterCsn = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.NOW_ENCOUNTER_CSN);
        encounterAlertCount = TextUtils2.parseIntOrDefault(dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.NUMBER_OF_ENCOUNTER_ALERTS), 0);
        String labAlertKey = dummyAlert.getOptions().get(AlertInfo.AlertInfoKey.KEY);
        if (!TextUtils2.isEmpty(labAlertKey)) {
            // The key is split on carets and only the first field becomes the lab ID; for example,
            // "123^456" gives "123". The caret is escaped because split takes a regular expression
            // and ^ is an anchor there.
            String[] split = labAlertKey.split("\\^");
            // A key made only of carets, such as "^^", splits to an empty array because split
            // drops trailing empty strings. This guard keeps split[0] from throwing in that case.
            if (split.length > 0) {
                labId = split[0];
            }
        }
    }

    @Override
    public Intent getIntent(Context context) {
        Intent intent = null;

        // With exactly one result, this branch returns the detail intent directly, built with an
        // encounter-scoped bedside context, and skips the dialog check below.
        if (getCount() == 1) {
            BedsideContext encounterContext = ContextProvider.getInstance().createBedsideContextForEncounterId(Session.getServer(),
                    Session.getAuthenticateResponse(), getPatient(), encounterCsn);
            return TestResultDetailActivity.createIntentWithEncounter(context, getPatientIndex(), getLabId(), encounterContext);
        } else {
            ITestResultsComponentAPI testResultsComponentAPI = ComponentAPIProvider.getDefaultInstance()
                    .getApi(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);

            // When no test-results component is registered, intent stays null and the dialog below
            // is shown.
            if (testResultsComponentAPI != null) {
                BedsideContext encounterContext = ContextProvider.getInstance().createBedsideContextForEncounterId(Session.getServer(),
                        Session.getAuthenticateResponse(), getPatient(), encounterCsn);
                PatientContext patientContext = ContextProvider.getInstance().createPatientContext(Session.getServer(),
                        Session.getAuthenticateResponse(), getPatient());
                // The encounter-scoped list is preferred. The patient-wide list is used only when
                // the encounter check is not ACCESS_ALLOWED but the patient status check is; when
                // both fail, intent stays null.
                if (testResultsComponentAPI.getTestResultsAccess(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                    intent = ComponentActivity.createIntent(context, testResultsComponentAPI.getEncounterTestResultsFragment(encounterContext,
                            BaseFeatureType.TEST_RESULTS_LIST.getName(context)));
                } else if (testResultsComponentAPI.getTestResultsStatus(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                    intent = ComponentActivity.createIntent(context, testResultsComponentAPI.getTestResultsListFragment(patientContext,
                            BaseFeatureType.TEST_RESULTS_LIST.getName(context)));
                }
            }
        }

        // Shows a dialog as a side effect of building the intent, so the user sees the
        // not-supported message whenever this path yields null.
        if (intent == null) {
            AlertDialogs.showTitledMessageText(context,
                    context.getString(R.string.wp_messagebody_unavailable_alert_title),
                    context.getString(R.string.wp_deeplink_notsupported));
        }

        return intent;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public String getDisplayString(Context context) {
        String displayString = "";
        int count = getCount();

        // Both the name and the date are required; if either is missing, the empty string is
        // returned whatever the count.
        if (!TextUtils2.isEmpty(getLabName()) && getLabDate() != null) {
            if (TextViewUtil.isProxyPatient(getPatient())) {
                // The format arguments are nickname, lab name, date and count, with the date
                // passed as the IWPFormattedDate object itself.
                displayString = context.getResources().getQuantityString(R.plurals.wp_alert_inpatientlabs_pt, count, getPatient().getNickname(), getLabName(), getLabDate(), count);
            } else {
                displayString = context.getResources().getQuantityString(R.plurals.wp_alert_inpatientlabs, count, getLabName(), getLabDate(), count);
            }
        }

        return displayString;
    }

    @Override
    public Bitmap getBitmap() {
        return BaseFeatureType.TEST_RESULTS_LIST.getBitmap();
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_testresults;
    }

    @Override
    public boolean isBillingAlert() {
        return false;
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return false;
    }

    @Override
    public int getEncounterAlertCount() {
        return encounterAlertCount;
    }

    @Override
    public String getEncounterCSN() {
        return encounterCsn;
    }

    @Override
    public IWPFormattedDate getLabDate() {
        return labDate;
    }

    @Override
    public String getLabId() {
        return labId;
    }

    @Override
    public String getLabName() {
        return labName;
    }
}
