/*
 * Hosts a patient-assigned questionnaire in a JavaScript web view. createIntent packs the
 * questionnaire id, task id and task instant into extras; parseIntent reads them back and loads a
 * custom-mode web session. handleWorkflowUrl watches workflow URLs for a qtnStatus query
 * parameter. A finished status returns a result and reports the task status to the to-do
 * component; a cancelled status calls logoutAndExit and closes the screen. Missing or blank extras
 * show a generic server-error toast and close the screen at once.
 */
package epic.mychart.android.library.todo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.StringValidator;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Will create an intent to host a patient-assigned questionnaire
 *
 * Use example:
 * PatientAssignedQuestionnaireWebViewActivity.createIntent(this,
 *                                                          questionnaireId,
 *                                                          taskId,
 *                                                          taskInstant);
 */
public class PatientAssignedQuestionnaireWebViewActivity extends JavaScriptWebViewActivity {

    private String questionnaireId;
    private String taskId;
    private String taskInstant;

    /**
     * The three extra keys must match the ones parseIntent reads; taskInstant may be empty but not
     * null, or the screen closes at once.
     */
    public static Intent createIntent(Context context, String questionnaireId, String taskId, String taskInstant) {
        Intent intent = new Intent(context, PatientAssignedQuestionnaireWebViewActivity.class);
        intent.putExtra("svyQtn", questionnaireId);
        intent.putExtra("taskID", taskId);
        intent.putExtra("taskInstant", taskInstant);

        return intent;
    }

    @Override
    protected void handleWorkflowUrl(String url) {
        // While isLogoutPage is set, every workflow URL is ignored.
        if (!isLogoutPage) {
            Uri uri = Uri.parse(url);
            String qtnStatusValue = uri.getQueryParameter("qtnStatus");
            // Only the exact values finished and cancelled act; any other value, or no parameter,
            // leaves the page as it is. For example, a URL ending in ?qtnStatus=finished takes the
            // first branch.
            if (qtnStatusValue != null) {
                if (qtnStatusValue.equals("finished")) {
                    finishWithResult(true);
                    submitQuestionnaire();
                } else if (qtnStatusValue.equals("cancelled")) {
                    logoutAndExit();
                    finish();
                }
            }
        }
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        buttonType = 2;
        titleOverride = BaseFeatureType.QUESTIONNAIRES.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);

        questionnaireId = intent.getStringExtra("svyQtn");
        taskId = intent.getStringExtra("taskID");
        taskInstant = intent.getStringExtra("taskInstant");

        // The questionnaire id must not be blank and the task id must not be empty, but
        // taskInstant only has to be non-null, so an empty instant still loads.
        if (!StringUtils.isBlank(questionnaireId) &&
                !StringValidator.isEmpty(taskId) &&
                taskInstant != null) {
            // The questionnaire id is the only extra sent to the web session; the task id and
            // instant are kept for submitQuestionnaire.
            List<Parameter> params = new ArrayList<>();
            params.add(new Parameter("mode", "questionnaire"));
            params.add(new Parameter("link", "1"));
            params.add(new Parameter("src", "list"));
            params.add(new Parameter("svyQtn", questionnaireId));
            params.add(new Parameter("sourceActivity", "ToDo"));
            loadWebSession("custommode", params, true);
        } else {
            Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onInitialize() {
        setTitle(titleOverride);
    }

    /**
     * Hands the task to the to-do component, returns the result and closes the activity.
     */
    private void submitQuestionnaire() {
        // When the to-do component is missing, the task status is not sent but the result is still
        // returned and the screen still closes.
        IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        if (toDoComponentAPI != null) {
            // The patient context is built from the session's server, login response and current
            // patient access, and the task id and instant are passed with this activity.
            toDoComponentAPI.putTaskStatus(ContextProvider.getInstance().createPatientContext(SessionState.getServer(),
                    SessionState.getAuthenticateResponse(),
                    SessionState.getCurrentPatientAccess()),
                    this,
                    taskId,
                    taskInstant,
                    1,
                    0);
        }

        Intent returnIntent = new Intent();
        // parseIntent has already rejected a null taskInstant, so isEmpty always has a string
        // here. An empty instant, "", sets the persistent flag to true.
        returnIntent.putExtra("RESULT_EXTRA_IS_PERSISTENT_QUESTIONNAIRE", taskInstant.isEmpty());

        setResult(RESULT_OK, returnIntent);

        logoutAndExit();
        finish();
    }
}
