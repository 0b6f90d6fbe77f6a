/*
 * Drives the app from its start under the Runner: each test picks an organization, logs in through
 * one route, then checks both the screen text returned by app.awaitText and app.click and the JSON
 * the server keeps, read back through app.server().data() and app.server().requests(). The app
 * field holds one started program per test, and stop() shuts it after each test. The helpers walk
 * the server's data to an account or patient, type passcode digits, post the sign-in form outside
 * the app and log out from the home header. Steps must run in order, because each awaits the
 * screen the one before it leads to.
 */
package epic.mychart.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.R;
import epic.mychart.android.library.api.alerts.IWPAlert;
import epic.mychart.android.library.api.alerts.WPAPIAlerts;
import epic.mychart.android.library.api.classes.WPAPIDeepLinkManager;
import epic.mychart.android.library.api.classes.WPAPIError;
import epic.mychart.android.library.api.classes.WPAPIPersonManager;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.api.interfaces.listeners.IWPPersonManagerListener;
import epic.mychart.android.library.utilities.Session;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

/**
 * The ways in besides the password (passcode, biometrics, one-time token, SAML), two-factor
 * authentication, onboarding after log in, keep-alive, idle timeout and log out, and the host API,
 * each through the start program against the organization-server stand-in.
 */
@RunWith(StartProgram.Runner.class)
public class LoginMethodsJobsTest {

    /**
     * Set by each test through StartProgram.start(). It stays null if a test fails before that
     * call, which is why stop() checks it.
     */
    private StartProgram app;

    /**
     * Runs after every test, failed ones included, so a started program never carries over into
     * the next test.
     */
    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    /**
     * Formats app resources with their arguments, so assertions compare against the same localized
     * text the screens render instead of copied literals.
     */
    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The account's data at the stand-in, as its services left it. */
    private JsonObject account(String org, String username) {
        // Walks organizations, then their accounts, in the server's live JSON, so the result shows
        // whatever the services changed during the test. The first account matching both orgId and
        // username is returned.
        for (JsonElement o : app.server().data().getAsJsonArray("organizations")) {
            if (o.getAsJsonObject().get("orgId").getAsString().equals(org)) {
                for (JsonElement a : o.getAsJsonObject().getAsJsonArray("accounts")) {
                    if (a.getAsJsonObject().get("username").getAsString().equals(username)) {
                        return a.getAsJsonObject();
                    }
                }
            }
        }
        // Fails with a readable message instead of returning null, which would surface later as a
        // NullPointerException inside an assertion.
        throw new AssertionError("no account " + username);
    }

