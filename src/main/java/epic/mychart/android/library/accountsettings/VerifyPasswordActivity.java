package epic.mychart.android.library.accountsettings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse;
import com.brivitra.patientengagement.authentication.login.utilities.LoginStatus;
import com.brivitra.patientengagement.authentication.login.utilities.LoginWebServiceAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.utilities.Session;

/**
 * An Activity for the user to re-enter their password to continue to the next activity.
 */
public class VerifyPasswordActivity extends TitledMyChartActivity {

    /**
     * Intent tag for the title of this Activity
     */
    private static final String INTENT_TITLE = ".device.VerifyPasswordActivity#title";

    /**
     * Both the loading view and the content layout sit inside verify_root; only one of them is
     * visible at a time, loading while a request is in flight and content otherwise.
     */
    private View loadingView;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private TextView promptView;
    private EditText passwordField;

    private String title;
    private String userName;

    //Number of password attempts
    private int attemptCount = 0;

    /**
     * This method sets up the password verification view.
     */
    @Override
    protected void onInitialize() {
        // Set up the view title
        if (title != null) setTitle(title);
        else setTitle(R.string.wp_verifypassword_title);

        // The loading layout is inflated and attached to verify_root, so the returned view is the
        // root rather than the inflated view, and the container has to be found by id inside it.
        loadingView = getLayoutInflater().inflate(R.layout.wp_loading_dialog, ((ViewGroup)findViewById(R.id.verify_root)))
                .findViewById(R.id.Loading_Container);
        // It stays hidden until tryVerify starts a request.
        loadingView.setVisibility(View.GONE);

        // Set up the view's body
        rootLayout = (RelativeLayout)findViewById(R.id.verify_root);
        contentLayout = (LinearLayout)findViewById(R.id.verify_password_content);
        promptView = (TextView)findViewById(R.id.verify_prompt);
        passwordField = (EditText)findViewById(R.id.verify_password);

        // Set up the password field
        passwordField.setHint(String.format(getString(R.string.wp_verifypassword_hint), userName));
        // The filter limits which characters the password field accepts.
        CharacterSetInputFilter characterSetInputFilter = new CharacterSetInputFilter(this);
        passwordField.setFilters(new InputFilter[]{characterSetInputFilter});

        promptView.setText(R.string.wp_verifypassword_prompt);

        // The IME action id is KEYCODE_ENTER, but the listener below does not look at actionId, so
        // any editor action on this field submits.
        passwordField.setImeActionLabel(getString(R.string.wp_settings_password_change_submit_button), KeyEvent.KEYCODE_ENTER);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the action, so the keyboard does nothing further with
                // it.
                tryVerify(v);
                return true;
            }
        });

        // With no current theme the layout's own background is kept.
        IPETheme theme = ContextProvider.getCurrentTheme();
        if(theme != null) {
            int bg = theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR);
            rootLayout.setBackgroundColor(bg);
        }
    }

    /**
     * Presents an alert dialog indicating that the user has made too many attempts.
     */
    private void showTooManyAttemptsDialog() {
        // Reached on the third failed attempt. Both choices lead to logout, so the user cannot go
        // back to entering a password.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wp_verifypassword_dialogtitle);
        builder.setMessage(getString(R.string.wp_settings_password_error_too_many_attempts));
        builder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        // Dismissing with back or by touching outside the dialog also logs out, so cancelling does
        // not skip the logout.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                logout();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Creates an Intent to start this Activity.
     *
     * @param context The context of the application package from which the Intent is being created.
     * @param title The title of the view.
     * @return The Intent that was created.
     */
    public static Intent createIntent(Context context, String title) {
        // The title may be null; onInitialize then falls back to the default title string.
        Intent intent = new Intent(context, VerifyPasswordActivity.class);
        intent.putExtra(INTENT_TITLE, title);
        return intent;
    }

    ///
    /// ACTIVITY LIFECYCLE
    ///

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is read in onCreate so that title and userName are set before onInitialize uses
        // them for the title and the hint.
        title = getIntent().getStringExtra(INTENT_TITLE);
        // Retrieve the patient's username.
        userName = Session.getPatientUsername();
    }

    /**
     * Checks if the entered password is the current authenticated user's password by logging them
     * in with that password. If there is a password mismatch, an appropriate error message will be
     * displayed.
     * @param view The view that triggered the verification.
     */
    public void tryVerify(View view) {
        String password = passwordField.getText().toString();
        // An empty password is rejected here without a request, and it does not count toward the
        // three-attempt limit.
        if (password.length() == 0) {
            Toast.makeText(this, getString(R.string.wp_verifypassword_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The form is hidden while the request runs, so it cannot be submitted twice.
        // handleLoginStatus shows it again on failure, and success finishes the activity.
        loadingView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        verifyPassword(userName, password);
    }

    /**
     * Logs in with the given credentials to verify the password.
     * @param userName The user's username.
     * @param password The password to verify.
     */
    private void verifyPassword(String userName, final String password) {
        // Create the verification request info with the current personalized Endpoint data, the
        // provided username and password.
        IAuthenticationComponentAPI.LoginRequest info = new IAuthenticationComponentAPI.LoginRequest(
                Session.getServer(), userName,
                password, IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD, false, false);


        // Initiate the web service call to verify the password.
        LoginWebServiceAPI.getApi()
                .performLogin(
                        info,
                        new OnWebServiceCompleteListener() {
                            // A successful login is the proof that the password is correct. The
                            // password itself is then handed back to the caller in the result
                            // intent.
                            public void onLoginResponse(AuthenticateResponse response) {
                                if (response.getStatus() == LoginStatus.Success) {
                                    // If the password is verified, return it to the caller.

                                    Intent intent = AccountSettingsActivity.createPasswordIntent(password);
                                    // RESULT_OK together with the password lets the caller go on
                                    // to the protected action without asking again.
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                } else {
                                    // If the password response type is NOT successful, handle the response.
                                    VerifyPasswordActivity.reportLoginStatus(VerifyPasswordActivity.this, response.getStatus());
                                }
                            }

                            @Override
                            public void onWebServiceComplete(Object response) {
                                // The response is cast directly; the listener assumes performLogin
                                // always delivers an AuthenticateResponse.
                                onLoginResponse((AuthenticateResponse)response);
                            }
                        },
                        new OnWebServiceErrorListener() {
                            @Override
                            public void onWebServiceError(WebServiceFailedException error) {
                                // Transport failures are reported as LoginServerError, so they
                                // count as a failed attempt just like a wrong password.
                                VerifyPasswordActivity.reportLoginStatus(VerifyPasswordActivity.this, LoginStatus.LoginServerError);
                            }
                        }
                )
                .run();
    }

    /**
     * Handles LoginStatus responses for this view.
     * @param status The most recent LoginStatus issued by the server.
     */
    private void handleLoginStatus(LoginStatus status) {
        // Every failure counts, server errors included. The count only grows and is never reset in
        // this activity.
        attemptCount++;
        // On the third failure the loading view stays visible and the dialog forces a logout
        // instead of showing the form again.
        if (attemptCount == 3) {
            showTooManyAttemptsDialog();
            return;
        }

        // Hide the Loading View
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        // The rejected password is cleared so the next try starts from an empty field.
        passwordField.setText("");

        //Form the error message
        if (status == LoginStatus.PasswordExpired) {
            // An expired password gets its own message, and which one depends on whether password
            // change is available.
            if (DeviceRegistrationUtil.isPasswordChangeAvailable()) {
                showFormattedMessage(R.string.wp_verifypassword_expired_change, R.string.wp_verifypassword_dialogtitle, false);
            } else {
                showFormattedMessage(R.string.wp_verifypassword_expired_relogin, R.string.wp_verifypassword_dialogtitle, false);
            }
        } else {
            showFormattedMessage(R.string.wp_verifypassword_dialogmessage, R.string.wp_verifypassword_dialogtitle, false);
        }
    }

    /**
     * Handles a LoginStatus by displaying an error message to the user.
     * @param activity The activity that handles the status.
     * @param status The most recent LoginStatus.
     */
    static void reportLoginStatus(VerifyPasswordActivity activity, LoginStatus status) {
        // This is a static bridge so the anonymous web-service listeners can reach the private
        // handler.
        activity.handleLoginStatus(status);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_act_verify_password;
    }
    
    @Override
    protected void onNoContent() {

    }
    
    @Override
    protected boolean hasRequiredData() {
        // Returning false here and from isContentReady tells the base class not to wait on any
        // data load; the screen is ready as soon as it is initialized.
        return false;
    }
    
    @Override
    protected boolean isContentReady() {
        return false;
    }
    
    @Override
    protected Object getRetainedState() {
        return null;
    }
    
    @Override
    protected boolean onRetainedState(Object retainedState) {
        return false;
    }
    
    @Override
    protected void onContentReady() {
    
    }
    
    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {
    
    }
    
    @Override
    protected void onSaveContent(Bundle saveState) {
    
    }
}
