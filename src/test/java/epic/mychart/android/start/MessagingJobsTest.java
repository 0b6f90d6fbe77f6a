package epic.mychart.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The jobs of messages, compose, campaigns, documents, to-do, share my record and the workflow
 * step, each from the start (StartProgram) against the organization-server stand-in.
 */
@RunWith(StartProgram.Runner.class)
public class MessagingJobsTest {

    private StartProgram app;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The record the stand-in now holds for this patient of the first organization. */
    private JsonObject patient(String id) {
        for (JsonElement org : app.server().data().getAsJsonArray("organizations")) {
            for (JsonElement p : org.getAsJsonObject().getAsJsonArray("patients")) {
                if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return p.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject message(String id) {
        for (JsonElement m : patient("Z1003").getAsJsonArray("messages")) {
            if (m.getAsJsonObject().get("id").getAsString().equals(id)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** From the start to a feature of Alex Smith's menu at Northwind Health. */
    private String openFromMenu(String entry) throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        app.awaitText("View all menu options");
        app.click("View all menu options");
        return app.click(entry);
    }

    @Test
    public void messagesListOpenDeleteAndAttachments() throws Exception {
        String inbox = openFromMenu("Messages");

        assertTrue(inbox, inbox.contains("Your cholesterol results") && inbox.contains("Flu shot reminder")
                && inbox.contains("Visit summary and exercise sheet") && inbox.contains("Maria Chen, MD"));
        // An unread message can't be deleted before it is opened.
        String refused = app.longClick("Your cholesterol results");
        assertTrue(refused, refused.contains(string(R.string.wp_messagesmenu_messagenotread)));
        app.click(string(R.string.wp_generic_ok));
        assertFalse(message("MSG-301").get("read").getAsBoolean());

        // Opening shows the body, and the stand-in keeps it read; then it is deleted.
        String opened = app.click("Your cholesterol results");
        assertTrue(opened, opened.contains("Keep up the walking") && !opened.contains("Flu shot reminder"));
        assertTrue(message("MSG-301").get("read").getAsBoolean());
        app.menu(string(R.string.wp_message_deleted_button));
        app.click(string(R.string.wp_message_deleted_button));
        String after = app.awaitText("Flu shot reminder");
        assertFalse(after, after.contains("Your cholesterol results"));
        assertNull(message("MSG-301"));

        // A message with attachments lists them once loaded.
        app.click("Visit summary and exercise sheet");
        String attachments = app.click(string(R.string.wp_message_body_load_attachments_count, "2"));
        assertTrue(attachments, attachments.contains("Visit summary") && attachments.contains("Exercise sheet"));

        // The Sent tab asks for the legacy list again, which carries no folder: the inbox shows.
        app.back();
        String sent = app.click(string(R.string.wp_messages_tabbar_sent_title));
        assertTrue(sent, sent.startsWith(string(R.string.wp_messages_tabbar_sent_title)) && sent.contains("Flu shot reminder"));
    }

    @Test
    public void composeSendsToARecipientOfThePatientsList() throws Exception {
        openFromMenu("Messages");
        app.click(string(R.string.wp_message_new_button));
        app.clickRow(string(R.string.wp_message_type_medadvice));
        app.click(string(R.string.wp_compose_tospinnerprompt));
        app.clickRow("Family Medicine Nurses");
        app.click(string(R.string.wp_compose_subjectspinnerprompt));
        app.clickRow("Medication question");
        // A message without text is the code's own mistake to catch.
        String empty = app.menu(string(R.string.wp_compose_menu_send));
        assertTrue(empty, empty.contains(string(R.string.wp_compose_alert_nomessage)));
        app.click(string(R.string.wp_generic_ok));

        app.type(string(R.string.wp_compose_message_hint), "Can I take ibuprofen with my statin?");
        String sent = app.menu(string(R.string.wp_compose_menu_send));
        assertTrue(sent, sent.contains(string(R.string.wp_compose_alert_messagesent)));
        JsonObject stored = message("MSG-405");
        assertNotNull(stored);
        assertEquals("sent", stored.get("folder").getAsString());
        assertEquals("P300", stored.get("to").getAsString());
        assertEquals("Medication question", stored.get("subject").getAsString());
        assertEquals("Can I take ibuprofen with my statin?", stored.get("body").getAsString());
        app.click(string(R.string.wp_compose_alert_messagesent_ok));
        app.await(s -> app.activity().getClass().getSimpleName().equals("MessagesActivity"));

        // A reply goes through the code's reply check first.
        app.click("Flu shot reminder");
        app.click(string(R.string.wp_message_reply_button));
        String reply = app.awaitText("RE: Flu shot reminder");
        assertTrue(app.server().requests().toString(), app.server().requests().toString().contains("/message/checkReply"));
        app.insert(string(R.string.wp_compose_message_hint), "Thanks, I'll come by Tuesday.");
        app.menu(string(R.string.wp_compose_menu_send));
        JsonObject answer = message("MSG-406");
        assertEquals(reply, "MSG-303", answer.get("parent").getAsString());
        assertEquals("P100", answer.get("to").getAsString());
    }
}