    /**
     * Like account() but over each organization's patients array. Both the orgId and the patient
     * id must match, so the same id under another organization is skipped.
     */
    private JsonObject patient(String org, String id) {
        for (JsonElement o : app.server().data().getAsJsonArray("organizations")) {
            for (JsonElement p : o.getAsJsonObject().getAsJsonArray("patients")) {
                if (o.getAsJsonObject().get("orgId").getAsString().equals(org) && p.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return p.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no patient " + id);
    }

    /**
     * Clicks one on-screen key per character: "1357" is four clicks, labelled 1, 3, 5 and 7. The
     * passcode keypad must already be showing.
     */
    private void enterPasscode(String digits) throws InterruptedException {
        for (char digit : digits.toCharArray()) {
            app.click(String.valueOf(digit));
        }
    }

    /**
     * The organization's sign-in page, in the phone's browser or the app's web view: the user posts its form. Where the
     * page sends the browser next.
     */
    private static String signIn(String page, String username, String password) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the 302 and its Location header stay readable. Following
        // them would lose the address the page hands back.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        // Both fields are URL-encoded as UTF-8, so an & or = inside a value can't split the form
        // body.
        post.getOutputStream().write(("username=" + URLEncoder.encode(username, StandardCharsets.UTF_8) + "&password="
                + URLEncoder.encode(password, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        // Any status other than a redirect means the sign-in was refused, and the test stops here
        // instead of carrying on with a null Location.
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /** From home: the header's account window, then "Log Out". */
    private void logOut(String name) throws InterruptedException {
        // Waits for home content first, because the header's account button exists only once home
        // has loaded.
        app.awaitText("Medications");
        // The account button is found by its accessibility label, which is the name followed by
        // the organization in parentheses.
        app.click(string(R.string.wp_homepage_accessibility_viewing_chart_single, name + " (Northwind Health)"));
        app.menu(string(R.string.wp_home_header_logout));
    }

    @Test
    public void aPasscodeSetAfterLogInLogsInAndWrongOnesAreCounted() throws Exception {
        app = StartProgram.start();
        // This phone has no biometric hardware: "Log in faster" offers a passcode.
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // Must come after the biometric setting above, so that onboarding already sees no
        // biometrics when it is reached.
        app.pickOrganization("Northwind", "Northwind Health");
        app.logIn("Username", "asmith", "Password", "Maple-2026");
        // Accepts the organization's terms, then takes the passcode offer of the "Log in faster"
        // step.
        app.click(string(R.string.wp_onboarding_org_terms_positive_button));
        app.click(string(R.string.wp_onboarding_secondary_passcode_positive_button));
        // Entered twice, to choose the passcode and then confirm it; only matching entries lead on
        // to home.
        enterPasscode("1357");
        enterPasscode("1357");
        app.await(s -> app.atHome());
        // Once a passcode is set, the account's devices array at the server holds a Token entry.
        // The whole account JSON is the failure message.
        assertTrue(account("NWH", "asmith").toString(), account("NWH", "asmith").getAsJsonArray("devices").toString().contains("\"Token\""));

        logOut("Alex Smith");
        app.awaitText(string(R.string.wp_login_log_in));
        app.click(string(R.string.wp_login_passcode_button));
        enterPasscode("2468");
        // After one wrong try, the plural resource is formatted with quantity 4 and argument "4";
        // the screen must show exactly that text.
        app.awaitText(RuntimeEnvironment.getApplication().getResources().getQuantityString(R.plurals.wp_login_wrong_passcode_attempts, 4, "4"));
        enterPasscode("1357");
        app.await(s -> app.atHome());
        // Proves the passcode login went through the device authenticate service, not the password
        // route.
        assertTrue(app.server().requests().toString(), app.server().requests().toString().contains("/auth/device/authenticate"));

        // Five wrong passcodes in a row turn passcode login off on this device.
        logOut("Alex Smith");
        app.awaitText(string(R.string.wp_login_log_in));
        app.click(string(R.string.wp_login_passcode_button));
        // Five wrong entries, each typed as four key clicks; after the fifth, the app's
        // no-more-tries alert is awaited.
        for (int i = 0; i < 5; i++) {
            enterPasscode("2468");
        }
        String screen = app.awaitText(string(R.string.wp_login_alert_passcode_wrong_no_more_tries));
        // Once the tries are used up, the passcode button must be gone from the login screen.
        assertFalse(screen, screen.contains(string(R.string.wp_login_passcode_button)));
    }

    @Test
    public void aPasscodeSetInAccountSettingsLogsIn() throws Exception {
        app = StartProgram.start();
        // A shortcut for picking the organization and logging in, used where the route to home
        // isn't under test.
        app.logInAtNorthwind("asmith", "Maple-2026");
        app.awaitText("Medications");
        app.click(string(R.string.wp_homepage_accessibility_viewing_chart_single, "Alex Smith (Northwind Health)"));
        app.click("Account Settings");
        app.awaitText("Passcode login");
        app.click("Passcode login");
        // The password again, then the passcode twice: the device is added at the stand-in with the password.
        app.type("Password for asmith", "Maple-2026");
        app.submit("Password for asmith");
        enterPasscode("8642");
        enterPasscode("8642");
        String screen = app.awaitText(string(R.string.wp_account_settings_secondary_login_passcode_successfully_set_message));
        // The screen dump shows a switched-on toggle as [x] on the line after its button.
        assertTrue(screen, screen.contains("[button Passcode login]\n[x]"));
        assertTrue(account("NWH", "asmith").toString(), account("NWH", "asmith").getAsJsonArray("devices").toString().contains("\"Token\""));
        assertTrue(app.server().requests().toString(), app.server().requests().toString().contains("/auth/device/add"));

        // Leaves Account Settings, so that logOut() can find the home header.
        app.back();
        logOut("Alex Smith");
        app.awaitText(string(R.string.wp_login_log_in));
        app.click(string(R.string.wp_login_passcode_button));
        enterPasscode("8642");
        app.await(s -> app.atHome());
    }

    @Test
    public void biometricsTurnedOnAfterLogInLogIn() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Northwind", "Northwind Health");
        app.logIn("Username", "asmith", "Password", "Maple-2026");
        app.click(string(R.string.wp_onboarding_org_terms_positive_button));
        // Takes the biometrics offer, then confirms it on the biometric onboarding screen, which
        // registers a device token at the server.
        app.click(string(R.string.wp_onboarding_secondary_biometrics_positive_button));
        app.click(string(R.string.wp_biometric_onboarding_new_title));
        app.await(s -> app.atHome());
        assertTrue(account("NWH", "asmith").toString(), account("NWH", "asmith").getAsJsonArray("devices").toString().contains("\"Token\""));

        logOut("Alex Smith");
        app.awaitText(string(R.string.wp_login_log_in));
        app.click(string(R.string.wp_login_biometric_button));
        // The device's prompt: the user's finger matches.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        app.await(s -> app.atHome());
        assertTrue(app.server().requests().toString(), app.server().requests().toString().contains("/auth/device/authenticate"));
    }

    @Test
    public void aOneTimeTokenFromTheExternalSignInLogsInOnce() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Northwind", "Northwind Health");
        // Opens the organization's sign-in page outside the app, where openedOutside() records the
        // intent.
        app.click("Log in with Northwind ID");
        // The phone's browser opens the organization's sign-in page; signed in, it hands the app a tokenlogin link.
        List<Intent> opened = app.openedOutside();
        // The newest outside intent carries the sign-in page. Posting credentials there returns
        // the tokenlogin link the browser would follow back into the app.
        String link = signIn(opened.get(opened.size() - 1).getDataString(), "asmith", "Maple-2026");
        // The link must name the same organization and username and carry an authtoken parameter.
        assertTrue(link, link.startsWith("epichttp://tokenlogin?orgid=NWH&username=asmith&authtoken="));
        // Opening the link in the app logs in with its token, with no password screen; the terms
        // still have to be accepted.
        app.openLink(link);
        app.click(string(R.string.wp_onboarding_org_terms_positive_button));
        app.await(s -> app.atHome());
        assertTrue(app.server().requests().toString(), app.server().requests().toString().contains("_2016/token/authenticate"));

        // Logging out also signs out at the organization's sign-in page, in the browser. The same link again: the token was used.
        logOut("Alex Smith");
        opened = app.openedOutside();
        // The last outside intent after log out must point at the organization's SAML logout
        // address.
        assertTrue(opened.toString(), opened.get(opened.size() - 1).getDataString().endsWith("/mychart/Authentication/Saml/Logout"));
        // Brings the app back to the foreground after the browser, so its login screen can be
        // awaited.
        app.returnToApp();
        app.awaitText(string(R.string.wp_login_log_in));
        // The same link a second time fails, because the token was already used. The app stays on
        // LoginActivity and shows a failure dialog.
        app.openLink(link);
        String screen = app.awaitText(string(R.string.wp_login_failed_general));
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
        assertTrue(screen, screen.contains("-- dialog --"));
    }

    @Test
    public void samlLogInThroughTheOrganizationsSignInPage() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Lakeview", "Lakeview Clinics");
        app.click("Log in with Lakeview ID");
        // Robolectric's web view loads no page: the page it was given is signed in to, and the address it then reaches is
        // handed to its client, as the web view would.
        WebView web = (WebView) app.activity().findViewById(com.brivitra.patientengagement.authentication.R.id.wp_webview);
        // getLastLoadedUrl is the sign-in page the app asked the web view to load. Posting
        // credentials to it yields the redirect address.
        String end = signIn(shadowOf(web).getLastLoadedUrl(), "aruiz", "Lake-view-7");
        assertTrue(end, end.contains("/Authentication/SAML/ShowMobileLoginPage?token="));
        // Handing the redirect to the web view's client is what a live web view would do on
        // navigation, and it lets the login continue from the ShowMobileLoginPage address.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, end);
        app.await(s -> app.atHome());
        assertTrue(app.settle(), app.screen().contains("Ana Ruiz"));
        assertTrue(app.server().requests().toString(), app.server().requests().toString().contains("_2016/token/authenticate"));
        // Exactly one session is open at the server after the SAML route.
        assertEquals(1, app.server().openSessions());
    }

    @Test
    public void aSessionInUseIsKeptAndAnIdleOneEnds() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        app.awaitText("Medications");
        // 25 minutes in use, longer than the stand-in's 20-minute ticket: every five minutes the app updates its ticket.
        for (int minutes = 0; minutes < 25; minutes += 5) {
            app.activity().onUserInteraction();
            app.pass(Duration.ofMinutes(5));
        }
        // The renewals reach the server as UpdateTicket requests.
        assertTrue(app.server().requests().toString(), app.server().requests().toString().contains("/rest_2018/0/UpdateTicket"));
        // Still one open session: renewing extends the ticket rather than opening a new session.
        assertEquals(1, app.server().openSessions());

        // Untouched past the device timeout: the app ends the session and shows its login; the stand-in's ticket runs out.
        app.pass(Duration.ofMinutes(21));
        app.awaitText(string(R.string.wp_login_log_in));
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
        // The app's own session ticket is cleared when it ends the session.
        assertNull(Session.getSessionTicket());
        // Another 20 minutes lets the server's 20-minute ticket lapse, so its count of open
        // sessions falls to 0.
        app.pass(Duration.ofMinutes(20));
        assertEquals(0, app.server().openSessions());
    }

    @Test
    public void twoFactorAtLogInTakesTheCodeSentToTheEmail() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Northwind", "Northwind Health");
        app.logIn("Username", "kpatel", "Password", "Birch-2026");
        // The two-factor screen shows the email address masked; waiting for it confirms the code
        // step was reached.
        app.awaitText("k***@example.org");
        // The help screen must include the second onboarding step; back then returns to code
        // entry.
        String help = app.click(string(R.string.wp_two_factor_onboarding_button));
        assertTrue(help, help.contains(string(R.string.wp_two_factor_onboarding_step_two)));
        app.back();
        // The code the stand-in sent to Kim's email.
        String code = account("NWH", "kpatel").getAsJsonObject("twoFactor").get("code").getAsString();
        // A code certain to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        app.type(string(R.string.wp_two_factor_code_entry_hint), code.equals("000000") ? "111111" : "000000");
        String screen = app.click(string(R.string.wp_two_factor_authenticate_code_button));
        // The screen dump shows toasts between "-- toast: " and " --".
        assertTrue(screen, screen.contains("-- toast: " + string(R.string.wp_two_factor_error_wrong_code) + " --"));
        app.type(string(R.string.wp_two_factor_code_entry_hint), code);
        app.click(string(R.string.wp_two_factor_authenticate_code_button));
        // Accepts the terms and skips the "Log in faster" offer.
        app.completeLogin();
        app.await(s -> app.atHome());
        assertTrue(app.settle(), app.screen().contains("Kim Patel"));
    }

    @Test
    public void twoFactorOptInFromAccountSettingsIsKept() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        app.awaitText("Medications");
        app.click(string(R.string.wp_homepage_accessibility_viewing_chart_single, "Alex Smith (Northwind Health)"));
        app.click("Account Settings");
        // The setting's description ends in its link to opt in.
        String optIn = string(R.string.wp_two_factor_opt_in_setting_description) + " " + string(R.string.wp_two_factor_onboarding_button);
        app.awaitText(optIn);
        app.click(optIn);
        // Opting in asks for the password again before a code is sent.
        app.type("Password", "Maple-2026");
        app.click("Continue");
        // The address ends with a period as part of the sentence it appears in.
        app.awaitText("alex.smith@example.org.");
        String code = account("NWH", "asmith").getAsJsonObject("twoFactor").get("code").getAsString();
        app.type(string(R.string.wp_two_factor_code_entry_hint), code);
        app.click(string(R.string.wp_two_factor_authenticate_code_button));
        app.awaitText(string(R.string.wp_two_factor_opt_in_confirm_subtitle_opt_in));
        // The server keeps the opt-in as a boolean on the account's twoFactor object.
        assertTrue(account("NWH", "asmith").toString(), account("NWH", "asmith").getAsJsonObject("twoFactor").get("optedIn").getAsBoolean());
        app.click(string(R.string.wp_two_factor_opt_in_finish_button));
        // "[x] " before the setting title marks it as switched on.
        app.awaitText("[x] " + string(R.string.wp_two_factor_opt_in_email_sms_setting_title));
    }

