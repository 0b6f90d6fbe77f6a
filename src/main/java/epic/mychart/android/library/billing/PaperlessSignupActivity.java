/*
 * Runs on MyChartActivity's content lifecycle. With no settings, onNoContent shows a spinner and
 * loads them, and the loaded callback then shows the content. bindSettings turns the settings into
 * the status text and two contact check boxes, and signUp reads those boxes to build the request
 * and send it. On success the patient's alerts are refreshed and the screen closes with RESULT_OK.
 * The settings are kept across configuration changes, so they are not loaded again.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.BaseAlert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.SoapRequestBuilder;

import java.io.IOException;

/**
 * Signs the patient up for paperless billing, started from the paperless sign-up alert. It loads
 * the patient's paperless settings, lets the patient choose to be told of new statements by email
 * and/or text message (where the organization allows each), and sends the sign-up.
 */
public class PaperlessSignupActivity extends TitledMyChartActivity {

    /**
     * Key of the patient index taken from the alert. signUp reads it back to refresh that
     * patient's alerts.
     */
    private static final String EXTRA_PATIENT_INDEX = "epic.mychart.android.library.billing.PaperlessSignupActivity#patientIndex";

    /**
     * Null until the settings are loaded or restored; hasRequiredData and isContentReady both test
     * it.
     */
    private PaperlessBillingSignupSettings settings;
    private View loadingView;
    private View contentView;
    private TextView statusText;
    private CheckBox emailBox;
    private CheckBox phoneBox;
    private Button signupButton;

    public static Intent createIntent(Context context, BaseAlert alert) {
        Intent intent = new Intent(context, PaperlessSignupActivity.class);
        intent.putExtra(EXTRA_PATIENT_INDEX, alert.getPatientIndex());
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_bil_paperless_signup;
    }

    /**
     * The loaded settings survive a configuration change through MyChartActivity's retained state,
     * and a non-null value counts as restored content.
     */
    @Override
    protected Object getRetainedState() {
        return settings;
    }

    @Override
    protected boolean onRetainedState(Object retainedState) {
        settings = (PaperlessBillingSignupSettings) retainedState;
        return settings != null;
    }

    @Override
    protected boolean isContentReady() {
        return settings != null;
    }

    @Override
    protected boolean hasRequiredData() {
        return settings != null;
    }

    @Override
    protected void onInitialize() {
        setTitle(R.string.wp_paperless_signup_title);
        loadingView = findViewById(R.id.wp_paperless_loading);
        contentView = findViewById(R.id.wp_paperless_content);
        statusText = findViewById(R.id.wp_paperless_status);
        emailBox = findViewById(R.id.wp_paperless_email);
        phoneBox = findViewById(R.id.wp_paperless_phone);
        signupButton = findViewById(R.id.wp_paperless_signup_button);
        signupButton.setOnClickListener(v -> signUp());
    }

    @Override
    protected void onNoContent() {
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        // The callback calls onContentReady itself, because once settings is set, loadContent
        // would see the content as ready and skip that call.
        BillingTasks.loadPaperlessSettings(new BillingTasks.PaperlessSettingsCallback() {
            @Override
            public void onSettingsLoaded(PaperlessBillingSignupSettings loaded) {
                settings = loaded;
                onContentReady();
            }

            @Override
            public void onError(ServerResponse serverResponse) {
                // Passing true closes the screen after the error message, since there is nothing
                // to show without settings.
                onDeviceLoadFailed(serverResponse, true);
            }
        });
    }

