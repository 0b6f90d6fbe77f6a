/*
 * Runs the screen where a user sets a new password, either as a voluntary change that requires the
 * old password or as an expired-password flow that hides the old-password section. onCreate reads
 * the mode from the launching intent, and onInitialize binds the views and wires the confirm field
 * and the submit button. Both submit paths go through validateInput before calling
 * PasswordResetUtil with this activity as the listener. The listener callbacks hide the loading
 * view and pass the server's PasswordResetResponse to handleResponse, which either ends the flow
 * or shows an error dialog. The exit paths share the completed flag with onDestroy, so leaving any
 * other way reports a failure.
 */
package epic.mychart.android.library.accountsettings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.prelogin.PreloginActions;
import epic.mychart.android.library.timer.IdleTimeoutManager;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * MyChartActivity that handles the display and user interaction for changing passwords
 */
public class PasswordChangeActivity extends MyChartActivity implements PasswordResetUtil.SetNewPasswordListener, PasswordResetUtil.ResetPasswordListener {

    /**
     * PasswordChangeType enum indicates which mode the PasswordChangeActivity is running in
     *
     * Unknown : Default value
     * PasswordReset : The user changes their password and has to enter the old one.
     * PasswordExpiryRef : The password has expired; the user sets a new one without entering the old one.
     */
    public enum PasswordChangeType {
        Unknown(0),
        PasswordReset(2),
        PasswordExpiryRef(3);

        private final int _value;

        PasswordChangeType(int value) {
            _value = value;
        }

        /**
         * Does a linear search over the constants by stored value. Any value without a match, such
         * as 1, falls back to Unknown rather than throwing.
         */
        public static PasswordChangeType getEnum(int myChartRef) {
            for (PasswordChangeType type : values()) {
                if (type.getValue() == myChartRef) {
                    return type;
                }
            }
            return PasswordChangeType.Unknown;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Read in onCreate from the intent extra. Every mode check and the switch in onInitialize
     * depend on it.
     */
    private PasswordChangeType changeType;
    private View loadingView;
    private NestedScrollView rootView;
    private LinearLayout oldPasswordSection;
    private TextView passwordSubtitle;
    private TextView oldPasswordHeader;
    private TextView newPasswordHeader;
    private TextView confirmPasswordHeader;
    private EditText oldPasswordEditText;
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;
    private CoreButton submitButton;
    /**
     * Set right before finish on the exit paths that end the flow. onDestroy reports a generic
     * failure while it is still false.
     */
    private boolean completed;

    /**
     * Returns an Intent that can be used to start this activity.
     * @param context The context use for constructing the intent.
     * @param changeType The type of change that will take place.
     * @return An Intent that can be used to start this activity.
     */
    public static Intent createIntent(Context context, @NonNull PasswordChangeType changeType){
        Intent intent = new Intent(context, PasswordChangeActivity.class);
        putChangeType(intent, changeType);
        return intent;
    }

    /**
     * Stores the enum as a Serializable extra. The key must match the one onCreate reads with
     * getSerializableExtra, or the mode will not be found.
     */
    public static void putChangeType(Intent intent, @NonNull PasswordChangeType changeType) {
        intent.putExtra("PASSWORDCHANGETYPE", changeType);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_act_password_change_activity;
    }

    /**
     * Sets up the toolbar as the action bar, with the branded colors.
     */
    private void initActionBarViews() {
        setupToolbarAndTitle();
    }

    /**
     * Shows or hides the app icon in the action bar.
     */
    private void setIconVisibility(int visibility) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(visibility == View.VISIBLE);
        }
    }

    /**
     * Shows who the password is being reset for: the patient's name under the title.
     */
    private void updateIcons(PatientAccess patient, AuthenticateResponse user) {
        // Sets the subtitle only when an action bar exists and a patient was given.
        if (getSupportActionBar() != null && patient != null) {
            getSupportActionBar().setSubtitle(patient.getName());
        }
    }

    protected boolean isPasswordExpiryMode() { return changeType == PasswordChangeType.PasswordExpiryRef; }

    protected boolean isPasswordResetMode() { return changeType == PasswordChangeType.PasswordReset; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null){
            // The cast relies on the extra having been written by putChangeType.
            changeType = (PasswordChangeType) intent.getSerializableExtra("PASSWORDCHANGETYPE");
        }

        // Applied before setContentView, so the layout is inflated after the saved locale takes
        // effect.
        LocaleUtil.applySavedLocale(this);
        setContentView(R.layout.wp_act_password_change_activity);

