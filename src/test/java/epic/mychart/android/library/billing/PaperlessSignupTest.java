/*
 * Drives the paperless billing sign-up screen against a stubbed logged-in server. Setup stubs the
 * settings request and queues a successful status update. Each test opens the activity, waits for
 * its content to appear once the settings have loaded, and taps sign up. It then checks either the
 * request body the server received or that the screen stayed open after a refused update.
 */
package epic.mychart.android.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import epic.mychart.android.library.LoggedInServerRule;
import epic.mychart.android.library.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Paperless billing sign-up from its alert: the contacts offered and the sign-up request. */
@RunWith(RobolectricTestRunner.class)
public class PaperlessSignupTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The settings allow email notices but not phone notices, and this decides which contact
        // rows the screen offers and what the update request asks for.
        server.replyTo("/signupsettings", "<PaperlessBillingSignupSettings><PaperlessStatus>0</PaperlessStatus><PatientEmail>amy@example.org</PatientEmail>"
                + "<IsEmailAllowed>true</IsEmailAllowed><PatientPhone>555-0100</PatientPhone><IsPhoneAllowed>false</IsPhoneAllowed>"
                + "</PaperlessBillingSignupSettings>");
        // A NewStatus of 1 lets the screen finish after sign-up. The refusal test queues a
        // NewStatus 0 reply itself.
        server.reply(updated("1"));
    }

    private static String updated(String newStatus) {
        return "<UpdatePaperlessStatusResponse><NewStatus>" + newStatus + "</NewStatus></UpdatePaperlessStatusResponse>";
    }

    @Test
    public void signingUpAsksForEmailNoticesOnlyAndCloses() throws Exception {
        PaperlessSignupActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wp_paperless_email).getVisibility());
        // Phone notices are not allowed, so the phone is not offered.
        assertEquals(View.GONE, activity.findViewById(R.id.wp_paperless_phone).getVisibility());

        activity.findViewById(R.id.wp_paperless_signup_button).performClick();
        // The update request runs asynchronously, so the test idles until the activity finishes
        // instead of asserting right after the click.
        LoggedInServerRule.idleUntil(activity::isFinishing);

        String request = server.bodyOf("updatestatus");
        assertTrue(request, request.contains("<NewStatus>1</NewStatus>"));
        // Only the contact that was offered is requested: email true because its row showed, phone
        // false because its row was gone.
        assertTrue(request, request.contains("<NotifyByEmail>true</NotifyByEmail>"));
        assertTrue(request, request.contains("<NotifyByPhone>false</NotifyByPhone>"));
    }

    @Test
    public void aRefusedSignupKeepsTheScreenOpen() throws Exception {
        server.reply(updated("0"));
        PaperlessSignupActivity activity = open();
        activity.findViewById(R.id.wp_paperless_signup_button).performClick();
        // Waits for both the sent request and the re-enabled button, because waiting on the
        // request alone could stop before the refusal reply is handled.
        LoggedInServerRule.idleUntil(() -> server.bodyOf("updatestatus") != null && activity.findViewById(R.id.wp_paperless_signup_button).isEnabled());

        assertTrue(activity.findViewById(R.id.wp_paperless_signup_button).isEnabled());
        assertTrue(!activity.isFinishing());
    }

    private PaperlessSignupActivity open() throws InterruptedException {
        PaperlessSignupActivity activity = Robolectric.buildActivity(PaperlessSignupActivity.class,
                new Intent(context, PaperlessSignupActivity.class)).setup().get();
        View content = activity.findViewById(R.id.wp_paperless_content);
        // Content stays hidden until the settings reply is applied, so waiting on it means the
        // contact rows are set before any test reads them.
        LoggedInServerRule.idleUntil(() -> content.getVisibility() == View.VISIBLE);
        return activity;
    }
}
