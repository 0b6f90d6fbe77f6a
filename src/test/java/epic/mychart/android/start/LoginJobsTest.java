/*
 * Runs the app's login flows through StartProgram, which starts the app, picks organizations,
 * types, clicks and waits on screen text, and exposes its server's requests and open sessions.
 * Each test starts its own StartProgram, which the @After method stops. Assertions check the
 * current activity class, the rendered screen text (where dialogs and toasts appear as marked
 * lines) and the server's state. Expected text is built from app resources through string(), so
 * the tests follow the resource wording.
 */
package epic.mychart.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.ScreenHost;

import epic.mychart.android.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The login jobs, each through the start program: the real application and launcher against
 * the organization-server stand-in (stubs/), reached through the app's custom server setting.
 */
@RunWith(StartProgram.Runner.class)
public class LoginJobsTest {

    /**
     * This stays null until a test starts the app, so stop() skips it when a test fails before
     * that.
     */
    private StartProgram app;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    /**
     * Formats a resource string with its arguments, the same way the app builds its labels.
     */
    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    @Test
    public void theStartShowsTheFirstScreen() throws Exception {
        app = StartProgram.start();

        assertEquals("PreLoginActivity", app.activity().getClass().getSimpleName());
        // The first screen names the EULA document.
        assertTrue(app.screen(), app.screen().contains(string(R.string.wp_onboarding_eula_name)));
    }

    @Test
    public void thePrivacyPolicyLinkLoadsThePrivacyPolicy() throws Exception {
        app = StartProgram.start();
        String document = string(R.string.wp_onboarding_privacy_name);
        // The link is found by its accessibility label, which is built from the privacy document's
        // name and the application name.
        app.click(string(R.string.wp_onboarding_ax_welcome_view_privacy, document, MyChartManager.getApplicationName(app.activity())));

        assertEquals("OnboardingEulaContentsView", app.activity().getClass().getSimpleName());
        // The web page shown must be exactly the privacy policy URL.
        assertEquals(MyChartManager.getPrivacyPolicyURL(), ScreenHost.webPage(app.activity()));
    }

    @Test
    public void pickingAnOrganizationShowsItsLogin() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Northwind", "Northwind Health");

        String screen = app.screen();
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
        // The organization's own login configuration, fetched from its server.
        assertTrue(screen, screen.contains("Scheduled maintenance Sunday 2-4 AM."));
        // The organization's own login settings also supply the forgot-password link.
        assertTrue(screen, screen.contains("Forgot password?"));
    }

    @Test
    public void aGoodPasswordReachesTheHomeScreen() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Northwind", "Northwind Health");
        app.logIn("Username", "asmith", "Password", "Maple-2026");
        // Login needs completeLogin after the credentials are submitted before the home screen is
        // reached.
        app.completeLogin();
        app.await(s -> app.atHome());

        // A good login leaves exactly one open session at the server.
        assertEquals(1, app.server().openSessions());
        // Arguments run left to right, so settle() lets the screen finish before screen() is read.
        assertTrue(app.settle(), app.screen().contains("Alex"));
    }

    @Test
    public void aWrongPasswordShowsTheLoginError() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Northwind", "Northwind Health");
        // This password differs from the one jdoe logs in with elsewhere.
        app.logIn("Username", "jdoe", "Password", "Spring2025!");

        // The failure text names both field labels, as the organization's login screen shows them.
        String screen = app.awaitText(string(R.string.wp_login_failed_username_password, "Username", "Password"));
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
        // A rejected login leaves no session open.
        assertEquals(0, app.server().openSessions());
        // The error appears in a dialog.
        assertTrue(screen, screen.contains("-- dialog --"));
    }

    @Test
    public void anEmptyUsernameGetsItsMessage() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Northwind", "Northwind Health");
        app.type("Password", "Spring2026!");
        // Submitting from the password field with the username empty triggers the app's own check.
        String screen = app.submit("Password");

        assertTrue(screen, screen.contains("-- toast: " + string(R.string.wp_login_empty_field, "Username") + " --"));
        // No /authenticate request is made, so the empty field is caught before any call.
        assertFalse(app.server().requests().toString(), app.server().requests().toString().contains("/authenticate"));
    }

    @Test
    public void logOutReturnsToLogin() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Northwind", "Northwind Health");
        app.logIn("Username", "asmith", "Password", "Maple-2026");
        app.completeLogin();
        // The header's account window opens once the home page has its shortcuts.
        app.awaitText("Medications");
        // The header's account control is found by its accessibility label, which names the
        // patient and organization.
        app.click(string(R.string.wp_homepage_accessibility_viewing_chart_single, "Alex Smith (Northwind Health)"));
        app.menu(string(R.string.wp_home_header_logout));
        app.awaitText(string(R.string.wp_login_log_in));
        // The app tells the server in the background, while it drops its own session.
        app.await(s -> app.server().requests().toString().contains("/logout"));

        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
        // The app's session ticket is cleared.
        assertNull(Session.getSessionTicket());
        // The call carried the ticket: the session is closed at the stand-in too.
        assertEquals(0, app.server().openSessions());
    }

    @Test
    public void aSecondOrganizationIsAddedAndLoggedInTo() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Northwind", "Northwind Health");
        // From the login screen, the organization list is opened and searched, and a second
        // organization is chosen.
        app.click(string(R.string.wp_login_manage_organizations));
        app.click(string(R.string.wp_login_add_organization));
        app.type(string(R.string.wp_org_selection_search_bar_placeholder_text), "lake");
        app.awaitText("Lakeview Clinics");
        app.click("Lakeview Clinics");
        // The login screen under the list is stopped when the list hands it the new organization.
        app.click(string(R.string.wp_org_selection_add_organizations_button, "1"));
        String screen = app.awaitText("Member ID");
        assertTrue(screen, screen.contains("Username"));

        // Lakeview's login uses its own field labels, Member ID and Passphrase.
        app.type("Member ID", "aruiz");
        app.type("Passphrase", "Lake-view-7");
        app.submit("Passphrase");
        app.completeLogin();
        app.await(s -> app.atHome());
        // The home screen shows the new organization's patient, so the login went to the added
        // organization.
        assertTrue(app.settle(), app.screen().contains("Ana Ruiz (Lakeview Clinics)"));
    }
}