    @Test
    public void aProxyPicksWhoseRecordToSeeAfterLogIn() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Northwind", "Northwind Health");
        // This account can see another person's record besides its own, so a picker is shown after
        // log in.
        app.logIn("Username", "jdoe", "Password", "Spring2026!");
        // The terms, then "Log in faster" skipped; Jane sees her own record and Sam's: she picks whose.
        app.completeLogin();
        app.awaitText("Sam Doe (Northwind Health)");
        app.click("Sam Doe (Northwind Health)");
        // The header's accessibility label now names the chosen person, which shows whose record
        // is open.
        String screen = app.awaitText(string(R.string.wp_homepage_accessibility_viewing_chart_single, "Sam Doe (Northwind Health)"));
        assertTrue(screen, app.atHome());
    }

    /**
     * The host API, as an embedding app uses it (README "Host API"): after the start and a log in, the people the user may
     * see, a nickname for one, that person's alerts and a deep link into a feature, each answered by the stand-in.
     */
    @Test
    public void anEmbeddingAppCallsTheHostApi() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Northwind", "Northwind Health");
        app.logIn("Username", "kpatel", "Password", "Birch-2026");
        // The two-factor code is entered at once, with no wrong try first.
        app.type(string(R.string.wp_two_factor_code_entry_hint), account("NWH", "kpatel").getAsJsonObject("twoFactor").get("code").getAsString());
        app.click(string(R.string.wp_two_factor_authenticate_code_button));
        app.completeLogin();
        app.await(s -> app.atHome());
        // The current activity is the Context the host API calls receive.
        Context context = app.activity();

        // The first person in the list; the nickname assertion below shows it is patient Z1005.
        IWPPerson kim = WPAPIPersonManager.getPersonList().get(0);
        // Both listeners append to this list, and the await below waits on its size.
        List<Object> answers = new ArrayList<>();
        WPAPIPersonManager.setNickname(context, "Kimmy", kim, new IWPPersonManagerListener() {
            @Override
            public void onNicknameSetForPerson(IWPPerson person, WPAPIError error) {
                // A null error means the nickname was saved; otherwise the error message is
                // recorded, so the failure shows in the assertion output.
                answers.add(error == null ? "nickname saved" : error.getMessage());
            }

            // Left empty because only the nickname is changed here.
            @Override
            public void onColorSetForPerson(IWPPerson person, WPAPIError error) {
            }

            @Override
            public void onPhotoSetForPerson(IWPPerson person, WPAPIError error) {
            }
        });
        WPAPIAlerts.getAlertsForPatient(context, kim.asPatient(), new WPAPIAlerts.IWPAlertsCallback() {
            @Override
            public void onAlertsReceived(List<IWPAlert> alerts) {
                // Each alert adds its display string, so one answer can produce several entries.
                for (IWPAlert alert : alerts) {
                    answers.add(alert.getDisplayString(context));
                }
            }

            @Override
            public void onAlertsFailed(IWPPatient patient, WPAPIError error) {
                answers.add(error.getMessage());
            }
        });
        // Two entries cover the nickname result plus at least one alert or failure message, in
        // whatever order the callbacks arrive.
        app.await(s -> answers.size() >= 2);
        assertTrue(answers.toString(), answers.contains("nickname saved"));
        assertEquals("Kimmy", patient("NWH", "Z1005").get("nickname").getAsString());
        // The alerts the stand-in computed for Kim (beside the app's own).
        assertTrue(answers.toString(), answers.contains("You have 1 new message."));

        // A deep link opens a feature: Kim's medications, a page of the organization's website.
        WPAPIDeepLinkManager.execute(context, "epichttp://medications");
        app.await(s -> app.server().requests().toString().contains("/GetMyChartLoginToken"));
        // Lets the page finish loading before page() is read.
        app.settle();
        assertTrue(app.page(), app.page().contains("Kim Patel"));
    }
}
