/*
 * Runs a message task, such as a questionnaire or a ticket, in a JavaScript web view. createIntent
 * packs the mode, message id, task id and organization into extras. parseIntent reads them back,
 * derives the button code and title from the mode, and then either shows a server error for a
 * blank mode or starts a web session with mid and task parameters for the chosen organization. In
 * questionnaire modes, a workflow URL finishes the activity with a true result, and cancelling
 * steps back through the web view's history before logging out.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to handle web messages tasks, new ticket and questionnaires
 */
public class WebMessageTasksActivity extends JavaScriptWebViewActivity {

    /**
     * Returns null for a null context, so callers must check before starting it.
     */
    public static Intent createIntent(Context context, String modeName, String messageID, String taskID, OrganizationInfo orgInfo) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, WebMessageTasksActivity.class);
        intent.putExtra("epic.mychart.android.library.appointments.WebMessageTasksActivity#modekey", modeName);
        intent.putExtra("epic.mychart.android.library.appointments.WebMessageTasksActivity#messageidkey", messageID);
        intent.putExtra("epic.mychart.android.library.appointments.WebMessageTasksActivity#taskidkey", taskID);
        intent.putExtra("epic.mychart.android.library.appointments.WebMessageTasksActivity#orgkey", orgInfo);
        return intent;
    }

    protected String mode = null;

    /**
     * Case-insensitive mapping: "Questionnaire" or "HistoryQuestionnaire" gives 2, "Ticket" gives
     * 1, and anything else, including an empty string, gives 0.
     */
    protected int getModeCode(String modeName) {
        int mode_code = 0;
        if (modeName.equalsIgnoreCase("Questionnaire") ||
                modeName.equalsIgnoreCase("HistoryQuestionnaire")) {
            mode_code = 2;
        } else if (modeName.equalsIgnoreCase("Ticket")) {
            mode_code = 1;
        }

        return mode_code;
    }

    /**
     * Uses the same mode matching as getModeCode; an unrecognized mode gives an empty label.
     */
    protected String getModeLabel(String modeName) {
        String lbl = "";

        if (modeName.equalsIgnoreCase("Questionnaire") ||
                modeName.equalsIgnoreCase("HistoryQuestionnaire")) {
            lbl = BaseFeatureType.QUESTIONNAIRES.getName(this);
        } else if (modeName.equalsIgnoreCase("Ticket")) {
            lbl = BaseFeatureType.WEB_SCHEDULE_APPOINTMENT.getName(this);
        }

        return lbl;
    }


    @Override
    protected void onCancelWorkflowDone() {
        // Each cancel steps one page back and clears backPending; the activity logs out and exits
        // only when the web history is empty.
        if (webView.canGoBack()) {
            webView.goBack();
            backPending.set(false);
        } else {
            logoutAndExit();
        }
    }


    @Override
    protected void handleWorkflowUrl(String url) {
        super.handleWorkflowUrl(url);

        // Ticket mode stays in the web view; only the two questionnaire modes end the activity
        // here.
        if (mode.equalsIgnoreCase("Questionnaire") ||
                mode.equalsIgnoreCase("HistoryQuestionnaire")) {
            finishWithResult(true);
        }

    }

    @Override
    protected void goBackOrExit() {
        // Back presses go to checkForChildOrgPopup instead of the default back handling.
        checkForChildOrgPopup();
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);

        mode = intent.getStringExtra("epic.mychart.android.library.appointments.WebMessageTasksActivity#modekey");
        String messageID = intent.getStringExtra("epic.mychart.android.library.appointments.WebMessageTasksActivity#messageidkey");
        String taskID = intent.getStringExtra("epic.mychart.android.library.appointments.WebMessageTasksActivity#taskidkey");
        orgInfo = intent.getParcelableExtra("epic.mychart.android.library.appointments.WebMessageTasksActivity#orgkey");

        // A missing organization becomes empty ids and non-external, so the session below starts
        // with an empty organization id.
        if (orgInfo == null) {
            orgInfo = new OrganizationInfo("", "", false);
        }

        // These run before the blank-mode check, so a null mode is treated as empty here and
        // showServerError can still be reached.
        buttonType = getModeCode(mode == null ? "" : mode);
        titleOverride = getModeLabel(mode == null ? "" : mode);
        loadingContainer = findViewById(R.id.Loading_Container);

        if (StringUtils.isBlank(mode)) {
            showServerError();
        } else {
            // Empty or null ids are left out, so the session gets zero, one or two parameters.
            // Example: messageID "M" with no taskID gives only mid=M.
            List<Parameter> parameterList = new ArrayList<>();
            if (!TextUtils2.isEmpty(messageID)) {
                parameterList.add(new Parameter("mid", messageID));
            }

            if (!TextUtils2.isEmpty(taskID)) {
                parameterList.add(new Parameter("task", taskID));
            }
            startWebSessionWithOrg(mode, parameterList, true, orgInfo.isExternal(), orgInfo.getOrganizationID());
        }
    }

    @Override
    protected void onInitialize() {
        // The title comes from titleOverride, which parseIntent fills from the mode label.
        setTitle(titleOverride);
    }
}
