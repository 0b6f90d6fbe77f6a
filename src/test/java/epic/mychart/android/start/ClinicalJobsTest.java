/*
 * Drives the app's clinical screens end to end through StartProgram: each test starts the app,
 * logs in, taps controls by their visible text and checks the screen text that comes back.
 * Afterwards it reads app.server().data() to check what the server kept from the app's requests.
 * In that screen text, buttons read "[button …]", checkboxes "[x]" or "[ ]", and toasts "-- toast:
 * … --". Each test sets its own app and stop() ends it afterwards, so no running app carries over
 * between tests; patient() and readings() look up records in the server's JSON by id.
 */
package epic.mychart.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.health.connect.datatypes.DataOrigin;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.WeightRecord;
import android.health.connect.datatypes.units.Mass;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * The clinical jobs (test results, medications, health summary, track my health, health links,
 * health reminders, education), each through the start program against the organization-server stand-in.
 */
@RunWith(StartProgram.Runner.class)
public class ClinicalJobsTest {

    /**
     * Null until a test calls StartProgram.start(), which is why stop() checks it first.
     */
    private StartProgram app;

    @After
    public void stop() {
        // If a test fails before start() returns, app is still null; without this check the @After
        // would throw a NullPointerException over the real failure.
        if (app != null) {
            app.stop();
        }
    }