        // update to customized action bar
        if (!isPasswordExpiryMode() && !MyChartManager.shouldHideToolBar())
            initActionBarViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The existence check stops repeated menu creation from inflating a second logout item.
        // The branding flag can turn the item off entirely.
        if(menu.findItem(R.id.myc_postloginmenu_logout) == null && getResources().getBoolean(R.bool.Branding_Enable_Logout_Button))
            getMenuInflater().inflate(R.menu.wp_post_login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean onRetainedState(Object retainedState) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // If the activity is destroyed before a successful exit, for example by the back button,
        // it goes through finishWithResult with a generic error. That call broadcasts the failure,
        // sets a canceled result and sets completed itself.
        super.onDestroy();

        if (!completed)
            finishWithResult(false, LoginResultCode.GENERIC_ERROR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The logout item logs the user out before the base class also handles the selection.
        if(item.getItemId() == R.id.myc_postloginmenu_logout)
            showLockoutDialog();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onInitialize() {
        // Needs changeType already read from the intent. The view lookups must come before the
        // mode-specific styling below, which uses them.
        loadingView = findViewById(R.id.password_loading);
        rootView = (NestedScrollView)findViewById(R.id.wp_password_change_root_view);
        oldPasswordSection = (LinearLayout)findViewById(R.id.wp_old_password_section);
        passwordSubtitle = (TextView)findViewById(R.id.wp_password_change_password_subtitle);
        oldPasswordHeader = (TextView)findViewById(R.id.wp_old_password_header);
        newPasswordHeader = (TextView)findViewById(R.id.wp_new_password_header);
        confirmPasswordHeader = (TextView)findViewById(R.id.wp_confirm_password_header);
        oldPasswordEditText = (EditText)findViewById(R.id.wp_old_password_edittext);
        newPasswordEditText = (EditText)findViewById(R.id.wp_new_password_edittext);
        confirmPasswordEditText = (EditText)findViewById(R.id.wp_confirm_password_edittext);
        submitButton = (CoreButton)findViewById(R.id.wp_password_change_submit_button);

        // Outside the expiry flow, the root takes the theme's branded background when a theme
        // exists. The expiry flow uses fixed white with tinted new and confirm fields.
        if(!isPasswordExpiryMode()) {
            // Non Password Expiry Flow
            IPETheme theme = ContextProvider.getCurrentTheme();
            if (theme != null) {
                rootView.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }else{
            // For Password Expiry Flow
            int bGoundColor = Color.parseColor("#efeff4");
            rootView.setBackgroundColor(Color.WHITE);
            newPasswordEditText.setBackgroundColor(bGoundColor);
            confirmPasswordEditText.setBackgroundColor(bGoundColor);
        }

        // The old-password section is hidden only in the expiry flow, which never sends an old
        // password. A mode of Unknown matches no case, so neither title is set.
        switch(changeType) {
            case PasswordExpiryRef:
                setTitle(CustomStrings.resolveString(this, CustomStrings.StringType.EXPIRED_PASSWORD_TITLE));
                oldPasswordSection.setVisibility(View.GONE);

                // Hide app icon
                setIconVisibility(View.GONE);
                break;
            case PasswordReset:
                PatientAccess patient = new PatientAccess(Session.getAuthenticateResponse());
                updateIcons(patient, Session.getAuthenticateResponse());
                setTitle(CustomStrings.resolveString(this, CustomStrings.StringType.PASSWORD_RESET_TITLE));
                break;
        }

        passwordSubtitle.setText(CustomStrings.resolveString(this, CustomStrings.StringType.PASSWORD_REQUIREMENTS));

        // The keyboard action on the confirm field gets the submit button's label and is routed to
        // onEditorAction.
        confirmPasswordEditText.setImeActionLabel(getString(R.string.wp_settings_password_change_submit_button), KeyEvent.KEYCODE_ENTER);
        confirmPasswordEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        confirmPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the warning tint that validateInput applies on a mismatch and
                // restores the mode's normal field color.
                if (isPasswordExpiryMode()) {
                    confirmPasswordEditText.setBackgroundColor(Color.parseColor("#efeff4"));
                }else {
                    confirmPasswordEditText.setBackgroundColor(ColorUtil2.getColor(PasswordChangeActivity.this, R.color.wp_White));
                }
            }
        });

        submitButton.setOnClickListener(view -> onSubmitClicked(view));

        IdleTimeoutManager.startTimer();
    }

    /**
     * Logs the user out through TextViewUtil.logout. Used by the logout menu item and after a
     * too-many-attempts error.
     */
    private void showLockoutDialog() {
        TextViewUtil.logout(this, false, false);
    }

