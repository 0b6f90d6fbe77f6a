/*
 * Lets the patient edit the email address and phone number used for notifications and save them to
 * the server. onCreate takes the starting values from a "queryparameters" Parameter list on the
 * launching intent and falls back to plain email and phone extras. onInitialize fills the fields
 * from those values and wires up the accessibility text and the save handler. Saving checks the
 * email locally, sends both values through DeviceRegistrationUtil.savePreferencesReview, and on
 * success returns either the saved values or a contact-verification flag as the activity result.
 * shouldFinishOnBack compares the fields with the starting values to decide whether to warn about
 * unsaved changes.
 */
package epic.mychart.android.library.accountsettings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.models.NotificationPreferencesAlert;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.dialogs.AlertDialogs;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.EmailValidator;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

public class NotificationPreferencesActivity extends TitledMyChartActivity
{
    private Button saveButton;
    private EditText emailEditText;
    private EditText phoneEditText;

    /**
     * Starting values from the intent. onInitialize fills the fields from them, and
     * shouldFinishOnBack compares the fields against them to detect edits.
     */
    private String email;
    private String phone;

    /**
     * The anonymous listeners and accessibility delegates below reach the views through these
     * package-level accessors.
     */
    static Button getSaveButton(NotificationPreferencesActivity activity)
    {
        return activity.saveButton;
    }

    static EditText getEmailEditText(NotificationPreferencesActivity activity)
    {
        return activity.emailEditText;
    }

    static EditText getPhoneEditText(NotificationPreferencesActivity activity)
    {
        return activity.phoneEditText;
    }

    @Override
    public void onAlertPositiveClicked()
    {
        // callOnClick runs the listener set in onInitialize. Validation, button disabling and the
        // server call therefore happen just as they do for a tap.
        saveButton.callOnClick();
    }

    @Override
    public void onAlertNegativeClicked()
    {
        // Closes without saving. No result is set here, so the caller receives Android's default
        // cancelled result.
        finish();
    }

    public static Intent createIntentFromContact(Context context, NotificationPreferencesAlert contact)
    {
        Intent editAddressIntent = new Intent(context, NotificationPreferencesActivity.class);
        // Only non-blank values are added. A blank email or phone leaves its extra absent, and
        // getStringExtra in onCreate then returns null for it.
        if (!StringUtils.isBlank(contact.getEmail()))
        {
            editAddressIntent.putExtra("email", contact.getEmail());
        }
        if (!StringUtils.isBlank(contact.getPhoneNumber()))
        {
            editAddressIntent.putExtra("phone", contact.getPhoneNumber());
        }
        return editAddressIntent;
    }

    public static Intent createIntent(Context context, String email, String phone)
    {
        // Unlike createIntentFromContact, both extras are always put, even when null or blank.
        Intent editAddressIntent = new Intent(context, NotificationPreferencesActivity.class);
        editAddressIntent.putExtra("email", email);
        editAddressIntent.putExtra("phone", phone);
        return editAddressIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent callingIntent = getIntent();
        if (callingIntent != null)
        {
            ArrayList<Parameter> params = callingIntent.getParcelableArrayListExtra("queryparameters");
            if (params != null)
            {
                // Query parameters take priority. Names match case-insensitively, and a later
                // parameter with the same name overwrites an earlier one.
                for (Parameter param : params)
                {
                    if ("email".equalsIgnoreCase(param.getName()))
                    {
                        email = param.getValue();
                    }
                    if ("phone".equalsIgnoreCase(param.getName()))
                    {
                        phone = param.getValue();
                    }
                }
            }
            // The extra is used only when the parameter list gave no value or gave an empty one.
            if (TextUtils2.isEmpty(email))
            {
                email = callingIntent.getStringExtra("email");
            }
            if (TextUtils2.isEmpty(phone))
            {
                phone = callingIntent.getStringExtra("phone");
            }
        }
    }

    @Override
    protected void onAlertCancelled()
    {

    }

    @Override
    protected boolean isPatientAccessMode()
    {
        return true;
    }

    @Override
    protected boolean isContentReady()
    {
        return false;
    }

    @Override
    protected boolean hasRequiredData()
    {
        return false;
    }

    @Override
    protected boolean shouldPrefixRefusalTitle()
    {
        return false;
    }

    @Override
    protected void onNoContent()
    {

    }

    @Override
    protected void onContentReady()
    {

    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_act_notification_preferences_update;
    }

