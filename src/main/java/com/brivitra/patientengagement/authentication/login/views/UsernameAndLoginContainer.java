/*
 * Drives a username and password login form laid out inside this LinearLayout. bind looks up the
 * child views once and wires the labels, theme, remember-username checkbox, show-password toggle
 * and submit handlers, and the login button stays disabled while either field is blank. Submitting
 * either shows a toast naming the first empty field, or clears the password and passes the
 * credentials to LoginHelper. _lastFocusView records which control started a login, so
 * putFocusBackBeforeLoginAttempt can refocus it; while it is set, the remember-username group
 * sends no accessibility events.
 */
package com.brivitra.patientengagement.authentication.login.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.CompoundButtonCompat;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import java.util.Optional;

public class UsernameAndLoginContainer extends LinearLayout {
    /**
     * Assigned in bind; the text, click and toggle handlers all read it, and they are attached
     * only after it is set.
     */
    private OrganizationLogin _org;

    /**
     * Whether the password text is currently visible; the eye icon's click listener flips it.
     */
    private boolean _showingPassword = false;
    private CollapsibleLabels _usernameLabels;
    private CollapsibleLabels _passwordLabels;
    private EditText _username;
    private EditText _password;
    private ImageView _showPassword;
    private CheckBox _rememberUsername;
    private View _rememberUsernameGroup;
    private TextView _rememberUsernameText;
    private CoreButton _loginButton;
    /**
     * Remembers whether the username was empty before the latest edit, so remember-username is
     * auto-checked only when the field goes from empty to non-empty: typing "abc" checks it on
     * "a", not on "b" or "c".
     */
    private boolean _isUsernameTextEmpty = true;
    /**
     * Set to the login button or the password field when a login starts. While it is non-null, the
     * remember-username group's accessibility events are dropped; putFocusBackBeforeLoginAttempt
     * clears it.
     */
    private View _lastFocusView = null;
    /**
     * When either field gains focus, asks the system AutofillManager to offer suggestions for that
     * field, if autofill is supported.
     */
    private final View.OnFocusChangeListener onFocusChangeListener = (view, hasFocus) -> {
        if (hasFocus) {
            AutofillManager autofillManager = getContext().getSystemService(AutofillManager.class);
            if (autofillManager.isAutofillSupported()) {
                autofillManager.requestAutofill(view);
            }
        }
    };

    public UsernameAndLoginContainer(Context context) {
        super(context);
    }

