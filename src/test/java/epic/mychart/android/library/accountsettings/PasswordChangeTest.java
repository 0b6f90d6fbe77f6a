/*
 * Drives the password-change screen under Robolectric, logged in through a stub-server rule. setUp
 * queues one canned server reply and then builds the activity in reset mode. submit fills the
 * three password fields, clicks the submit control found by walking down the view tree, and idles
 * until a dialog exists. One test checks what the server received and the dialog text that follows
 * from the canned reply. The other test checks that mismatched or unchanged passwords only raise
 * toasts and send nothing.
 */
package epic.mychart.android.library.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import epic.mychart.android.library.LoggedInServerRule;
import epic.mychart.android.library.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account settings: changing the password from the password screen, and the checks made before asking the server. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();
    private PasswordChangeActivity activity;

    @Before
    public void setUp() throws Exception {
        // Queued before the activity is built, so any request the screen makes while starting
        // already finds this reply.
        server.reply("<SetPasswordResponse><PasswordStatus>2</PasswordStatus></SetPasswordResponse>");
        activity = Robolectric.buildActivity(PasswordChangeActivity.class,
                PasswordChangeActivity.createIntent(RuntimeEnvironment.getApplication(), PasswordChangeActivity.PasswordChangeType.PasswordReset)).setup().get();
    }

    private void submit(String oldPassword, String newPassword, String confirm) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.wp_old_password_edittext)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.wp_new_password_edittext)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.wp_confirm_password_edittext)).setText(confirm);
        clickable(activity.findViewById(R.id.wp_password_change_submit_button)).performClick();
        // Waiting on a dialog rather than a fixed delay lets the network round trip finish before
        // the assertions read what the rule recorded.
        LoggedInServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
    }

    /** The view of a button that holds its click listener (a CoreButton passes it to its inner button). */
    private static android.view.View clickable(android.view.View view) {
        // Stops at a view that already has a listener, or at a leaf, where no deeper search is
        // possible.
        if (view.hasOnClickListeners() || !(view instanceof android.view.ViewGroup)) {
            return view;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            // The recursive result may be a leaf with no listener, so it is only taken when it
            // really holds one; if no descendant does, the method returns the original view.
            android.view.View found = clickable(group.getChildAt(i));
            if (found.hasOnClickListeners()) {
                return found;
            }
        }
        return view;
    }

    @Test
    public void aWrongCurrentPasswordIsReportedFromTheServersAnswer() throws Exception {
        submit("old-Pass1", "new-Pass2", "new-Pass2");

        // Path and body are what the rule recorded from the one request this submission made.
        assertTrue(server.path().endsWith("/auth/ResetPassword"));
        assertTrue(server.body().contains("<OldPassword>old-Pass1</OldPassword>"));
        assertTrue(server.body().contains("<NewPassword>new-Pass2</NewPassword>"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.wp_settings_password_error_incorrect_old),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void passwordsThatDoNotMatchOrRepeatTheOldOneAreNotSent() throws Exception {
        submit("old-Pass1", "new-Pass2", "new-Pass3");
        assertEquals(activity.getString(R.string.wp_settings_password_confirm_not_same), ShadowToast.getTextOfLatestToast());

        // The same field values in all three boxes replace the earlier toast, and the assertNull
        // below covers both submissions, since neither reached the server.
        submit("same-Pass1", "same-Pass1", "same-Pass1");
        assertEquals(activity.getString(R.string.wp_settings_password_fields_same), ShadowToast.getTextOfLatestToast());
        assertNull(server.path());
    }
}