    /**
     * Submits when no KeyEvent comes with the action, as with soft-keyboard IME actions, or when
     * the event's action equals KEYCODE_ENTER. Returning true consumes the action.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event == null || event.getAction() == KeyEvent.KEYCODE_ENTER) {
            submitPasswordChange();
            return true;
        }

        return false;
    }

    /**
     * Only the click path checks for a blank confirm field up front. The keyboard path relies on
     * the blank checks in validateInput instead.
     */
    private void onSubmitClicked(View view) {
        // Validate confirm password field
        Editable confirmPassword = confirmPasswordEditText.getText();
        if (StringUtils.isBlank(confirmPassword))
            Toast.makeText(this, getString(R.string.wp_verifypassword_error), Toast.LENGTH_SHORT).show();
        else
            submitPasswordChange();
    }

    /**
     * Runs however the error dialog closes. Only a too-many-attempts status turns the close into a
     * logout.
     */
    private void onErrorDialogDismissed(PasswordResetResponse passwordResetResponse, DialogInterface dlg) {
        if (passwordResetResponse.getPasswordStatus() == PasswordResetResponse.PasswordStatus.PasswordStatusTooManyAttempts)
            showLockoutDialog();
    }

    /**
     * The loading view is shown before the async call and hidden again in each listener callback.
     * A mode of Unknown passes validation but sends nothing.
     */
    private void submitPasswordChange(){
        if(validateInput()){
            if(isPasswordExpiryMode()){
                // Change password when Password is expired
                loadingView.setVisibility(View.VISIBLE);
                PasswordResetUtil.setNewPassword(newPasswordEditText.getText().toString(), PasswordChangeActivity.this);

            }else if(isPasswordResetMode()){
                loadingView.setVisibility(View.VISIBLE);
                // validation happens on the backend also, we need to handle the error
                PasswordResetUtil.resetPassword(oldPasswordEditText.getText().toString(), newPasswordEditText.getText().toString() ,PasswordChangeActivity.this);
            }
        }
    }

    /**
     * This activity keeps no retained object, and its bundle save and restore hooks below do
     * nothing.
     */
    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected void onRestoreContent(Bundle inState) {

    }

    @Override
    protected void onSaveContent(Bundle outState) {

    }

