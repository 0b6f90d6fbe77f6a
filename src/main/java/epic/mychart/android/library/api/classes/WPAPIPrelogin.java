package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.prelogin.AccountManagementWebViewActivity;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * APIs for getting intents that open the MyChart forgot password activity, forgot username activity,
 * reset password activity, or sign up activity.
 */
public class WPAPIPrelogin {

    /**
     * Generates an intent used to launch the MyChart forgot password activity.
     *
     * @param context The current Android context
     * @return An intent used to launch the MyChart forgot password activity
     */
    public static Intent makeRecoverPasswordIntent(Context context) {
        // Each builder reloads the server from the context, so it works before login. Only the
        // account management type differs between these methods.
        return AccountManagementWebViewActivity.createIntent(context, WebServer.loadServer(context),
                AccountManagementWebViewActivity.AcctManagementType.PasswordRecovery, null);
    }

    /**
     * Generates an intent used to launch the MyChart forgot username activity.
     *
     * @param context The current Android context
     * @return An intent used to launch the MyChart forgot username activity
     */
    public static Intent makeRecoverUsernameIntent(Context context) {
        return AccountManagementWebViewActivity.createIntent(context, WebServer.loadServer(context),
                AccountManagementWebViewActivity.AcctManagementType.UsernameRecovery, null);
    }

    /**
     * Generates an intent used to launch the MyChart reset password on max password attempts exceeded activity.
     *
     * @param context The current android context
     * @return An intent used to launch the MyChart reset password on max password attempts exceeded activity
     */
    public static Intent makeResetPasswordOnMaxPasswordAttemptsExceededIntent(Context context) {
        return AccountManagementWebViewActivity.createIntent(context, WebServer.loadServer(context),
                AccountManagementWebViewActivity.AcctManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded, null);
    }

    /**
     * Generates an intent used to launch the MyChart sign up activity.
     *
     * @param context The current Android context
     * @return An intent used to launch the MyChart sign up activity
     */
    public static Intent makeSignUpIntent(Context context) {
        // The last argument is null here, as in every intent built by this class.
        return AccountManagementWebViewActivity.createIntent(context, WebServer.loadServer(context),
                AccountManagementWebViewActivity.AcctManagementType.SignUp, null);
    }
}