    public UsernameAndLoginContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsernameAndLoginContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UsernameAndLoginContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs the lookup only once: a non-null _username means it already ran, so a repeated bind
     * does not set the delegate, the focus listeners or the broadcast receiver again.
     */
    private void getViews() {
        if (_username != null) {
            return;
        }

        _usernameLabels = findViewById(R.id.wp_username_labels);
        _passwordLabels = findViewById(R.id.wp_password_labels);
        _username = findViewById(R.id.wp_username);
        _password = findViewById(R.id.wp_password);
        _showPassword = findViewById(R.id.wp_show_password);
        _rememberUsername = findViewById(R.id.wp_remember_username_checkbox);
        _rememberUsernameText = findViewById(R.id.wp_remember_username_text);
        _rememberUsernameGroup = findViewById(R.id.wp_remember_username_group);
        // The delegate overrides both the checked and the unchecked event paths, so neither path
        // reaches accessibility services while a login's refocus is pending.
        _rememberUsernameGroup.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                //If focus will retain after the login attempt, do not deliver accessibility
                //events to the the 'remember username' conditions.
                if (_lastFocusView != null) {
                    return;
                }
                super.sendAccessibilityEvent(host, eventType);
            }

            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                //If focus will retain after the login attempt, do not deliver accessibility
                //events to the the 'remember username' conditions.
                if (_lastFocusView != null) {
                    return;
                }
                super.sendAccessibilityEventUnchecked(host, event);
            }
        });
        _loginButton = findViewById(R.id.wp_login_button);

        _username.setOnFocusChangeListener(onFocusChangeListener);
        _password.setOnFocusChangeListener(onFocusChangeListener);

        // The receiver is registered once, here, and fires on this exact action string;
        // onDetachedFromWindow unregisters it.
        Optional.ofNullable(getContext())
            .ifPresent(
                    context ->
                            BroadcastManager.registerReceiver(context, loginEventBroadcastReceiver, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT")
            );
    }

    /**
     * Trims the username before checking and sending it, but sends the password exactly as typed.
     * The first blank field wins: if both are blank, only the username toast appears, with the
     * organization's field label filled into the message.
     */
    private void onLoginSelected() {
        String username = _username.getText().toString().trim();
        String password = _password.getText().toString();
        if (StringUtils.isBlank(username)) {
            ToastUtil.makeToastFromCharSequence(getContext(), getResources().getString(R.string.wp_login_empty_field, _org.getUsernameText(getContext())), Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isBlank(password)) {
            ToastUtil.makeToastFromCharSequence(getContext(), getResources().getString(R.string.wp_login_empty_field, _org.getPasswordText(getContext())), Toast.LENGTH_SHORT).show();
        } else {
            // Clears the password and resets the eye toggle before calling LoginHelper; with the
            // password now blank, updateLoginButtonColor disables the button.
            _password.setText("");
            setShowingPassword(false);
            updateLoginButtonColor();
            LoginHelper.performUsernamePasswordLogin(_org, username, password, _rememberUsername.isChecked());
        }
    }

    /**
     * Emptiness here is raw length, unlike the blank check used for login, so a username of only
     * spaces counts as non-empty and can auto-check remember-username while the button stays
     * disabled.
     */
    private void onUsernameTextUpdated() {
        if (_username.getText().toString().length() == 0) {
            _isUsernameTextEmpty = true;
        } else {
            boolean wasTextEmpty = _isUsernameTextEmpty;
            _isUsernameTextEmpty = false;
            // Only ever checks the box, never unchecks it: if the user unchecks it, clears the
            // field and types again, it is checked again and the change is announced.
            if (wasTextEmpty && !_rememberUsername.isChecked()) {
                // setChecked fires the checkbox listener set in bind, so this also turns on the
                // phonebook entry's remember flag.
                setRememberUsernameChecked(true);
                _rememberUsername.announceForAccessibility(getContext().getResources().getString(R.string.wp_login_accessibility_remember_username_checked, _org.getUsernameText(getContext())));
            }
        }
        updateLoginButtonColor();
    }

    /**
     * Keeps the group's spoken description in step with the checkbox; every setChecked call in
     * this class goes through here.
     */
    private void setRememberUsernameChecked(boolean check) {
        _rememberUsername.setChecked(check);
        _rememberUsernameGroup.setContentDescription(getResources().getString(
                check
                        ? R.string.wp_login_accessibility_remember_username_checked
                        : R.string.wp_login_accessibility_remember_username_unchecked,
                _org.getUsernameText(getContext())
        ));
    }

    /**
     * Updates the eye icon, its spoken description and the field's input type together, keeping
     * the caret where it was.
     */
    private void setShowingPassword(boolean showingPassword) {
        _showingPassword = showingPassword;
        Drawable toggleImage = getResources().getDrawable(showingPassword
                ? R.drawable.wp_eye_crossed_out
                : R.drawable.wp_eye);
        UiUtil.applyColorFilter(toggleImage, getResources().getColor(R.color.wp_Grey));
        _showPassword.setImageDrawable(toggleImage);
        _showPassword.setContentDescription(getResources().getString(
                showingPassword
                        ? R.string.wp_login_accessibility_hide_password
                        : R.string.wp_login_accessibility_show_password,
                _org.getPasswordText(getContext())
        ));
        // Saved before the input type changes and restored afterwards; a negative value means
        // there is no selection, so nothing is restored.
        int selectionEnd = _password.getSelectionEnd();
        if (_showingPassword) {
            // Without the text class the field is not treated as a password, so the text is visible
            _password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            _password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        // Password input types can switch the field to a monospace face, so the default face is
        // set again to keep the font the same in both modes.
        _password.setTypeface(Typeface.DEFAULT);
        if (selectionEnd >= 0) {
            _password.setSelection(selectionEnd);
        }
        // The listener is attached again on every call; each click flips the flag and calls this
        // method again.
        _showPassword.setOnClickListener(v -> setShowingPassword(!_showingPassword));
    }

    /**
     * Returns false, and bind then stops early, when there is no hosting application instance.
     * Otherwise it links the two label views to each other and gives each one its field label plus
     * a forgot link text, which is null when the host reports it cannot launch that workflow.
     */
    private boolean setupForgotUsernameAndPassword(final OrganizationLogin loginInfo) {
        IAuthenticationComponentHostingApplication hostingApplication = IAuthenticationComponentHostingApplication.getInstance();
        if (hostingApplication == null) {
            return false;
        }
        final Context context = getContext();
        _usernameLabels.setSisterView(_passwordLabels);
        _passwordLabels.setSisterView(_usernameLabels);

        String forgotUsername;
        if (hostingApplication.canLaunchForgotUsernameWorkflow(context, loginInfo.getPhonebookEntry())) {
            forgotUsername = getContext().getResources().getString(R.string.wp_login_forgot_username, loginInfo.getUsernameText(getContext()));
        } else {
            forgotUsername = null;
        }

        // The callback returns null because its type expects a value; it launches the host's
        // forgot-username workflow with this organization's entry and theme.
        _usernameLabels.setLabels(loginInfo.getUsernameText(context), forgotUsername, loginInfo.getLoginTheme(), () -> {
            hostingApplication.launchForgotUsernameWorkflow(context, loginInfo.getPhonebookEntry(), loginInfo.getLoginTheme());
            return null;
        });

        final String forgotPassword;
        if (hostingApplication.canLaunchForgotPasswordWorkflow(context, loginInfo.getPhonebookEntry())) {
            forgotPassword = getContext().getResources().getString(R.string.wp_login_forgot_password, loginInfo.getPasswordText(getContext()));
        } else {
            forgotPassword = null;
        }

        _passwordLabels.setLabels(loginInfo.getPasswordText(context), forgotPassword, loginInfo.getLoginTheme(), () -> {
            hostingApplication.launchForgotPasswordWorkflow(context, loginInfo.getPhonebookEntry(), loginInfo.getLoginTheme());
            return null;
        });
        return true;

    }

    /**
     * Builds one GradientDrawable (white fill, 4 dp corners, 1 dp stroke in the subtle text
     * colour) and sets the same instance on both fields.
     */
    private void setupThemeForUsernameAndPassword() {
        // Add rounded border
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(UiUtil.dpToPx(getContext(), 4));
        drawable.setStroke((int) UiUtil.dpToPx(getContext(), 1),
                _username.getContext().getResources().getColor(R.color.wp_SubtleTextColor));
        _username.setBackground(drawable);
        _password.setBackground(drawable);
    }

    /**
     * Besides setting the disabled state, reapplies the organization's branded button and text
     * colours on every call. For example, username "a" with password "   " counts as blank and
     * keeps the button disabled.
     */
    private void updateLoginButtonColor() {
        String username = _username.getText().toString();
        String password = _password.getText().toString();
        boolean isInputEmpty = StringUtils.isBlank(username) || StringUtils.isBlank(password);
        _loginButton.setThemeOverride(_org.getLoginTheme());
        _loginButton.setTone(ButtonTone.CUSTOM);
        _loginButton.setToneColorOverride(_org.getLoginTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.LOGIN_BUTTON_COLOR));
        _loginButton.setTextColorOverride(_org.getLoginTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR));
        _loginButton.setDisabled(isInputEmpty);
    }

    /**
     * Must run before any other use, since the handlers and setShowingPassword read _org. If there
     * is no hosting application, it returns after storing _org but before the content
     * descriptions, listeners and button state are set up.
     */
    public void bind(OrganizationLogin loginInfo) {
        getViews();
        _org = loginInfo;
        if (!setupForgotUsernameAndPassword(loginInfo)) {
            return;
        }
        Context context = getContext();
        _username.setContentDescription(loginInfo.getUsernameText(context));
        _password.setContentDescription(loginInfo.getPasswordText(context));

        setupThemeForUsernameAndPassword();
        setShowingPassword(false);
        _rememberUsernameText.setText(getContext().getString(R.string.wp_login_use_remember_username, loginInfo.getUsernameText(getContext())));

        CompoundButtonCompat.setButtonTintList(_rememberUsername, ColorStateList.valueOf(loginInfo.getLoginTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)));

        // The saved username is used only when the entry is set to remember it; the box starts
        // checked only if that saved name is also non-blank.
        String username = "";
        if (loginInfo.getPhonebookEntry().shouldRememberUsername()) {
            username = loginInfo.getPhonebookEntry().getSavedUsername();
        }
        // Applied before the checkbox listener below is attached, so this starting state is not
        // written back to the phonebook entry.
        setRememberUsernameChecked(loginInfo.getPhonebookEntry().shouldRememberUsername() && !StringUtils.isBlank(username));
        // Set before the text watcher is attached, so the prefill does not run
        // onUsernameTextUpdated and _isUsernameTextEmpty stays true until the next edit.
        _username.setText(username);
        // Unchecking also clears the saved username from the entry; checking only sets the
        // remember flag.
        _rememberUsername.setOnCheckedChangeListener((buttonView, isChecked) -> {
            loginInfo.getPhonebookEntry().setRememberUsername(isChecked);
            if (!isChecked) {
                loginInfo.getPhonebookEntry().clearSavedUsername();
            }
        });
        // A tap anywhere in the group toggles the box through setRememberUsernameChecked, so the
        // description follows the new state.
        _rememberUsernameGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setRememberUsernameChecked(!_rememberUsername.isChecked());
            }
        });

        // Records the button as the focus target before submitting, so focus can be returned to it
        // later.
        _loginButton.setOnClickListener(view -> {
            _lastFocusView = _loginButton;
            onLoginSelected();
        });
        // Sets the starting enabled state and branded colours from the prefilled username and
        // empty password.
        updateLoginButtonColor();

        _username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                onUsernameTextUpdated();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        _password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateLoginButtonColor();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Submits on the keyboard's Go action, or on a key-down of Enter; only these cases return
        // true and consume the event, and anything else returns false so default handling goes on.
        _password.setOnEditorActionListener((v, actionId, event) -> {
            if (v == null) {
                return false;
            }
            boolean isActionGo = actionId == EditorInfo.IME_ACTION_GO;
            boolean isSubmitOnEnter =
                    event != null
                            && event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;

            if (isActionGo || isSubmitOnEnter) {
                _lastFocusView = _password;
                onLoginSelected();
                return true;
            }
            return false;
        });

        // Right to left alignment issue - login/forgot password/forgot username fields.
        if (LocaleUtil.isRightToLeft(getContext())) {
            _username.setTextDirection(View.TEXT_DIRECTION_RTL);
            _password.setTextDirection(View.TEXT_DIRECTION_RTL);
            // VIEW_START follows the view's resolved layout direction, not the text direction set
            // just above.
            _password.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        } else {
            _username.setTextDirection(View.TEXT_DIRECTION_LTR);
            _password.setTextDirection(View.TEXT_DIRECTION_LTR);
            _password.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
    }

    /**
     * Works only after getViews has run through bind; before that _usernameLabels is null.
     */
    public View getUsernameHeaderTextField() {
        return _usernameLabels.getHintLabel();
    }

    /**
     * Empties the password field whenever the login-event broadcast arrives.
     */
    private final BroadcastReceiver loginEventBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Optional.ofNullable(_password)
                    .ifPresent(
                            editText -> editText.setText("")
                    );
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters on every detach, but getViews registers only once, so a view that is
        // detached and then attached again stays unregistered.
        BroadcastManager.unregisterReceiver(getContext(), loginEventBroadcastReceiver);
    }

    /**
     * Puts focus back on the view that triggered the last login attempt.
     */
    public void putFocusBackBeforeLoginAttempt() {
        // After 500 ms, refocuses the recorded view and sends a focused accessibility event so it
        // is announced. Clearing _lastFocusView then lets the remember-username group send events
        // again; if it was already null, only the clear runs.
        postDelayed(() -> {
            if (_lastFocusView != null) {
                _lastFocusView.requestFocus();
                _lastFocusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
            _lastFocusView = null;
        }, 500);
    }
}