    @Override
    protected void onContentReady() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        bindSettings();
    }

    private void bindSettings() {
        // SignedUp and Pending each get their own status text and hide the sign-up button. Any
        // other status shows the explanation and the button.
        boolean signedUp = settings.getPaperlessStatus() == PaperlessStatus.SignedUp;
        boolean pending = settings.getPaperlessStatus() == PaperlessStatus.Pending;
        statusText.setText(signedUp ? R.string.wp_paperless_signed_up : pending ? R.string.wp_paperless_pending : R.string.wp_paperless_explanation);
        bindContact(emailBox, settings.isEmailAllowed(), settings.getPatientEmail(), R.string.wp_paperless_notify_email);
        bindContact(phoneBox, settings.isPhoneAllowed(), settings.getPatientPhone(), R.string.wp_paperless_notify_phone);
        signupButton.setVisibility(signedUp || pending ? View.GONE : View.VISIBLE);
    }

    private void bindContact(CheckBox box, boolean allowed, String contact, int labelRes) {
        // A box is shown and checked only when the organization allows that contact and the
        // contact is not blank. For example, an allowed email of "  " hides the box and leaves it
        // unchecked.
        boolean shown = allowed && contact != null && !contact.trim().isEmpty();
        box.setVisibility(shown ? View.VISIBLE : View.GONE);
        box.setChecked(shown);
        if (shown) {
            // The label resource is formatted with the contact, so the patient sees where the
            // notices will go.
            box.setText(getString(labelRes, contact));
        }
    }

    private void signUp() {
        // Disabled until the request ends, so a second tap cannot send it twice. Every failure
        // path turns it back on.
        signupButton.setEnabled(false);
        String request;
        try {
            // A hidden box counts as false even if it is checked.
            request = buildSignupRequest(emailBox.getVisibility() == View.VISIBLE && emailBox.isChecked(),
                    phoneBox.getVisibility() == View.VISIBLE && phoneBox.isChecked());
        } catch (IOException e) {
            onDeviceLoadFailed(new ServerResponse(e), false);
            signupButton.setEnabled(true);
            return;
        }
        BillingTasks.updatePaperlessStatus(request, new BillingTasks.PaperlessStatusCallback() {
            @Override
            public void onStatusUpdated(UpdatePaperlessStatusResponse statusResponse) {
                PaperlessStatus newStatus = statusResponse.getNewStatus();
                // Both SignedUp and Pending count as success. Anything else, including a null
                // status, re-enables the button and shows the failure message.
                if (newStatus == PaperlessStatus.SignedUp || newStatus == PaperlessStatus.Pending) {
                    Toast.makeText(PaperlessSignupActivity.this, R.string.wp_paperless_signup_done, Toast.LENGTH_LONG).show();
                    // Falls back to patient index 0 when the extra is missing.
                    int patientIndex = getIntent().getIntExtra(EXTRA_PATIENT_INDEX, 0);
                    AlertManager.getInstance().refreshPatient(PaperlessSignupActivity.this, Session.getPatientAccess(patientIndex));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    signupButton.setEnabled(true);
                    showMessage(R.string.wp_paperless_signup_failed);
                }
            }

            @Override
            public void onError(ServerResponse serverResponse) {
                signupButton.setEnabled(true);
                onDeviceLoadFailed(serverResponse, false);
            }
        });
    }

    /**
     * Writes an UpdatePaperlessStatusRequest that always asks for SignedUp, with the two choices
     * written as text. For example, email only gives NotifyByEmail true and NotifyByPhone false.
     */
    static String buildSignupRequest(boolean notifyByEmail, boolean notifyByPhone) throws IOException {
        SoapRequestBuilder builder = new SoapRequestBuilder(CustomAsyncTask.Namespace.MyChart_2012_Service);
        builder.startDocument();
        builder.startElement("UpdatePaperlessStatusRequest");
        // The enum's number goes to the server, not its name: SignedUp is sent as 1.
        builder.writeElement("NewStatus", String.valueOf(PaperlessStatus.SignedUp.getValue()));
        builder.writeElement("NotifyByEmail", String.valueOf(notifyByEmail));
        builder.writeElement("NotifyByPhone", String.valueOf(notifyByPhone));
        builder.endElement("UpdatePaperlessStatusRequest");
        builder.endDocument();
        return builder.toString();
    }
}
