/*
 * Tests ComposeActivity against LoggedInServerRule, with a recipients endpoint listing one
 * provider and a send endpoint that reports success. The first test opens a medical-advice
 * message, checks that the only provider fills the To field, and sends with no subject, expecting
 * the enter-subject alert and no request. It then fills in the subject and body and expects a
 * request addressed to the provider's ID, followed by the message-sent alert. The second test
 * recreates a screen that was started with a prefilled body and checks that the body is not
 * doubled.
 */
package epic.mychart.android.library.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import epic.mychart.android.library.R;

import epic.mychart.android.library.LoggedInServerRule;
import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Writing a message to the care team: its one recipient, the checks before sending, and the send. */
@RunWith(RobolectricTestRunner.class)
public class ComposeMessageTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.replyTo("/medicalAdviceRecipients", "<MedicalAdviceSettings><ProviderList><WPMessageRecipient><ID>P7</ID><Name>Dr. Lee</Name></WPMessageRecipient>"
                      + "</ProviderList></MedicalAdviceSettings>");
        server.replyTo("/SendMessage", "<SendMessageResponse><Success>true</Success></SendMessageResponse>");
        server.logIn("");
    }

    @Test
    public void aMessageNeedsASubjectAndGoesToTheOnlyRecipient() throws Exception {
        ComposeActivity activity = Robolectric.buildActivity(ComposeActivity.class, ComposeActivity.createIntentForType(context, Message.MessageType.kMessageTypeMedicalAdvice)).setup().get();
        // Content is ready only after the recipients response has been handled, so the To field is
        // read after this wait.
        LoggedInServerRule.idleUntil(() -> activity.isContentReady());

        assertEquals("Dr. Lee", ((TextView) activity.findViewById(R.id.Compose_ToText)).getText().toString());
        // Pressing Send is simulated by handing a RoboMenuItem with the send menu id to
        // onOptionsItemSelected.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ComposeMenu_Send));
        assertEquals(context.getString(R.string.wp_compose_alert_entersubject), latestDialogMessage());
        // bodyOf gives null for an endpoint that was never called, so null here shows that the
        // subject check stopped the send.
        assertTrue(server.bodyOf("SendMessage") == null);

        ((EditText) activity.findViewById(R.id.Compose_SubjectNone)).setText("Lab question");
        ((EditText) activity.findViewById(R.id.Compose_Message)).setText("Is my result normal?");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ComposeMenu_Send));
        // Both conditions are awaited because the request is recorded and the sent alert is shown
        // at different points in the loop.
        LoggedInServerRule.idleUntil(() -> server.bodyOf("SendMessage") != null && context.getString(R.string.wp_compose_alert_messagesent).equals(latestDialogMessage()));

        String sent = server.bodyOf("SendMessage");
        // The request addresses the provider by ID P7, not by the name shown in the To field.
        assertTrue(sent, sent.contains("<To>P7</To>"));
        assertTrue(sent, sent.contains("<Subject>Lab question</Subject>"));
        assertTrue(sent, sent.contains("<Body>Is my result normal?</Body>"));
        assertEquals(context.getString(R.string.wp_compose_alert_messagesent), latestDialogMessage());
    }

    @Test
    public void aTestResultQuestionKeepsOneCopyOfTheResultWhenTheScreenIsRecreated() throws Exception {
        // As createTestResultIntent starts it from a result's detail.
        Intent intent = ComposeActivity.createSubjectIntent(new Intent(context, ComposeActivity.class), "LDL question", 2)
                .putExtra("extras_body", "About my LDL result: ");
        // The intent carries both the subject and the "extras_body" text that the body field
        // starts with.
        ActivityController<ComposeActivity> controller = Robolectric.buildActivity(ComposeActivity.class, intent).setup();
        LoggedInServerRule.idleUntil(() -> controller.get().isContentReady());
        // recreate destroys the activity and rebuilds it from its saved state. Restoring must not
        // add the extra's body text again.
        controller.recreate();
        LoggedInServerRule.idleUntil(() -> controller.get().isContentReady());

        // Exact equality is used, so a body holding the prefix twice fails.
        assertEquals("About my LDL result: ", ((EditText) controller.get().findViewById(R.id.Compose_Message)).getText().toString());
    }

    /**
     * Returns null when no dialog has been shown or when the latest one has no message view.
     */
    private static String latestDialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