    /** The stand-in's record of this Northwind patient. */
    private JsonObject patient(String id) {
        // Searches every organization's patients in the server's data, so a test reads what the
        // app's requests changed during it; the first patient whose id matches is returned.
        for (JsonElement o : app.server().data().getAsJsonArray("organizations")) {
            for (JsonElement p : o.getAsJsonObject().getAsJsonArray("patients")) {
                if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return p.getAsJsonObject();
                }
            }
        }
        // An unknown id fails at once with the id as the message, instead of handing back a null
        // that would fail later and less clearly.
        throw new AssertionError(id);
    }

    /** Alex Smith's home screen, then "View all menu options" and the entry. */
    private String openFromMenu(String entry) throws Exception {
        // Waiting for the Test Results tile first means the home page has loaded before the menu
        // is opened.
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        app.awaitText("Test Results");
        app.click("View all menu options");
        // The screen text after tapping the entry is the feature's first screen, which each caller
        // asserts on.
        return app.click(entry);
    }

    @Test
    public void testResultsListPagesAndADetailShowsItsComponents() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        app.awaitText("Test Results");
        app.click("Test Results");
        // Two results a page: the third comes with the second page, which the list asks for at its end.
        String list = app.awaitText("Thyroid Stimulating Hormone");
        assertTrue(list, list.contains("Complete Blood Count") && list.contains("Lipid Panel"));
        // The request log shows the second page was really asked for, rather than all three
        // results coming back in one reply.
        assertTrue(app.server().requests().toString(), app.server().requests().toString().contains("/testList/2"));

        String detail = app.click("Complete Blood Count");
        // The newline between value and range ties each range to the component just above it, so a
        // range shown under the wrong component fails.
        assertTrue(detail, detail.contains("Hemoglobin") && detail.contains("11.2\nNormal range: 13.5 - 17.5 g/dL"));
        assertTrue(detail, detail.contains("White Blood Cells") && detail.contains("6.1\nNormal range: 4.0 - 11.0 K/uL"));
        assertTrue(detail, detail.contains("Mild anemia."));
    }

    @Test
    public void aRefillGoesThroughThePharmacyChoiceAndIsKept() throws Exception {
        // A proxy-only account: without the 2018 jump for non-patients, its medications are native.
        app = StartProgram.start();
        // An account that only views another patient's record, so the app asks which record to
        // open before it shows a home.
        app.logInAtNorthwind("mlee", "Harbor#42");
        // It has no record of its own: the app asks whose record to view.
        app.awaitText("Sam Doe (Northwind Health)");
        app.click("Sam Doe (Northwind Health)");
        app.awaitText("Medications");
        // Its home shows Sam's feed.
        app.awaitText("Sports physicals");
        app.click("Medications");
        app.awaitText("Amoxicillin 500 mg capsule");

        // Not refillable: its detail offers no refill.
        String detail = app.clickRow("Amoxicillin 500 mg capsule");
        // The detail must show both the exhausted refills and the missing refill action.
        assertTrue(detail, detail.contains("No refills remaining") && detail.contains("Refill not available"));
        app.back();

        // The refill list opens with the tapped one checked, and the user checks the other; Next goes to the request, whose button waits for a pharmacy.
        String checklist = app.click("Request refill");
        // The tapped row comes preselected and the other unchecked; the space after "[x]" and "[
        // ]" is the checkbox's empty label in the screen text.
        assertTrue(checklist, checklist.contains("[x] \nAtorvastatin 20 mg tablet") && checklist.contains("[ ] \nMetformin 500 mg tablet") && checklist.contains("[button Next]"));
        app.clickRow("Metformin 500 mg tablet");
        String request = app.click("Next");
        // With no pharmacy chosen yet, the send button is still disabled even though both orders
        // are listed.
        assertTrue(request, request.contains("Atorvastatin 20 mg tablet") && request.contains("Metformin 500 mg tablet") && request.contains("[button Request refill (disabled)]"));
        app.click("Select");
        app.clickRow("Lakeshore Drug");
        // Once a pharmacy is picked the button is enabled, and sending returns to the medication
        // list with a toast.
        String list = app.click("Request refill");
        assertTrue(list, list.contains("-- toast: Your refill request was sent. --"));
        assertTrue(list, list.contains("Refill in progress"));
        // The row's last button turns into the in-progress status after the request is sent.
        assertTrue(list, list.contains("Metformin 500 mg tablet\n[button 500 mg]\n[button Take 1 tablet by mouth twice a day with meals.]\n[button Refill in progress]"));

        // The stand-in keeps a request for each order sent.
        JsonArray requests = patient("Z1002").getAsJsonArray("refillRequests");
        // One request is kept for each checked order, in the order they were checked, and both go
        // to the pharmacy that was selected.
        assertEquals(2, requests.size());
        JsonObject kept = requests.get(0).getAsJsonObject();
        assertEquals("O-9021", kept.get("orderId").getAsString());
        assertEquals("P-2", kept.get("pharmacy").getAsString());
        assertEquals("O-9023", requests.get(1).getAsJsonObject().get("orderId").getAsString());
        assertEquals("P-2", requests.get(1).getAsJsonObject().get("pharmacy").getAsString());

        // The account's other record, Maya Brooks, has refills delivered and paid for by card (MEDSDIRECTREFILL).
        while (!app.atHome()) {
            app.back();
        }
        app.click("Viewing Sam Doe (Northwind Health)'s record. Switch accounts");
        app.click("Maya Brooks (Northwind Health)");
        // Waiting for the banner naming the new record makes sure the switch is done before
        // Medications is opened.
        app.awaitText("Viewing Maya Brooks (Northwind Health)'s record");
        app.click("Medications");
        app.click("Request refills");
        app.clickRow("Lisinopril 10 mg tablet");
        app.clickRow("Levothyroxine 50 mcg tablet");
        // Pick-up comes first and both her pharmacies offer it: the request waits for a pharmacy.
        String delivered = app.click("Next");
        assertTrue(delivered, delivered.contains("[button Pick up]\n[button Select]") && delivered.contains("[button Request refill (disabled)]"));
        // Mail order takes the one pharmacy that mails, with each order's price and the amount held on the card; not without a card.
        app.click("Pick up");
        String mail = app.clickRow("Mail order");
        // Each order line shows its price, and the total below the pharmacy is their sum: 12.50 +
        // 8.75 = 21.25.
        assertTrue(mail, mail.contains("Lisinopril 10 mg tablet\n10 mg\n$12.50\nLevothyroxine 50 mcg tablet\n50 mcg\n$8.75")
                && mail.contains("[button Mail order]\n[button Northwind Mail Pharmacy]\n[button Select]\n$21.25"));
        // Mail order needs a payment method, so sending without one opens a dialog instead of a
        // request.
        String noCard = app.click("Request refill");
        assertTrue(noCard, noCard.contains("Please choose a payment method."));
        app.click("OK");
        // The organization's payment page hands the card back; the request is paid and confirmed.
        app.click("Select");
        // Following the payment page's link brings the card back into the request screen along
        // with the same total.
        String card = app.link("Pay with the card ending in 4242");
        assertTrue(card, card.contains("[button Visa Expires 9/2029]\n$21.25"));
        String confirmation = app.click("Request refill");
        // The confirmation repeats the total next to its reference and lists both medications with
        // their strengths.
        assertTrue(confirmation, confirmation.contains("Payment confirmation") && confirmation.contains("$21.25\nRX7301")
                && confirmation.contains("Medications to refill\nLisinopril 10 mg tablet\n10 mg\nLevothyroxine 50 mcg tablet\n50 mcg"));

        // The stand-in keeps each mailed order and the charge to the card.
        JsonArray mailed = patient("Z1006").getAsJsonArray("refillRequests");
        // The mailed request is the later of the patient's two kept requests and records its
        // pharmacy and delivery value.
        assertEquals(2, mailed.size());
        assertEquals("P-3", mailed.get(1).getAsJsonObject().get("pharmacy").getAsString());
        assertEquals("2", mailed.get(1).getAsJsonObject().get("delivery").getAsString());
        JsonObject charge = patient("Z1006").getAsJsonArray("refillPayments").get(0).getAsJsonObject();
        // The charge kept at the server holds the same 21.25 total that the screens showed.
        assertEquals("21.25", charge.get("amount").getAsString());
        assertEquals("5501", charge.get("card").getAsString());
    }

    @Test
    public void healthSummaryTabsAndTheMedicationsPageShowThePatientsOwnEntries() throws Exception {
        // The Health Summary opens on its allergies tab, so the returned screen is checked for
        // allergies.
        String allergies = openFromMenu("Health Summary");
        assertTrue(allergies, allergies.contains("Penicillin\nHives") && allergies.contains("Peanuts"));
        // The org's 2019 screenings bit adds the screenings to the immunizations tab.
        String immunizations = app.click("Immunizations");
        // Screenings are listed in the immunizations tab next to the vaccines.
        assertTrue(immunizations, immunizations.contains("Influenza vaccine") && immunizations.contains("Colon cancer screening"));
        String issues = app.click("Health issues");
        assertTrue(issues, issues.contains("High cholesterol") && issues.contains("Seasonal allergic rhinitis"));

        // The medications page lists the patient's medications.
        app.back();
        // The medications entry opens a web page: the native screen only shows a Close button, so
        // the content is checked in app.page().
        String medications = app.click("Medications");
        assertTrue(medications, medications.contains("[button Close]"));
        // app.page() is the HTML of the loaded page; each list item pairs the medication with its
        // instructions.
        assertTrue(app.page(), app.page().contains("<h1>medslist</h1>") && app.page().contains("<li>Rosuvastatin 10 mg tablet: Take 1 tablet by mouth every evening.</li>")
                && app.page().contains("<li>Loratadine 10 mg tablet:"));
    }

    @Test
    public void trackMyHealthReadingsAddEditAndDelete() throws Exception {
        // The patient's one active flowsheet opens at once, with its readings of the date range.
        String flowsheet = openFromMenu("Track My Health");
        // With a single active flowsheet the app skips a picker and opens the log straight away,
        // with its readings as buttons.
        assertTrue(flowsheet, flowsheet.contains("Weight Log") && flowsheet.contains("[button 182.6]"));

        app.click("Add readings");
        app.tapField("Weight");
        app.type("Weight", "900");
        // 900 is above the row's 50 to 700 range, so Save shows an error and nothing is sent.
        String refused = app.menu("Save");
        assertTrue(refused, refused.contains("900 for Weight is outside the range 50 to 700."));
        // After the dialog is closed the field is typed again; the accepted value is what gets
        // saved.
        app.click("OK");
        app.tapField("Weight");
        app.type("Weight", "181.4");
        String saved = app.menu("Save");
        assertTrue(saved, saved.contains("-- toast: Readings saved. --") && saved.contains("[button 181.4]"));

        JsonArray readings = readings();
        // A new reading is appended to the end of the server's readings, so the last entry is the
        // one just added.
        JsonObject added = readings.get(readings.size() - 1).getAsJsonObject();
        assertEquals("R-W", added.get("row").getAsString());
        assertEquals("181.4", added.get("value").getAsString());
        // Two readings were already there, so after one add the count is 3.
        assertEquals(3, readings.size());

        // The row's readings: one is edited, another deleted, each kept at the stand-in and shown in the list.
        app.click("Weight");
        // 182.6 is the second reading at the server, so the edit below has to land at index 1.
        app.click("182.6");
        app.tapField("Weight");
        app.type("Weight", "183.1");
        String edited = app.menu("Save");
        assertTrue(edited, edited.contains("[button 183.1]") && !edited.contains("182.6") && edited.contains("[button 184.2]"));
        // The edited value replaces 182.6 at the same index rather than being added as a new
        // reading.
        assertEquals("183.1", readings().get(1).getAsJsonObject().get("value").getAsString());
        app.click("184.2");
        app.click("Delete readings");
        String deleted = app.click("Delete");
        // The deleted reading leaves the list while the edited one stays; at the server the count
        // goes from 3 to 2.
        assertTrue(deleted, deleted.contains("-- toast: Readings deleted. --") && !deleted.contains("184.2") && deleted.contains("[button 183.1]"));
        assertEquals(2, readings().size());
        assertEquals("2", readings().get(0).getAsJsonObject().get("line").getAsString());
    }

    /** Alex Smith's weight log's readings at the stand-in now. */
    private JsonArray readings() {
        // Called again after each change so that it always reads the server's current readings of
        // the patient's first flowsheet.
        return patient("Z1003").getAsJsonArray("flowsheets").get(0).getAsJsonObject().getAsJsonArray("readings");
    }

    @Test
    public void educationTitlesOpenTheirBook() throws Exception {
        String titles = openFromMenu("Education");
        assertTrue(titles, titles.contains("Managing High Cholesterol") && titles.contains("Living with Allergies"));
        // The book of the title: its two topics hold three points, one a page, each the page of its own point.
        String book = app.click("Managing High Cholesterol");
        // Three points, one to a page, give "Page 1 of 3"; the first page holds the first topic's
        // point.
        assertTrue(book, book.contains("Page 1 of 3"));
        assertTrue(app.page(), app.page().contains("<h2>What cholesterol is</h2><p>LDL cholesterol builds up in the walls of your arteries.</p>"));
        // The clicked screen is only the failure message; the check is that the pager has moved on
        // to page 2.
        assertTrue(app.click("Next page"), app.screen().contains("Page 2 of 3"));
        assertTrue(app.page(), app.page().contains("<h2>Eating well</h2><p>Choose foods low in saturated fat.</p>"));
    }

    @Test
    public void healthRemindersFromTheHomePageOpenThePreventiveCarePage() throws Exception {
        // With the home page on, the menu's reminders open the preventive care page of the organization's site.
        String screen = openFromMenu("Health Reminders");
        // The native screen only carries the title; the reminders themselves are in the web page
        // checked below.
        assertTrue(screen, screen.contains("Preventive Care"));
        String page = app.page();
        assertTrue(page, page.contains("<h1>preventivecare</h1>") && page.contains("<li>Flu shot</li>") && page.contains("<li>Dental exam</li>"));
    }

    @Test
    public void healthRemindersListOnLakeviewsSpringboardAndOneMarkedComplete() throws Exception {
        // Lakeview's home page is off: its springboard's tile opens the app's own reminders list.
        app = StartProgram.start();
        // Searches for the organization by the first term, then picks it by its full name.
        app.pickOrganization("Lakeview", "Lakeview Clinics");
        // This organization's login fields have their own labels, so logIn is given each label
        // with its value.
        app.logIn("Member ID", "aruiz", "Passphrase", "Lake-view-7");
        app.completeLogin();
        app.awaitText("[button Health Reminders]");
        String list = app.click("Health Reminders");
        // Reminders are grouped under status headings, overdue ones before due ones.
        assertTrue(list, list.contains("Overdue\n[button Blood pressure check]") && list.contains("Due\n[button Eye exam]"));

        app.click("Blood pressure check");
        // Taps the action next to the named reminder, not some other reminder's.
        String after = app.clickBeside("Blood pressure check", "Mark as complete");
        // The list is loaded again: the reminder waits for the clinic's review.
        assertTrue(after, after.contains("-- toast: Marked as complete --") && after.contains("Pending\nBlood pressure check\nLast done: "));
        // The second organization's first patient holds the reminder that was marked.
        JsonObject reminder = app.server().data().getAsJsonArray("organizations").get(1).getAsJsonObject().getAsJsonArray("patients")
                .get(0).getAsJsonObject().getAsJsonArray("healthReminders").get(0).getAsJsonObject();
        // The server stamps the completion with the current local date in ISO form (yyyy-MM-dd).
        assertEquals(java.time.LocalDate.now().toString(), reminder.get("completed").getAsString());
    }

    @Test
    public void healthLinksShowTheLinkedStateAndUnlinkAnotherDevice() throws Exception {
        String screen = openFromMenu("Health Links");
        // This device isn't linked; the patient's tablet is.
        assertTrue(screen, screen.contains("[button Sign in with Google]"));
        // The tablet is listed with its own disconnect button, apart from this device.
        assertTrue(screen, screen.contains("My other devices\nAlex's Tablet\n[button Disconnect device]"));
        app.click("Disconnect device");
        app.click("Disconnect");
        // Waits until the tablet row has gone from the screen, since removing it happens only
        // after the server replies.
        String after = app.await(s -> !s.contains("Alex's Tablet"));
        assertFalse(after, after.contains("Disconnect device"));
        // The tablet was the patient's only kept link, so none are left.
        assertEquals(0, patient("Z1003").getAsJsonArray("externalLinks").size());
    }

    @Test
    public void healthConnectLinkedAndSyncedReadingsShowInTrackMyHealth() throws Exception {
        // The device's Health Connect holds a weight that a scale's app wrote yesterday.
        DeviceHealthConnect.write(new WeightRecord.Builder(new Metadata.Builder().setId("HC-1")
                .setDataOrigin(new DataOrigin.Builder().setPackageName("com.example.scale").build()).build(),
                Instant.now().minus(1, ChronoUnit.DAYS), Mass.fromGrams(81_000)).build());
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        app.awaitText("Test Results");
        // The app's own setting turns Health Connect on (Northwind has the 2024 HEALTH_CONNECT bit).
        app.openLink("epichttp://apppreferences");
        app.click("Health Connect");
        app.back();
        app.click("View all menu options");
        app.click("Track My Health");
        String links = app.click("Manage connections");
        assertTrue(links, links.contains("[button Connect Health Connect]"));

        // Health Connect asks for its reads; the user allows the weight's, and the link is kept at the stand-in.
        app.allow("android.permission.health.READ_WEIGHT");
        String linked = app.click("Connect Health Connect");
        assertTrue(linked, linked.contains("[button Disconnect Health Connect]") && linked.contains("Data from Health Connect\nWeight"));
        JsonArray externalLinks = patient("Z1003").getAsJsonArray("externalLinks");
        JsonObject link = externalLinks.get(externalLinks.size() - 1).getAsJsonObject();
        // The newest external link is the one this connect added.
        assertEquals("6", link.get("platform").getAsString());

        // A sync sends the weight (AddExternalReadings, by device id and link) and track my health shows it.
        app.click("OK");
        String synced = app.menu("Sync now");
        assertTrue(synced, synced.contains("Your Health Connect data was sent to Northwind MyChart."));
        String flowsheet = app.back();
        // 81 kg converted to pounds is 81 × 2.20462 ≈ 178.57, which shows as 178.6.
        assertTrue(flowsheet, flowsheet.contains("[button 178.6]"));
        // Two readings were already there, so the synced one is third, at index 2.
        JsonObject reading = readings().get(2).getAsJsonObject();
        assertEquals("6", reading.get("source").getAsString());
        // The tolerance of 0.05 allows for rounding in the conversion from grams to pounds.
        assertEquals(178.6, Double.parseDouble(reading.get("value").getAsString()), 0.05);

        // Track My Health again: this device is among the patient's linked devices, so it stays linked and keeps its sync job
        // (its last sync shows, Sync now runs); only the tablet is listed among the other devices.
        app.back();
        String again = app.click("Track My Health");
        // Opening the feature again must not ask to reconnect, because this device is still among
        // the linked ones.
        assertTrue(again, again.contains("[button 178.6]") && !again.contains("Connect Health Connect again"));
        String linkedAgain = app.click("Manage connections");
        assertTrue(linkedAgain, linkedAgain.contains("[button Disconnect Health Connect]") && linkedAgain.contains("Last synced: ")
                && linkedAgain.contains("My other devices\nAlex's Tablet\n[button Disconnect device]") && !linkedAgain.contains("This device"));
        String syncedAgain = app.menu("Sync now");
        // The weight was already sent, so a second sync finds nothing new.
        assertTrue(syncedAgain, syncedAgain.contains("No new data from Health Connect."));
    }
}