    @Override
    protected boolean hasCustomTitleBar() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads content on each start unless the activity is already finishing, for example after
        // a callback called finish.
        if(!isFinishing()){
            loadContent();
        }
    }

    @Override
    protected boolean isContentReady() {
        return false;
    }

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected void onContentReady() {

    }

    @Override
    protected void onNoContent() {

    }

    /**
     * Starts from the generic unknown-error text, so statuses with no case, such as
     * PasswordStatusUnknown, still get a dialog. Success returns early and never shows the dialog.
     * It passes the username and the new password to PasswordResetUtil.verifyCovidStatus, and
     * either outcome exits through showMessageAndExit with a different toast.
     */
    private void handleResponse(PasswordResetResponse response) {
        String message = getString(R.string.wp_settings_password_error_unknown);
        switch (response.getPasswordStatus()) {
            case PasswordStatusSuccess:
                // Refresh the auth tokens with the new password
                PasswordResetUtil.verifyCovidStatus(PasswordChangeActivity.this, Session.getPatientUsername(),
                        newPasswordEditText.getText().toString(),
                        new PasswordResetUtil.RestrictedTokenListener() {
                            @Override
                            public void onSuccess() {
                                showMessage(PasswordChangeActivity.this, getString(R.string.wp_settings_password_change_success_message));
                            }

                            @Override
                            public void onFailure() {
                                showMessage(PasswordChangeActivity.this, getString(R.string.wp_password_update_issue_updating_auth_tokens));
                            }
                        });
                return;
            case PasswordStatusErrorIncorrectOld:
                message = getString(R.string.wp_settings_password_error_incorrect_old);
                break;
            case PasswordStatusErrorIncorrectLength:
                // The server's limits fill the message. For example, a min of 8 and a max of 20
                // are passed as the strings "8" and "20".
                message = getString(R.string.wp_settings_password_error_length, String.valueOf(response.getMinPasswordLength()), String.valueOf(response.getMaxPasswordLength()));
                break;
            case PasswordStatusErrorAlphanumeric:
                message = getString(R.string.wp_settings_password_error_alphanumeric);
                break;
            case PasswordStatusErrorCase:
                message = getString(R.string.wp_settings_password_error_upperandlowercase);
                break;
            case PasswordStatusErrorSpecialCharacters:
                message = getString(R.string.wp_settings_password_error_special_character);
                break;
            case PasswordStatusErrorID:
                message = getString(R.string.wp_settings_password_error_id);
                break;
            case PasswordStatusTooManyAttempts:
                message = getString(R.string.wp_settings_password_error_too_many_attempts);
                break;
            case PasswordStatusExpired:
                message = getString(R.string.wp_settings_password_expired);
                break;
            case PasswordStatusErrorReusedTooSoon:
                message = getString(R.string.wp_settings_password_reused_too_soon);
                break;
        }

        // Tapping outside does not close the dialog. Its dismiss listener decides whether to log
        // out once it is closed.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getString(R.string.wp_settings_password_error_title));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.wp_generic_ok), (DialogInterface.OnClickListener) null);
        dialog.setOnDismissListener(dlg -> onErrorDialogDismissed(response, dlg));
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Both success callbacks, one from each listener interface, hide the loading view and share
     * handleResponse.
     */
    @Override
    public void onResetSucceeded(PasswordResetResponse passwordResetResponse) {
        loadingView.setVisibility(View.GONE);
        handleResponse(passwordResetResponse);
    }

    @Override
    public void onPasswordReset(PasswordResetResponse passwordResetResponse) {
        loadingView.setVisibility(View.GONE);
        handleResponse(passwordResetResponse);
    }

    /**
     * Both error callbacks hide the loading view and hand the ServerResponse to the base class's
     * onDeviceLoadFailed.
     */
    @Override
    public void onError(ServerResponse response) {
        loadingView.setVisibility(View.GONE);
        onDeviceLoadFailed(response, true);
    }

    @Override
    public void onPasswordResetError(ServerResponse response) {
        loadingView.setVisibility(View.GONE);
        onDeviceLoadFailed(response, true);
    }

    /**
     * Static helper that the anonymous token listener uses to reach the activity explicitly.
     */
    private static void showMessage(PasswordChangeActivity parent, String message){
        parent.showMessageAndExit(message);
    }

    /**
     * The expiry flow reports success to callers through finishWithResult. The reset flow instead
     * refreshes alerts, marks completion and finishes without broadcasting or setting a result.
     */
    private void showMessageAndExit(String message){
        Toast.makeText(this,message, Toast.LENGTH_LONG).show();
        if(isPasswordExpiryMode()){
            finishWithResult(true, null);
        }else {
            AlertManager.getInstance().refreshAll(PasswordChangeActivity.this);
            completed = true;
            finish();
        }
    }

    /**
     * Builds one intent that is both broadcast and returned as the activity result. On success it
     * is a blank intent; on failure it is a login-result intent for resultCode. Either way it is
     * tagged with the completion action and a boolean extra. Success sets result code 10000 and
     * failure sets RESULT_CANCELED. completed is set so onDestroy does not report again.
     */
    private void finishWithResult(boolean success, LoginResultCode resultCode) {
        Intent result;
        if (success)
            result = new Intent();
        else
            result = PreloginActions.createLoginResultIntent(resultCode);

        result.setAction("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PASSWORD_CHANGE_COMPLETE");
        result.putExtra("IAuthenticationComponentAPI#EXTRA_PASSWORD_CHANGE_WORKFLOW_COMPLETE", success);
        BroadcastManager.sendBroadcast(this, result);

        dismissProgressDialog();
        if (success)
            setResult(10000, result);
        else
            setResult(RESULT_CANCELED, result);

        completed = true;
        finish();
    }


    /**
     * Order matters: the mismatch check runs first, so empty new and confirm fields pass it as
     * equal and are then caught by the blank checks. In reset mode all three fields must be
     * non-blank and the old password must differ from the new one. In expiry mode only new and
     * confirm are checked. Any other mode passes after the mismatch check.
     */
    private boolean validateInput() {
        String newPasswordInput;
        String confirmPasswordInput;

        newPasswordInput = newPasswordEditText.getText().toString();
        confirmPasswordInput = confirmPasswordEditText.getText().toString();
        if (!newPasswordInput.equals(confirmPasswordInput)) {
            Toast.makeText(this, getString(R.string.wp_settings_password_confirm_not_same), Toast.LENGTH_SHORT).show();
            // The confirm field keeps the theme's warning color until the next edit resets it.
            IPETheme theme = ContextProvider.getCurrentTheme();
            if (theme != null)
                confirmPasswordEditText.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
            return false;
        }

        if (isPasswordExpiryMode()) {
            if (StringUtils.isBlank(newPasswordEditText.getText().toString()) || StringUtils.isBlank(confirmPasswordEditText.getText().toString())) {
                Toast.makeText(this, getString(R.string.wp_settings_password_fields_blank), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (isPasswordResetMode()) {
            if (StringUtils.isBlank(oldPasswordEditText.getText().toString()) ||
                    StringUtils.isBlank(newPasswordEditText.getText().toString()) ||
                    StringUtils.isBlank(confirmPasswordEditText.getText().toString())) {
                Toast.makeText(this, getString(R.string.wp_settings_password_fields_blank), Toast.LENGTH_SHORT).show();
                return false;
            }

            if (oldPasswordEditText.getText().toString().equals(newPasswordEditText.getText().toString())) {
                Toast.makeText(this, getString(R.string.wp_settings_password_fields_same), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }
}
