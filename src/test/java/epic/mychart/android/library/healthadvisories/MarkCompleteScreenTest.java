/*
 * Drives the mark-complete screen for one health reminder. Each test picks a date, presses accept,
 * and checks what the screen does with the server's answer. The activity is built before each test
 * with an intent for topic T1. The accept helper waits until the screen either finishes or shows a
 * dialog, which are the outcomes the tests tell apart. The three answers staged are success, a
 * duplicate-date refusal and an HTTP 500.
 */
package epic.mychart.android.library.healthadvisories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.DatePicker;

import epic.mychart.android.library.R;

import org.junit.Before;
import epic.mychart.android.library.LoggedInServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Health reminders: marking one complete on a picked date from its screen. */
@RunWith(RobolectricTestRunner.class)
public class MarkCompleteScreenTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();
    private HealthAdvisoryMarkCompleteActivity activity;

    @Before
    public void setUp() throws Exception {
        // The topic id T1 passed here is the one the request body must carry as TopicID.
        activity = Robolectric.buildActivity(HealthAdvisoryMarkCompleteActivity.class,
                HealthAdvisoryMarkCompleteActivity.createIntent(RuntimeEnvironment.getApplication(), "T1", "Overdue", "Last done Jan 2, 2025", "Flu shot"))
                .setup().get();
    }

    /**
     * Sets the picker's date, clicks accept, and idles until the screen closes or a dialog
     * appears.
     */
    private void accept(int year, int month, int day) throws InterruptedException {
        ((DatePicker) activity.findViewById(R.id.wp_advisory_date_picker)).updateDate(year, month, day);
        activity.findViewById(R.id.wp_advisory_accept_button).performClick();
        LoggedInServerRule.idleUntil(() -> activity.isFinishing() || ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void thePickedDateIsSentAndTheScreenCloses() throws Exception {
        server.reply("<MarkHealthAdvisoryCompleteResponse><Success>true</Success></MarkHealthAdvisoryCompleteResponse>");
        // DatePicker months start at zero, so month 1 is February. That is why the body must hold
        // 2026-02-03.
        accept(2026, 1, 3);

        assertTrue(server.body().contains("<TopicID>T1</TopicID>"));
        assertTrue(server.body().contains("<CompletedDate>2026-02-03</CompletedDate>"));
        assertTrue(activity.isFinishing());
        // RESULT_OK is what lets the calling screen know the reminder was completed.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void aDateAlreadyRecordedIsExplainedAndTheScreenStays() throws Exception {
        // A refusal with the DATE_DUPLICATE error code must map to its own message string rather
        // than a generic error.
        server.reply("<MarkHealthAdvisoryCompleteResponse><Success>false</Success>"
                + "<ErrorCodes><string>DATE_DUPLICATE</string></ErrorCodes></MarkHealthAdvisoryCompleteResponse>");
        accept(2026, 1, 3);

        assertFalse(activity.isFinishing());
        // The dialog's text is read from the standard android.R.id.message view and compared with
        // the resource string.
        String shown = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals(activity.getString(R.string.wp_advisory_invalid_date_duplicate_message), shown);
    }

    @Test
    public void aFailedRequestLetsTheUserTryAgain() throws Exception {
        // Every request now gets HTTP 500.
        server.status(500);
        accept(2026, 1, 3);

        assertFalse(activity.isFinishing());
        // After the failure the accept button is enabled again, so the user can press it a second
        // time.
        assertTrue(activity.findViewById(R.id.wp_advisory_accept_button).isEnabled());
    }
}
