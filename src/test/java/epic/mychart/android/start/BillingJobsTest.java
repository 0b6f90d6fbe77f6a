/*
 * Runs the billing, insurance, COVID status, paperless and web-view features through StartProgram,
 * then checks both the rendered screen and the test server's JSON. Each test starts its own app
 * and logs in before calling menu, which opens a feature from the full menu and opens that menu
 * first only when its search field isn't already showing. patient finds a record by id within the
 * first organization. Web-based screens are checked through page, which returns the loaded HTML;
 * native ones are checked through screen text and activity class names.
 */
package epic.mychart.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.JsonObject;

import epic.mychart.android.library.customactivities.TitledWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The billing, insurance and infection-control jobs, each through the start program against the
 * organization-server stand-in: Alex Smith's accounts, statements and coverages in orgserver.json (Riley Park has no coverage).
 */
@RunWith(StartProgram.Runner.class)
public class BillingJobsTest {

    private StartProgram app;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    /** Opens a menu entry's feature: "View all menu options", then the entry. */
    private String menu(String entry) throws InterruptedException {
        // Never starts the app, so each test must assign app before calling this.
        if (!app.screen().contains("[field " + RuntimeEnvironment.getApplication().getString(R.string.wp_home_menu_search_the_menu))) {
            app.awaitText("Medications");
            app.click(RuntimeEnvironment.getApplication().getString(R.string.wp_homepage_accessibility_view_all_menu_options));
        }
        return app.click(entry);
    }

