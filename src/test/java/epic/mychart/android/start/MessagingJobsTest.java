/*
 * Covers messaging and record features: each test logs in from the start, reaches a feature,
 * usually through the menu, and then checks the rendered screen text and the server's JSON,
 * through app.server().data() and requests(), after each action. The lookups walk that JSON:
 * patient() finds a patient by id in any organization, while message() and task() search patient
 * Z1003's arrays and return null when nothing matches, so a test can assert a deletion.
 * openFromMenu() starts the program itself and assigns the app field, so stop() still shuts it
 * after the test.
 */
package epic.mychart.android.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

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

    /**
     * Assigned either by a test or by openFromMenu(); it stays null if a test fails before start,
     * which stop() checks.
     */
    private StartProgram app;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    /**
     * Formats app resources with their arguments, so assertions match the localized text on
     * screen.
     */
    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The record the stand-in now holds for this patient of the first organization. */
    private JsonObject patient(String id) {
        // Searches every organization's patients in order and returns the first id match.
        for (JsonElement org : app.server().data().getAsJsonArray("organizations")) {
            for (JsonElement p : org.getAsJsonObject().getAsJsonArray("patients")) {
                if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return p.getAsJsonObject();
                }
            }
        }
        // Null when no organization holds the id.
        return null;
    }

    private JsonObject message(String id) {
        // Always looks in patient Z1003, the record openFromMenu() logs in to.
        for (JsonElement m : patient("Z1003").getAsJsonArray("messages")) {
            if (m.getAsJsonObject().get("id").getAsString().equals(id)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** From the start to a feature of Alex Smith's menu at Northwind Health. */
    private String openFromMenu(String entry) throws Exception {
        // Assigns the app field, so the @After method shuts this program too.
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        // Waits for the menu link before clicking it, since home loads after log in.
        app.awaitText("View all menu options");
        app.click("View all menu options");
        // Returns the screen text after the feature opens, for the caller to check.
        return app.click(entry);
    }

    @Test
    public void messagesListOpenDeleteAndAttachments() throws Exception {
        String inbox = openFromMenu("Messages");

        // Newest first (the patient's data keeps them in another order).
        int flu = inbox.indexOf("Flu shot reminder");
        assertTrue(inbox, inbox.indexOf("Your cholesterol results") > 0 && inbox.indexOf("Your cholesterol results") < flu
                && flu < inbox.indexOf("Visit summary and exercise sheet") && inbox.contains("Maria Chen, MD"));
        // An unread message can't be deleted before it is opened.
        String refused = app.longClick("Your cholesterol results");
        assertTrue(refused, refused.contains(string(R.string.wp_messagesmenu_messagenotread)));
        app.click(string(R.string.wp_generic_ok));
        // The server still has the message unread after the refusal.
        assertFalse(message("MSG-301").get("read").getAsBoolean());

        // Opening shows the body, and the stand-in keeps it read; then it is deleted.
        String opened = app.click("Your cholesterol results");
        assertTrue(opened, opened.contains("Keep up the walking") && !opened.contains("Flu shot reminder"));
        assertTrue(message("MSG-301").get("read").getAsBoolean());
        // The delete label is used twice: once in the menu and once to confirm.
        app.menu(string(R.string.wp_message_deleted_button));
        app.click(string(R.string.wp_message_deleted_button));
        String after = app.awaitText("Flu shot reminder");
        assertFalse(after, after.contains("Your cholesterol results"));
        // Null here means the server removed the message.
        assertNull(message("MSG-301"));

        // A message with attachments lists them once loaded.
        app.click("Visit summary and exercise sheet");
        // The attachments button's label carries the count, formatted with "2".
        String attachments = app.click(string(R.string.wp_message_body_load_attachments_count, "2"));
        assertTrue(attachments, attachments.contains("Visit summary") && attachments.contains("Exercise sheet"));

        // The Sent tab asks for the legacy list again, which carries no folder: the inbox shows.
        app.back();
        String sent = app.click(string(R.string.wp_messages_tabbar_sent_title));
        // The Sent tab's text starts with its title yet still holds an inbox message.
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
        // MSG-405 is the id the server gives this first new message; the later sends in this test
        // are read as MSG-406 and MSG-407.
        JsonObject stored = message("MSG-405");
        assertNotNull(stored);
        assertEquals("sent", stored.get("folder").getAsString());
        // The recipient is stored by its id, P300, not by its name.
        assertEquals("P300", stored.get("to").getAsString());
        assertEquals("Medication question", stored.get("subject").getAsString());
        assertEquals("Can I take ibuprofen with my statin?", stored.get("body").getAsString());
        app.click(string(R.string.wp_compose_alert_messagesent_ok));
        // After the sent alert is dismissed, the app returns to MessagesActivity before the next
        // compose.
        app.await(s -> app.activity().getClass().getSimpleName().equals("MessagesActivity"));

        // A customer-service message goes with one of the organization's topics.
        app.click(string(R.string.wp_message_new_button));
        app.clickRow(string(R.string.wp_message_type_custsvc));
        app.click(string(R.string.wp_message_topics));
        app.clickRow("Website help");
        // For a customer-service message the subject is typed as free text instead of being picked
        // from a list.
        app.type(string(R.string.wp_compose_subjectspinnerprompt), "Updating my address");
        app.type(string(R.string.wp_compose_message_hint), "How do I change my mailing address?");
        String service = app.menu(string(R.string.wp_compose_menu_send));
        assertTrue(service, service.contains(string(R.string.wp_compose_alert_messagesent)));
        // Type and topic are stored as string ids, compared exactly as the server keeps them.
        assertEquals("14", message("MSG-406").get("type").getAsString());
        assertEquals("2", message("MSG-406").get("topic").getAsString());
        app.click(string(R.string.wp_compose_alert_messagesent_ok));
        app.await(s -> app.activity().getClass().getSimpleName().equals("MessagesActivity"));

        // A reply goes through the code's reply check first.
        app.click("Flu shot reminder");
        app.click(string(R.string.wp_message_reply_button));
        String reply = app.awaitText("RE: Flu shot reminder");
        // Opening the reply makes a checkReply request before the compose screen shows.
        assertTrue(app.server().requests().toString(), app.server().requests().toString().contains("/message/checkReply"));
        app.insert(string(R.string.wp_compose_message_hint), "Thanks, I'll come by Tuesday.");
        app.menu(string(R.string.wp_compose_menu_send));
        JsonObject answer = message("MSG-407");
        // The reply's screen text is the failure message; the stored message must point to the
        // original as its parent and go to that message's sender, P100.
        assertEquals(reply, "MSG-303", answer.get("parent").getAsString());
        assertEquals("P100", answer.get("to").getAsString());
    }

    private JsonObject task(String id) {
        for (JsonElement t : patient("Z1003").getAsJsonArray("tasks")) {
            if (t.getAsJsonObject().get("id").getAsString().equals(id)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Reads the first instance's status. Here 1 follows Done, and an untouched task stays at 0.
     */
    private static int status(JsonObject task) {
        return task.getAsJsonArray("instances").get(0).getAsJsonObject().get("status").getAsInt();
    }

    @Test
    public void toDoTasksDoneAndCreated() throws Exception {
        // The menu's link opens the to-do on its changes; the tasks are a tab away.
        String changes = openFromMenu("To Do");
        assertTrue(changes, changes.contains(string(R.string.wp_todo_changes_header)));
        // Today's task, and a link to the one overdue task (three are still to come).
        String overdueLink = string(R.string.wp_todo_overdue_task_list_link_with_actionable_tasks, "1").toUpperCase();
        String tasks = app.click(string(R.string.wp_todo_tasks_title));
        // Today's vitamin task is listed, while the overdue walk appears only behind the link.
        assertTrue(tasks, tasks.contains(overdueLink) && tasks.contains("Take your vitamin D") && !tasks.contains("Walk for 30 minutes"));

        // The overdue walk is done: at the stand-in, and still after a new login.
        app.click(overdueLink);
        // Clicks the Done button on the walk's row and returns the screen text.
        String done = app.clickBeside("Walk for 30 minutes", string(R.string.wp_todo_action_done));
        // Between the walk and the last vitamin mention no Done label remains, so the walk's
        // button is gone.
        assertFalse(done, done.substring(done.indexOf("Walk for 30 minutes"), done.lastIndexOf("Take your vitamin D")).contains(string(R.string.wp_todo_action_done)));
        // Only T100 changed at the server; T300 is still 0.
        assertEquals(1, status(task("T100")));
        assertEquals(0, status(task("T300")));

        // Backs out of the to-do screens and logs out, so the done state is later read back from
        // the server alone.
        app.back();
        app.back();
        app.click("Cancel");
        app.click(string(R.string.wp_homepage_accessibility_viewing_chart_single, "Alex Smith (Northwind Health)"));
        app.menu(string(R.string.wp_home_header_logout));
        app.awaitText(string(R.string.wp_login_log_in));
        // No organization is picked, because the login screen that follows log out is used again
        // directly.
        app.logIn("Username", "asmith", "Password", "Maple-2026");
        app.await(s -> app.atHome());
        app.awaitText("View all menu options");
        app.click("View all menu options");
        app.click("To Do");
        String again = app.click(string(R.string.wp_todo_tasks_title));
        // After the new login the overdue link is gone: the done state was kept at the server.
        assertTrue(again, again.contains("Take your vitamin D") && !again.contains(overdueLink));

        // A task of the patient's own: a name is needed first.
        app.click(string(R.string.wp_todo_more_tab_title));
        app.click(string(R.string.wp_todo_bottomsheet_create_task));
        // Saving without a title shows the title-required toast, and nothing is created.
        String unnamed = app.click(string(R.string.wp_todo_patientcreatedtask_save));
        assertTrue(unnamed, unnamed.contains("-- toast: " + string(R.string.wp_todo_patientcreatedtask_title_required) + " --"));
        app.type(string(R.string.wp_todo_patientcreatedtask_title_hint), "Stretch before bed");
        // At 7:45 PM, typed into the time picker (it opens on 12:00 PM).
        app.click("12:00\u202fPM");
        app.click("Switch to text input mode for the time input.");
        // The text-input fields are found by their current contents, 12 and 00, and set to 7 and
        // 45.
        app.type("12", "7");
        app.type("00", "45");
        String oneOff = app.click(string(R.string.wp_generic_ok));
        // With no repetition chosen, the form shows the no-recurrence text.
        assertTrue(oneOff, oneOff.contains(string(R.string.wp_todo_patientcreatedtask_create_no_recurrence)));
        String created = app.click(string(R.string.wp_todo_patientcreatedtask_save));
        // Today, before the vitamin due at 8 PM.
        assertTrue(created, created.indexOf("Stretch before bed") > 0 && created.indexOf("Stretch before bed") < created.indexOf("Take your vitamin D"));
        JsonObject own = task("PT-5");
        assertEquals("Stretch before bed", own.get("title").getAsString());
        JsonObject instance = own.getAsJsonArray("instances").get(0).getAsJsonObject();
        // dueDays 0 means today, and the time is stored in 24-hour form: 7:45 PM becomes 19:45.
        assertEquals(0, instance.get("dueDays").getAsInt());
        assertEquals("19:45", instance.get("time").getAsString());
        // Listed as a one-off: no repetition in Manage my tasks, "Does not repeat" when opened.
        app.click(string(R.string.wp_todo_more_tab_title));
        String mine = app.click(string(R.string.wp_todo_bottomsheet_manage_created_tasks));
        // A repeating task would show "Every day"; this one-off must not.
        assertFalse(mine, mine.contains("Every day"));
        String opened = app.clickBeside("Stretch before bed", string(R.string.wp_todo_patientcreatedtask_edit));
        assertTrue(opened, opened.contains(string(R.string.wp_todo_patientcreatedtask_create_no_recurrence)));
    }

    @Test
    public void shareMyRecordIssuesACodeForTheNamedPerson() throws Exception {
        openFromMenu("Share My Record");
        // The request waits for a name.
        String dialog = app.click(string(R.string.wp_share_everywhere_alert_button_request));
        // The request button stays disabled until a name is typed.
        assertTrue(dialog, dialog.contains("[button " + string(R.string.wp_share_everywhere_alert_button_request) + " (disabled)]"));
        app.type(string(R.string.wp_share_everywhere_alert_hint), "Dr. Patel");
        String shown = app.click(string(R.string.wp_share_everywhere_alert_button_request));

        // The first share code at the server; it must name the typed accessor, and its code must
        // be on screen.
        JsonObject share = patient("Z1003").getAsJsonArray("shareCodes").get(0).getAsJsonObject();
        assertEquals("Dr. Patel", share.get("accessor").getAsString());
        assertTrue(shown, shown.contains(share.get("code").getAsString()) && shown.contains("Dr. Patel"));
        // Good for an hour, counted down on the screen.
        assertTrue(shown, shown.matches("(?s).*" + string(R.string.wp_share_everywhere_token_expiration, "5[89]:\\d\\d") + ".*"));
    }

    @Test
    public void documentCenterOpensAPdfAndAnImageInTheAppsViewers() throws Exception {
        openFromMenu("Document Center");
        // page() gives the text of the web page the feature shows.
        String page = app.page();
        assertTrue(page, page.contains("Visit summary") && page.contains("Exercise sheet"));

        // The document's bytes come by ticket (Document/getDocument, then Utilities/getBlobResource).
        String pdf = app.link("Visit summary");
        assertEquals("PdfViewerActivity", app.activity().getClass().getSimpleName());
        // awaitPdfPage() waits for the rendered page text, which must begin with the document
        // title.
        assertTrue(pdf, app.awaitPdfPage().startsWith("Visit summary"));
        assertTrue(app.server().requests().toString(), app.server().requests().toString().contains("/Utilities/getBlobResource"));

        app.back();
        String image = app.link("Exercise sheet");
        assertEquals("PhotoViewerActivity", app.activity().getClass().getSimpleName());
        assertTrue(image, image.startsWith("Exercise sheet"));
        // The photo viewer receives its file path as an intent extra under this key.
        String file = app.activity().getIntent().getStringExtra("epic.mychart.android.library.customviews.PhotoViewerActivity#path");
        // The second document's base64 data at the server; its decoded bytes must equal the file
        // the viewer opened.
        String kept = patient("Z1003").getAsJsonArray("documents").get(1).getAsJsonObject().get("data").getAsString();
        assertArrayEquals(Base64.getDecoder().decode(kept), Files.readAllBytes(Paths.get(file)));
    }

    @Test
    public void campaignsShowOnTheSpringboardOpenTheirDetailAndAreDismissed() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Lakeview", "Lakeview Clinics");
        // This organization labels its fields Member ID and Passphrase, and logIn() finds the
        // fields by those labels.
        app.logIn("Member ID", "aruiz", "Passphrase", "Lake-view-7");
        app.completeLogin();
        String springboard = app.awaitText("Walk with us");
        // The exact card layout, line by line: title, dismiss button, text, then the Learn more
        // button.
        assertTrue(springboard, springboard.contains("Flu shots are here\n[button " + string(R.string.wp_campaign_removal_confirm_action)
                + "]\nGet your flu shot at any Lakeview clinic this month.\n[button Learn more]"));

        // The card's info button opens the campaign's own page.
        app.click("Learn more");
        assertEquals("CampaignDetailActivity", app.activity().getClass().getSimpleName());
        // The detail page's web view is loaded with data rather than a URL, so the test waits for
        // getLastLoadDataWithBaseURL.
        WebView detail = app.activity().findViewById(R.id.wp_campaign_info_text);
        app.await(s -> shadowOf(detail).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(detail).getLastLoadDataWithBaseURL().data.contains("Flu shots are free for members"));

        app.back();
        // Tapping the dismiss button removes the flu card and leaves the walking card.
        String after = app.click(string(R.string.wp_campaign_removal_confirm_action));
        assertFalse(after, after.contains("Flu shots are here"));
        assertTrue(after, after.contains("Walk with us"));
        JsonObject flu = patient("L77").getAsJsonArray("campaigns").get(0).getAsJsonObject();
        assertTrue(flu.get("dismissed").getAsBoolean());
        // The audit array is compared as JSON text, exactly as the server stores it.
        assertEquals("[\"5\"]", flu.get("audit").toString());
    }

    @Test
    public void workflowStepShowsInTheHospitalStay() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("rpark", "Cedar-2026");
        app.awaitText("View all menu options");
        app.click("View all menu options");
        app.click("Hospital Stay");
        // The welcome screen's done label comes from another module's R class.
        app.click(string(com.brivitra.patientengagement.mychartnow.R.string.wp_now_welcome_done));

        // The encounter's WB_WORKFLOW_STEP tile asks for the step of that encounter (its contact serial number).
        String now = app.awaitText("Care in progress");
        // The tile text, line by line: heading, step name, then the step's description.
        assertTrue(now, now.contains("Where you are\nCare in progress\nYour care team is treating your pneumonia with IV antibiotics."));
        assertTrue(now, now.contains("1 new result\nBasic metabolic panel"));
        // The workflow step is fetched with this exact method and path.
        assertTrue(app.server().requests().toString(),
                app.server().requests().contains("POST /org/NWH/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest_2024/0/Encounters/GetCurrentWorkflowStep"));
    }
}
