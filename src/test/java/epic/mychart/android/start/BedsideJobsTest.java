/*
 * Exercises the inpatient bedside features for the rpark login through StartProgram, asserting
 * both on screen text and on the test server's JSON. menu starts the app and logs in only on first
 * use, so one test can call it, or hospitalStay, several times on the same running app.
 * hospitalStay goes through menu, dismisses the welcome screen and waits for the care team
 * heading. riley reads the patient record by fixed position, and stop shuts the app down after
 * each test.
 */
package epic.mychart.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The bedside jobs, each through the start program against the organization-server stand-in:
 * Riley Park is in a hospital stay (the bedside encounter in orgserver.json) and opens it from the menu.
 */
@RunWith(StartProgram.Runner.class)
public class BedsideJobsTest {

    private StartProgram app;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Logs in as Riley Park and opens a menu entry: "View all menu options", then the entry. */
    private String menu(String entry) throws Exception {
        // Only the first call starts the app and logs in; later calls reuse the running app, so
        // one test can reopen menu entries.
        if (app == null) {
            app = StartProgram.start();
            app.logInAtNorthwind("rpark", "Cedar-2026");
        }
        // The all-menu list stays open when the user comes back to the home page.
        if (!app.screen().contains("[field " + string(R.string.wp_home_menu_search_the_menu))) {
            app.awaitText("Medications");
            app.click(string(R.string.wp_homepage_accessibility_view_all_menu_options));
        }
        return app.click(entry);
    }

    /** The hospital stay, past its welcome. */
    private String hospitalStay() throws Exception {
        menu("Hospital Stay");
        // The welcome's done label comes from a different module's R class than the one imported
        // at the top.
        app.click(string(com.brivitra.patientengagement.mychartnow.R.string.wp_now_welcome_done));
        return app.awaitText("Your care team");
    }

    private JsonObject riley() {
        // Takes the fourth patient of the first organization by index, so the lookup depends on
        // the order of the server's data.
        return app.server().data().getAsJsonArray("organizations").get(0).getAsJsonObject().getAsJsonArray("patients").get(3).getAsJsonObject();
    }

    @Test
    public void theHospitalStayShowsItsTilesAndTheSchedule() throws Exception {
        String now = hospitalStay();

        assertTrue(now, now.contains("You are here for Community-acquired pneumonia"));
        // The exact newline-separated sequence checks the order of the three tiles, not only that
        // each is present.
        assertTrue(now, now.contains("[button Visit summaries]\n[button Hospital medicines]\n[button Hospital test results]\n"));
        // The schedule: today's and tomorrow's events, the nurse's task done two hours ago among them.
        assertTrue(now, now.contains("Vital signs") && now.contains("Chest X-ray") && now.contains("Walk in the hallway"));
        String event = app.click("Chest X-ray");
        assertTrue(event, event.contains("Wear the hospital gown; no metal."));
        // The nurse's task done two hours ago tells when.
        app.back();
        String task = app.click("Vital signs");
        // The task's header (its name and time) tops its details.
        assertTrue(task, task.contains("[button Navigate up]\nVital signs\n"));
        // The regex accepts any clock time, because the completion time moves with the moment the
        // test runs.
        assertTrue(task, task.matches("(?s).*Temperature and oxygen level\\.\n\\[button Completed at \\d{1,2}:\\d{2} [AP]M].*"));
    }

    @Test
    public void theCareTeamListsHidesAProviderAndShowsABio() throws Exception {
        String team = menu("Care Team");
        assertTrue(team, team.contains("Ann Lee, MD") && team.contains("Raj Patel, MD"));

        app.click("Raj Patel, MD");
        String hidden = app.click("Hide provider");
        assertFalse(hidden, hidden.contains("Raj Patel, MD"));
        // Takes the second care team entry; the server stores "1" as its status once it is hidden.
        JsonObject raj = riley().getAsJsonArray("careTeam").get(1).getAsJsonObject();
        assertEquals("1", raj.get("status").getAsString());
        String shown = app.click("Show hidden providers");
        assertTrue(shown, shown.contains("Raj Patel, MD"));

        app.back();
        // After back, hospitalStay goes through menu on the running app to reach another
        // provider's biography.
        hospitalStay();
        String bio = app.click("Grace Howard, MD");
        assertTrue(bio, bio.contains("I lead the team that cares for you on 4 West."));
    }

    @Test
    public void theBedsideListsShowTheEncountersOwnEntries() throws Exception {
        hospitalStay();

        String medications = app.click("Hospital medicines");
        assertTrue(medications, medications.contains("Ceftriaxone 1 g in sodium chloride IV") && medications.contains("Acetaminophen 650 mg tablet")
                && medications.contains("Sodium chloride 0.9% infusion"));
        app.back();
        String problems = app.click(string(com.brivitra.patientengagement.mychartnow.R.string.wp_now_problem_button_label));
        assertTrue(problems, problems.contains("Community-acquired pneumonia") && problems.contains("Dehydration"));
        app.back();
        String results = app.click("Hospital test results");
        assertTrue(results, results.indexOf("Basic metabolic panel") < results.indexOf("Blood culture"));
    }

    @Test
    public void aVisitSummaryOpensAndItsViewIsLogged() throws Exception {
        hospitalStay();

        app.click("Visit summaries");
        app.awaitPdfPage();
        // Waits for exactly one view log entry, because the log can be written after the PDF is
        // already showing.
        app.await(s -> riley().getAsJsonObject("bedside").getAsJsonArray("viewLog").size() == 1);
        assertEquals("AVS-88120", riley().getAsJsonObject("bedside").getAsJsonArray("viewLog").get(0).getAsString());
    }
}