    private JsonObject patient(String id) {
        for (com.google.gson.JsonElement p : app.server().data().getAsJsonArray("organizations").get(0).getAsJsonObject().getAsJsonArray("patients")) {
            if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
                return p.getAsJsonObject();
            }
        }
        // Throws instead of returning null, so a wrong id fails with the id as its message.
        throw new AssertionError(id);
    }

    @Test
    public void billPaymentAndStatementsOpenFromTheBillingPages() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");

        menu("Pay Bills");
        assertEquals("WebBillPaymentActivity", app.activity().getClass().getSimpleName());
        // page returns the web view's HTML; the server's page names the payment view and the
        // amount due.
        assertTrue(app.page(), app.page().contains("<h1>makepayment</h1>") && app.page().contains("amount due $85.40"));
        app.back();

        menu("Billing Summary");
        assertTrue(app.page(), app.page().contains("<h1>accounts</h1>"));
        // link follows an anchor in that page by its text, which opens the native recent
        // statements screen.
        String statements = app.link("View statements for Northwind Main Hospital");
        assertEquals("RecentStatementActivity", app.activity().getClass().getSimpleName());
        assertTrue(statements, statements.startsWith(RuntimeEnvironment.getApplication().getString(epic.mychart.android.R.string.wp_billing_recentstatementstitle)
                + "\n[button Navigate up]\n") && statements.contains("$85.40") && statements.contains("$127.35"));

        // The third screen line is the first statement row; stripping the button markup leaves its
        // label, so "[button X]" becomes "X", the text the row is clicked by and the PDF screen's
        // title.
        String date = statements.split("\n")[2].replace("[button ", "").replace("]", "");
        app.clickRow(date);
        assertEquals("BillingStatementPdfActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screen(), app.awaitPdfPage().startsWith(date + "\n[button Navigate up]\n"));
        JsonObject latest = patient("Z1003").getAsJsonObject("billing").getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonArray("statements").get(0).getAsJsonObject();
        // Opening the PDF marks the first statement of the first account as viewed on the server.
        assertTrue(latest.toString(), latest.get("viewed").getAsBoolean());

        app.back();
        app.back();
        // An account without statements: its list is empty.
        String none = app.link("View statements for Northwind Rehabilitation Center");
        // Checks whole-string equality rather than contains: the screen holds only the title and
        // the up button, so no statement rows appeared.
        assertEquals(RuntimeEnvironment.getApplication().getString(epic.mychart.android.R.string.wp_billing_recentstatementstitle) + "\n[button Navigate up]\n", none);
    }

    @Test
    public void insuranceListsTheCoveragesAndOpensAnIdCard() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");

        String coverages = menu("Insurance Cards");
        assertTrue(coverages, coverages.contains("Lakeshore Health PPO") && coverages.contains("Harborview Dental"));
        assertTrue(coverages, coverages.contains("Member ID: HVD-77120"));

        app.click("Lakeshore Health PPO");
        assertEquals("CoverageDetailsActivity", app.activity().getClass().getSimpleName());
        String card = app.page();
        // The card page embeds its image as a base64 PNG data URI next to the member id.
        assertTrue(card, card.contains("data:image/png;base64,") && card.contains("Member ID LHP4402319"));

        // Riley Park's record has no coverage.
        app.back();
        app.back();
        // Users are switched within the same app: the chart header, then logout, then a fresh
        // login with completeLogin.
        app.click(RuntimeEnvironment.getApplication().getString(R.string.wp_homepage_accessibility_viewing_chart_single, "Alex Smith (Northwind Health)"));
        app.menu(RuntimeEnvironment.getApplication().getString(R.string.wp_home_header_logout));
        app.awaitText(RuntimeEnvironment.getApplication().getString(R.string.wp_login_log_in));
        app.logIn("Username", "rpark", "Password", "Cedar-2026");
        app.completeLogin();
        String none = menu("Insurance Cards");
        // endsWith checks that the no-coverage message is the last line, right under the up
        // button.
        assertTrue(none, none.endsWith("[button Navigate up]\n" + RuntimeEnvironment.getApplication().getString(R.string.wp_insurance_no_coverages) + "\n"));
    }

    @Test
    public void covidStatusShowsTheRecordItsCodesAndItsPdf() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");

        menu("COVID-19");
        String status = app.awaitText("2 doses received");
        assertTrue(status, status.contains("Alex Smith") && status.contains("Not detected"));
        // Onboarding is not complete for Alex in this app, so the prompt to show the status before login is not offered.
        assertFalse(status, status.contains(RuntimeEnvironment.getApplication().getString(
                com.brivitra.patientengagement.infectioncontrol.R.string.wp_infection_control_prelogin_onboarding_description)));
        // A tap on the vaccination row's header opens it to its doses.
        String doses = app.click("2 doses received");
        // The first lot number is absent from the collapsed status and present only after the
        // click, so the click is what reveals the doses.
        assertTrue(doses, !status.contains("EK5730") && doses.contains("Lot number\nEK5730") && doses.contains("Lot number\nFA6780"));
        // "Turn on" in the onboarding the status screen opens: the stand-in hands this device a token for the status before login.
        String onboarding = app.click("Show status before login");
        assertFalse(onboarding, onboarding.contains(", button]"));
        app.click("Next");
        status = app.click("Turn on");
        // The toggle's row then reads "[x]" beside the show-before-login label, alongside the
        // enabled toast.
        assertTrue(status, status.contains("-- toast: " + RuntimeEnvironment.getApplication().getString(
                com.brivitra.patientengagement.infectioncontrol.R.string.wp_infection_control_prelogin_covid_enabled)) && status.contains("Show status before login]\n[x]"));
        // Turning the feature on leaves a restrictedAccessToken on the patient's server record.
        assertTrue(patient("Z1003").has("restrictedAccessToken"));

        String codes = app.click("QR codes");
        // Two cards, vaccine and test, each its status over a barcode image computed by the stand-in.
        assertTrue(codes, codes.contains(RuntimeEnvironment.getApplication().getResources().getQuantityString(
                com.brivitra.patientengagement.infectioncontrol.R.plurals.wp_infection_control_qr_display_intro_text_with_personal_data_disclaimer, 2)
                + "\n2 doses received\nNot detected\n30 days ago\n"));
        for (String code : new String[] {"Vaccination QR code", "Test result QR code"}) {
            ArrayList<View> shown = new ArrayList<>();
            // Searching by content description finds each barcode image by its accessibility
            // label; exactly one visible match with a drawable set shows the image was loaded.
            app.activity().getWindow().getDecorView().findViewsWithText(shown, code, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            assertTrue(code + "\n" + codes, shown.size() == 1 && shown.get(0).isShown() && ((ImageView) shown.get(0)).getDrawable() != null);
        }
        app.back();
        app.click("Share your status");
        app.click("Download record");
        app.awaitPdfPage();
        // The joined request log must show the COVID PDF request immediately followed by the
        // getDocument POST, which checks their order as well as their presence.
        assertTrue(app.server().requests().toString().contains("/InfectionControl/GetCovidPDF, POST /org/NWH/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest_2019/0/Document/getDocument"));
    }

    @Test
    public void paperlessSignUpFromItsAlertIsKept() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Lakeview", "Lakeview Clinics");
        // This organization's login uses other field labels, so logIn is given both the labels and
        // the values.
        app.logIn("Member ID", "bcho", "Passphrase", "Shore-line-8");
        app.completeLogin();
        app.awaitText("1\nBen Cho (Lakeview Clinics)\n");

        app.menu(RuntimeEnvironment.getApplication().getString(epic.mychart.android.R.string.wp_springboard_alerts_menu));
        app.click(RuntimeEnvironment.getApplication().getString(epic.mychart.android.R.string.wp_alert_paperlesssignup));
        assertEquals("PaperlessSignupActivity", app.activity().getClass().getSimpleName());
        String title = RuntimeEnvironment.getApplication().getString(epic.mychart.android.R.string.wp_paperless_signup_title);
        String explanation = RuntimeEnvironment.getApplication().getString(epic.mychart.android.R.string.wp_paperless_explanation);
        assertTrue(app.screen(), app.screen().startsWith(title + "\n[button Navigate up]\n" + explanation
                + "\n[x] Notify me by email at ben.cho@example.ca\n[x] Notify me by text at 555-0163\n"));
        String done = app.clickBeside(explanation, title);

        assertTrue(done, done.contains(RuntimeEnvironment.getApplication().getString(epic.mychart.android.R.string.wp_paperless_signup_done)));
        // Takes the second organization's second patient by index, the record the bcho login uses.
        JsonObject ben = app.server().data().getAsJsonArray("organizations").get(1).getAsJsonObject().getAsJsonArray("patients").get(1).getAsJsonObject();
        JsonObject paperless = ben.getAsJsonObject("billing").getAsJsonObject("paperless");
        assertEquals(1, paperless.get("status").getAsInt());
        assertTrue(paperless.get("notifyByEmail").getAsBoolean());
        assertTrue(paperless.get("notifyByPhone").getAsBoolean());
        // Signing up also empties the patient's alerts list, so the paperless alert is gone.
        assertEquals(0, ben.getAsJsonArray("alerts").size());
    }

    @Test
    public void aWebScreenShowsItsAllowedHostsPagesAndOffersOthersToTheBrowser() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        // Only the local server's host is listed; the web screen is expected to offer pages on any
        // other host to the browser.
        java.util.ArrayList<String> hosts = new java.util.ArrayList<>(java.util.Collections.singletonList("127.0.0.1"));
        String offer = "can't be shown in";

        // The URL is on the local server, so its host is in the list and the page should show
        // inside the app.
        app.activity().startActivity(TitledWebViewActivity.createIntent(app.activity(), app.server().baseUrl() + "/org/NWH/mychart/page", hosts));
        String own = app.settle();
        assertEquals("TitledWebViewActivity", app.activity().getClass().getSimpleName());
        assertFalse(own, own.contains(offer));
        app.back();
        app.activity().startActivity(TitledWebViewActivity.createIntent(app.activity(), "http://outside.example/page", hosts));
        String other = app.settle();
        // The outside URL brings up a dialog that names the URL and carries the can't-be-shown
        // text.
        assertTrue(other, other.contains("-- dialog --\nhttp://outside.example/page") && other.contains(offer));
    }
}
