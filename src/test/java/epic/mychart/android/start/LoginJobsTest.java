package epic.mychart.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

import epic.mychart.android.R;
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

    /** A new user's way through the welcome steps to the organization list and one organization. */
    private void pickNorthwind() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String brand = ComponentAPIProvider.getInstance()
                .getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class).getBrandName(context);
        app.click(string(R.string.wp_onboarding_welcome_eula_checkbox, string(R.string.wp_onboarding_eula_name), brand));
        app.click(string(R.string.wp_onboarding_welcome_privacy_checkbox, string(R.string.wp_onboarding_privacy_name), brand));
        app.click(string(R.string.wp_onboarding_access_button, brand));
        app.click(string(R.string.wp_core_generic_continue));
        app.click(string(R.string.wp_permissions_prominent_disclosures_skip));
        app.click(string(R.string.wp_onboarding_org_select_positive_button_text));
        app.type(string(R.string.wp_org_selection_search_bar_placeholder_text), "Northwind");
        app.awaitText("Northwind Health");
        app.click("Northwind Health");
        app.click(string(R.string.wp_org_selection_add_organizations_button, "1"));
        app.awaitText(string(R.string.wp_login_log_in));
    }

    private void logIn(String username, String password) throws Exception {
        app.type("Username", username);
        app.type("Password", password);
        app.click(string(R.string.wp_login_log_in));
    }

    /** After a good login: the organization's terms, then the offer of a faster login. */
    private void completeLogin() throws Exception {
        app.click(string(R.string.wp_onboarding_org_terms_positive_button));
        app.click(string(R.string.wp_onboarding_skip_button));
    }

    /** The home screen: the springboard, or the home page component in its activity. */
    private boolean atHome() {
        String screen = app.activity().getClass().getSimpleName();
        return screen.equals("MainActivity") || screen.equals("ComponentActivity");
    }

    @Test
    public void theStartShowsTheFirstScreen() throws Exception {
        app = StartProgram.start();

        assertEquals("PreLoginActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screen(), app.screen().contains(string(R.string.wp_onboarding_eula_name)));
    }

    @Test
    public void pickingAnOrganizationShowsItsLogin() throws Exception {
        app = StartProgram.start();
        pickNorthwind();

        String screen = app.screen();
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
        // The organization's own login configuration, fetched from its server.
        assertTrue(screen, screen.contains("Scheduled maintenance Sunday 2-4 AM."));
        assertTrue(screen, screen.contains("Forgot password?"));
    }

    @Test
    public void aGoodPasswordReachesTheHomeScreen() throws Exception {
        app = StartProgram.start();
        pickNorthwind();
        logIn("asmith", "Maple-2026");
        completeLogin();
        app.await(s -> atHome());

        assertEquals(1, app.server().openSessions());
        assertTrue(app.settle(), app.screen().contains("Alex"));
    }

    @Test
    public void aWrongPasswordShowsTheLoginError() throws Exception {
        app = StartProgram.start();
        pickNorthwind();
        logIn("jdoe", "Spring2025!");

        String screen = app.awaitText(string(R.string.wp_login_failed_username_password, "Username", "Password"));
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
        assertEquals(0, app.server().openSessions());
        assertTrue(screen, screen.contains("-- dialog --"));
    }

    @Test
    public void anEmptyUsernameGetsItsMessage() throws Exception {
        app = StartProgram.start();
        pickNorthwind();
        app.type("Password", "Spring2026!");
        String screen = app.submit("Password");

        assertTrue(screen, screen.contains("-- toast: " + string(R.string.wp_login_empty_field, "Username") + " --"));
        assertFalse(app.server().requests().toString(), app.server().requests().toString().contains("/authenticate"));
    }

    @Test
    public void logOutReturnsToLogin() throws Exception {
        app = StartProgram.start();
        pickNorthwind();
        logIn("asmith", "Maple-2026");
        completeLogin();
        // The header's account window opens once the home page has its shortcuts.
        app.awaitText("Medications");
        app.click(string(R.string.wp_homepage_accessibility_viewing_chart_single, "Alex Smith"));
        app.menu(string(R.string.wp_home_header_logout));
        app.awaitText(string(R.string.wp_login_log_in));
        // The app tells the server in the background, while it drops its own session.
        app.await(s -> app.server().requests().toString().contains("/logout"));

        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
        assertNull(Session.getSessionTicket());
    }
}
