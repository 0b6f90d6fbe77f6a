/*
 * Drives the notification-preferences activity against the rule's server. It types an email and
 * phone, presses save, and waits until the activity finishes or shows a dialog. It checks what is
 * sent, what is returned to the caller, and which alert explains a refusal: invalid emails are
 * stopped before any request, and invalid phones are refused by the server's answer.
 */
package epic.mychart.android.library.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Account settings: saving the email and phone used for notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPreferencesTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();
    private NotificationPreferencesActivity activity;

    @Before
    public void setUp() throws Exception {
        // The activity starts with an old email and an empty phone.
        activity = Robolectric.buildActivity(NotificationPreferencesActivity.class,
                NotificationPreferencesActivity.createIntent(RuntimeEnvironment.getApplication(), "old@example.org", "")).setup().get();
    }

    private void save(String email, String phone) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.wp_email_edittext)).setText(email);
        ((EditText) activity.findViewById(R.id.wp_phone_edittext)).setText(phone);
        activity.findViewById(R.id.wp_notification_savebutton).performClick();
        // The wait ends on either outcome, success by finishing or refusal by a dialog, and it
        // gives up after ten seconds.
        LoggedInServerRule.idleUntil(() -> activity.isFinishing() || ShadowDialog.getLatestDialog() != null);
    }

    private String dialogText() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void savedAddressesGoToTheServerAndBackToTheCaller() throws Exception {
        server.reply("<PreferencesReviewAlertResponse><Success>true</Success></PreferencesReviewAlertResponse>");
        // The email has spaces on both sides, and the caller must get it back trimmed. The body
        // check is only a substring match.
        save(" amy@example.org ", "608-555-0100");

        assertTrue(server.path().endsWith("/preferences/savePreferencesReview"));
        assertTrue(server.body().contains("amy@example.org"));
        assertTrue(server.body().contains("608-555-0100"));
        assertTrue(activity.isFinishing());
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("amy@example.org", result.getStringExtra("email"));
    }

    @Test
    public void anAddressWithALongTopLevelDomainIsSaved() throws Exception {
        server.reply("<PreferencesReviewAlertResponse><Success>true</Success></PreferencesReviewAlertResponse>");
        save("amy@clinic.health", "");

        assertTrue(activity.isFinishing());
        assertTrue(server.body().contains("amy@clinic.health"));
    }

    @Test
    public void aBadEmailIsRefusedHereAndABadPhoneByTheServer() throws Exception {
        save("amy@", "");
        // No request was recorded, so the malformed email was refused in the app itself.
        assertNull(server.path());
        assertEquals(activity.getString(R.string.wp_notificationpreferences_alert_validemail), dialogText());

        // Resetting is required; otherwise the old dialog would still be the latest one, and the
        // next save would stop waiting at once.
        ShadowDialog.reset();
        server.reply("<PreferencesReviewAlertResponse><Success>false</Success><IsPhoneValid>false</IsPhoneValid></PreferencesReviewAlertResponse>");
        // An empty email passes the local check, so the request is sent, and the server's
        // IsPhoneValid false produces the phone alert.
        save("", "12");
        assertEquals(activity.getString(R.string.wp_notificationpreferences_alert_validphone), dialogText());
    }
}