    @Override
    protected void onInitialize()
    {
        setTitle(getString(R.string.wp_notification_preferences_title));

        View catch_all = findViewById(R.id.wp_notification_update_root);
        emailEditText = findViewById(R.id.wp_email_edittext);
        phoneEditText = findViewById(R.id.wp_phone_edittext);
        saveButton = findViewById(R.id.wp_notification_savebutton);

        IPETheme theme = ContextProvider.getCurrentTheme();
        // The branded background is applied only when both the root view and a current theme
        // exist. Otherwise the layout's own background stays.
        if (catch_all != null && theme != null)
        {
            catch_all.setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        final TextView emailHeader = findViewById(R.id.wp_email_header);
        emailHeader.setAccessibilityDelegate(new View.AccessibilityDelegate()
        {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
            {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The field is read each time the node info is built, so the spoken text follows
                // the user's edits. A blank field is announced with the empty-field text after the
                // header.
                String emailValue = getEmailEditText(NotificationPreferencesActivity.this).getText().toString();
                if (StringUtils.isBlank(emailValue))
                {
                    emailValue = getString(R.string.wp_account_settings_empty_field_accessibility_text);
                }

                info.setContentDescription(emailHeader.getText() + "\n" + emailValue);
            }
        });

        final TextView phoneHeader = findViewById(R.id.wp_phone_header);
        phoneHeader.setAccessibilityDelegate(new View.AccessibilityDelegate()
        {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
            {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Works the same way as the email header: header text, a newline, then the current
                // phone text or the empty-field text.
                String phone = getPhoneEditText(NotificationPreferencesActivity.this).getText().toString();
                if (StringUtils.isBlank(phone))
                {
                    phone = getString(R.string.wp_account_settings_empty_field_accessibility_text);
                }

                info.setContentDescription(phoneHeader.getText() + "\n" + phone);
            }
        });

        // With no starting value the hint is shown and the field stays empty. An untouched field
        // therefore still counts as unchanged in shouldFinishOnBack.
        if (TextUtils2.isEmpty(email))
        {
            emailEditText.setHint(R.string.wp_notificationpreferences_email);
        }
        else
        {
            emailEditText.setText(email);
        }

        if (TextUtils2.isEmpty(phone))
        {
            phoneEditText.setHint(R.string.wp_notificationpreferences_phone);
        }
        else
        {
            phoneEditText.setText(phone);
        }

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button is disabled at once to block repeated submits. Each failure path
                // below re-enables it, while the success paths either finish the activity or show
                // the verification dialog.
                getSaveButton(NotificationPreferencesActivity.this).setEnabled(false);
                // The trimmed text is what gets validated and sent. An empty email skips
                // EmailValidator and is accepted.
                final String emailTrimmed = TextUtils2.trimOrEmpty(getEmailEditText(NotificationPreferencesActivity.this).getText().toString());
                if (TextUtils2.isEmpty(emailTrimmed) || EmailValidator.isValidEmail(emailTrimmed))
                {
                    // The phone is not checked locally. A failure that is not a server error is
                    // reported with the valid-phone message in onSaveFailed.
                    final String phoneTrimmed = TextUtils2.trimOrEmpty(getPhoneEditText(NotificationPreferencesActivity.this).getText().toString());
                    DeviceRegistrationUtil.savePreferencesReview(emailTrimmed, phoneTrimmed, new DeviceRegistrationUtil.SavePreferencesListener()
                    {
                        @Override
                        public void onSaved(boolean emailVerificationRequired, boolean phoneVerificationRequired, boolean skipVerification)
                        {
                            // Refreshes alerts for the first patient-access entry of the session
                            // before the result is built.
                            AlertManager.getInstance().refreshPatient(NotificationPreferencesActivity.this, Session.getPatientAccess(0));
                            final Intent data = new Intent();
                            // The verification dialog is considered only when the server supports
                            // contact verification and the callback did not ask to skip
                            // verification. Otherwise the else branch returns the saved values.
                            if (BaseFeatureType.CONTACT_VERIFICATION.isServerSupported() && !skipVerification)
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(NotificationPreferencesActivity.this);
                                String verificationPopText = null;
                                // Both flags together win over either flag alone, and each case
                                // puts exactly one launch flag into the result. For example, email
                                // true with phone false gives the email popup text and
                                // launch_email_verification.
                                if (emailVerificationRequired && phoneVerificationRequired)
                                {
                                    verificationPopText = getString(R.string.wp_contact_verification_popup_both);
                                    data.putExtra("launch_contact_verification", true);
                                }
                                else if (emailVerificationRequired)
                                {
                                    verificationPopText = getString(R.string.wp_contact_verification_popup_email);
                                    data.putExtra("launch_email_verification", true);
                                }
                                else if (phoneVerificationRequired)
                                {
                                    verificationPopText = getString(R.string.wp_contact_verification_popup_mobile);
                                    data.putExtra("launch_mobile_verification", true);
                                }

                                // When neither flag is set the text stays null. The result then
                                // carries the saved email and phone, just as in the
                                // non-verification branch.
                                if (TextUtils2.isEmpty(verificationPopText))
                                {
                                    data.putExtra("email", emailTrimmed);
                                    data.putExtra("phone", phoneTrimmed);
                                    NotificationPreferencesActivity.this.setResult(RESULT_OK, data);
                                    NotificationPreferencesActivity.this.finish();
                                }
                                else
                                {
                                    builder.setMessage(verificationPopText)
                                            .setPositiveButton(getString(R.string.wp_contact_verification_verify_button),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            // Only the Verify choice resets web sessions and
                                                            // returns RESULT_OK with the launch flag. Later
                                                            // finishes without setting a result.
                                                            dialog.dismiss();
                                                            WebSessionManager.resetWebSessions();
                                                            NotificationPreferencesActivity.this.setResult(RESULT_OK, data);
                                                            NotificationPreferencesActivity.this.finish();
                                                        }
                                                    })
                                            .setNegativeButton(getString(R.string.wp_contact_verification_later_button),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            dialog.dismiss();
                                                            NotificationPreferencesActivity.this.finish();
                                                        }
                                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog)
                                                {

                                                }
                                            });
                                    builder.create().show();
                                }
                            }
                            else
                            {
                                data.putExtra("email", emailTrimmed);
                                data.putExtra("phone", phoneTrimmed);
                                NotificationPreferencesActivity.this.setResult(RESULT_OK, data);
                                NotificationPreferencesActivity.this.finish();
                            }
                        }

                        @Override
                        public void onSaveFailed(boolean isServerError)
                        {
                            // isServerError picks the message: true gives the generic
                            // failed-to-save text and false gives the valid-phone alert. Either
                            // way the button is re-enabled so the user can retry.
                            if (isServerError)
                            {
                                AlertDialogs.showMessageText(NotificationPreferencesActivity.this, getString(R.string.wp_notificationpreferences_failed_to_save));
                            }
                            else
                            {
                                AlertDialogs.showTitledMessageText(NotificationPreferencesActivity.this, getString(R.string.wp_generic_alert_title), getString(R.string.wp_notificationpreferences_alert_validphone));
                            }
                            getSaveButton(NotificationPreferencesActivity.this).setEnabled(true);
                        }

                        @Override
                        public void onError(ServerResponse response)
                        {
                            // A ServerResponse error is shown with the same failed-to-save text as
                            // a server-side save failure.
                            AlertDialogs.showMessageText(NotificationPreferencesActivity.this, getString(R.string.wp_notificationpreferences_failed_to_save));
                            getSaveButton(NotificationPreferencesActivity.this).setEnabled(true);
                        }
                    });
                }
                else
                {
                    // A non-empty email that fails validation is never sent. The user sees the
                    // valid-email alert and can correct it.
                    AlertDialogs.showTitledMessageText(NotificationPreferencesActivity.this, getString(R.string.wp_generic_alert_title), getString(R.string.wp_notificationpreferences_alert_validemail));
                    getSaveButton(NotificationPreferencesActivity.this).setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onSaveContent(Bundle outState)
    {

    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState)
    {

    }

    @Override
    protected Object getRetainedState()
    {
        return null;
    }

    @Override
    protected boolean onRetainedState(Object retainedState)
    {
        return false;
    }

    @Override
    public boolean shouldFinishOnBack()
    {
        // The field text is compared as typed, without trimming, so adding a trailing space counts
        // as a change.
        String trimmedEmailField = emailEditText.getText().toString();
        String trimmedPhoneField = phoneEditText.getText().toString();
        boolean emailIsUnchanged = false;
        boolean phoneIsUnchanged = false;

        // A null starting value counts as unchanged only while the field is empty. For example,
        // launched without an email and with the field still blank, the email is unchanged.
        if (email == null)
        {
            emailIsUnchanged = trimmedEmailField.isEmpty();
        }
        else
        {
            emailIsUnchanged = TextUtils2.areEqual(email, trimmedEmailField);
        }

        if (phone == null)
        {
            phoneIsUnchanged = trimmedPhoneField.isEmpty();
        }
        else
        {
            phoneIsUnchanged = TextUtils2.areEqual(phone, trimmedPhoneField);
        }

        // Returns false when both fields match their starting values. Otherwise it shows the
        // unsaved-updates dialog with save and discard buttons and returns true.
        if (emailIsUnchanged && phoneIsUnchanged)
        {
            return false;
        }
        else
        {
            showOptionsDialog(R.string.wp_personalize_unsaved_updates_message,
                            R.string.wp_activity_preferences_alert_title_unsaved_changes,
                            R.string.wp_personalize_unsaved_updates_save_button,
                            R.string.wp_personalize_unsaved_updates_discard_button);
            return true;
        }
    }
}
