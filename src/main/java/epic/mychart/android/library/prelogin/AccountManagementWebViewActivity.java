/*
 * Builds intents that open this activity. createIntent picks the organization's URL and a title
 * for the requested page, and lets TitledWebViewActivity.createIntent set up the web view with the
 * organization's allowed hosts. It then points the intent at this class and adds the title.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;

import java.util.ArrayList;

/**
 * Shows an organization's web page for managing an account before login: signing up, recovering
 * the username or password, or resetting the password after too many attempts.
 */
public class AccountManagementWebViewActivity extends TitledWebViewActivity {

    /**
     * The account management pages of an organization.
     */
    public enum AcctManagementType {
        PasswordRecovery,
        UsernameRecovery,
        ResetPasswordOnMaxPasswordAttemptsExceeded,
        SignUp
    }

    /**
     * @param theme Not used: the page shows in the colors of the current theme.
     * @return An intent for the page of the given type, or null if the organization has none.
     */
    @Nullable
    public static Intent createIntent(Context context, WebServer org, AcctManagementType type, @Nullable IPETheme theme) {
        // With no organization there is no page to show, so callers must handle a null intent.
        if (org == null) {
            return null;
        }
        String url;
        String title;
        switch (type) {
            case UsernameRecovery:
                url = org.getUsernameRecoveryUrl();
                // The recovery titles are formatted with the organization's own username or
                // password hint, so the wording follows the organization's terms.
                title = context.getString(R.string.wp_login_forgot_username, org.getUsernameHint(context));
                break;
            // This page opens the same password recovery URL as PasswordRecovery and differs only
            // in its title.
            case ResetPasswordOnMaxPasswordAttemptsExceeded:
                url = org.getPasswordRecoveryUrl();
                title = context.getString(R.string.wp_login_max_attempts_exceeded_can_reset_password_button, org.getPasswordHint(context));
                break;
            case SignUp:
                url = org.getSignupUrl();
                title = context.getString(R.string.wp_switch_accounts_go_to_sign_up);
                break;
            case PasswordRecovery:
            // Any type not named above falls into the PasswordRecovery branch.
            default:
                url = org.getPasswordRecoveryUrl();
                title = context.getString(R.string.wp_login_forgot_password, org.getPasswordHint(context));
                break;
        }

        // The allowed hosts are copied into an ArrayList for the parent's factory. When that
        // factory returns null, the null is passed on unchanged.
        Intent intent = TitledWebViewActivity.createIntent(context, url, new ArrayList(org.getAllowedHosts()));
        if (intent == null) {
            return null;
        }
        // setClass retargets the intent built by the parent, so this subclass opens with the
        // extras the parent already put in it.
        intent.setClass(context, AccountManagementWebViewActivity.class);
        // The title goes under the key named for JavaScriptWebViewActivity's title extra.
        intent.putExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#title", title);
        return intent;
    }
}
