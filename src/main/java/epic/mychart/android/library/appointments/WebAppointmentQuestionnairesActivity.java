/*
 * WebView activity that runs appointment questionnaires for one appointment contact serial number
 * and an optional organization. newIntent packs both values. parseIntent reads them back, picks a
 * web action from the session features and the organization, and starts a web session scoped to
 * that organization. Finishing the workflow reports RESULT_OK to the caller, while back navigation
 * walks the web history before logging out.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView activity that handles MO questionnaires for appointments and general, non-appointment questionnaires.
 *
 *
 */
public class WebAppointmentQuestionnairesActivity extends JavaScriptWebViewActivity {
    /**
     * Returns null when the context is null or the serial number is blank, so callers must check.
     * A null organization is allowed because parseIntent replaces it.
     */
    public static Intent newIntent(Context context, String contactSerialNumber,
                                   OrganizationInfo organizationInfo) {
        if (context != null && !StringUtils.isBlank(contactSerialNumber)) {
            Intent intent = new Intent(context, WebAppointmentQuestionnairesActivity.class);
            intent.putExtra(APPT_CSN_KEY,
                    contactSerialNumber);
            intent.putExtra(APPT_ORG_KEY,
                    organizationInfo);
            return intent;
        }
        return null;
    }

    private final static String APPT_CSN_KEY = "epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptcsnkey";
    private final static String APPT_ORG_KEY = "epic.mychart.android.library.appointments.WebAppointmentQuestionnairesActivity#apptorgkey";

    @Override
    protected void onWorkflowCompleteAndClose(Uri errorUri) {
        // The result is set before the base class closes, so the caller receives RESULT_OK.
        setResult(RESULT_OK, new Intent());
        super.onWorkflowCompleteAndClose(errorUri);
    }

    @Override
    protected void onCancelWorkflowDone() {
        // Back steps through the WebView history and clears the pending-back flag. With no history
        // left, the activity logs out and exits.
        if (webView.canGoBack()) {
            webView.goBack();
            backPending.set(false);
        } else {
            logoutAndExit();
        }
    }

    @Override
    protected void handleWorkflowUrl(String rawUrl) {
        finishWithResult(true);
        super.handleWorkflowUrl(rawUrl);
    }

    @Override
    protected void goBackOrExit() {
        // A back press routes to the child-organization popup check instead of the base
        // navigation.
        checkForChildOrgPopup();
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        buttonType = 2;
        titleOverride = BaseFeatureType.QUESTIONNAIRES.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);

        // Get the organization info
        orgInfo = intent.getParcelableExtra(APPT_ORG_KEY);
        // An empty OrganizationInfo stands in when none was passed, so the isExternal calls below
        // never meet null.
        if (orgInfo == null) {
            orgInfo = new OrganizationInfo();
        }

        // Get the appointment csn
        final String contactSerialNumber = intent.getStringExtra(APPT_CSN_KEY);
        if (StringUtils.isBlank(contactSerialNumber)) {
            // A missing serial number shows a server error and starts no web session.
            showServerError();
        } else {
            List<Parameter> params = new ArrayList<>();
            params.add(new Parameter("csn", contactSerialNumber));
            String webAction;
            // The newer actions are used only when the direct-URL feature is on and the
            // organization is not external. Patients with general questionnaire access get one
            // action and the others get the history action, while external organizations always
            // use the older action name.
            if (SessionState.hasFeatures2018(AuthenticateResponse.Available2018Features.MO_DIRECT_URL) && !orgInfo.isExternal()) {

                if (SessionState.matchesPatient("GENERALQUESTIONNAIRE", SessionState.getPatientAccess(getPatientIndex()))) {
                    webAction = "apptquestionnaire";
                } else {
                    webAction = "appthistques";
                }
            } else {
                webAction = "AppointmentQuestionnaires";
            }
            startWebSessionWithOrg(webAction, params, true, orgInfo.isExternal(), orgInfo.getOrganizationID());
        }
    }

    @Override
    protected void onInitialize() {
        setCacheMode2(WebSettings.LOAD_DEFAULT);

        setTitle(titleOverride);
    }
}
