package epic.mychart.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.biometrics.BiometricManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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

    /** The account's data at the stand-in, as its services left it. */
    private JsonObject account(String org, String username) {
        for (JsonElement o : app.server().data().getAsJsonArray("organizations")) {
            if (o.getAsJsonObject().get("orgId").getAsString().equals(org)) {
                for (JsonElement a : o.getAsJsonObject().getAsJsonArray("accounts")) {
                    if (a.getAsJsonObject().get("username").getAsString().equals(username)) {
                        return a.getAsJsonObject();
                    }
                }
            }
        }
        throw new AssertionError("no account " + username);
    }

    private void enterPasscode(String digits) throws InterruptedException {
        for (char digit : digits.toCharArray()) {
            app.click(String.valueOf(digit));
        }
    }

    /** From home: the header's account window, then "Log Out". */
    private void logOut(String name) throws InterruptedException {
        app.awaitText("Medications");
        app.click(string(R.string.wp_homepage_accessibility_viewing_chart_single, name + " (Northwind Health)"));
        app.menu(string(R.string.wp_home_header_logout));
        app.awaitText(string(R.string.wp_login_log_in));
    }

    @Test
    public void aPasscodeSetAfterLogInLogsInAndWrongOnesAreCounted() throws Exception {
        app = StartProgram.start();
        // This phone has no biometric hardware: "Log in faster" offers a passcode.
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        app.pickOrganization("Northwind", "Northwind Health");
        app.logIn("Username", "asmith", "Password", "Maple-2026");
        app.click(string(R.string.wp_onboarding_org_terms_positive_button));
        app.click(string(R.string.wp_onboarding_secondary_passcode_positive_button));
        enterPasscode("1357");
        enterPasscode("1357");
        app.await(s -> app.atHome());
        assertTrue(account("NWH", "asmith").toString(), account("NWH", "asmith").getAsJsonArray("devices").toString().contains("\"Token\""));

        logOut("Alex Smith");
        app.click(string(R.string.wp_login_passcode_button));
        enterPasscode("2468");
        app.awaitText(RuntimeEnvironment.getApplication().getResources().getQuantityString(R.plurals.wp_login_wrong_passcode_attempts, 4, "4"));
        enterPasscode("1357");
        app.await(s -> app.atHome());
        assertTrue(app.server().requests().toString(), app.server().requests().toString().contains("/auth/device/authenticate"));

        // Five wrong passcodes in a row turn passcode login off on this device.
        logOut("Alex Smith");
        app.click(string(R.string.wp_login_passcode_button));
        for (int i = 0; i < 5; i++) {
            enterPasscode("2468");
        }
        String screen = app.awaitText(string(R.string.wp_login_alert_passcode_wrong_no_more_tries));
        assertFalse(screen, screen.contains(string(R.string.wp_login_passcode_button)));
    }

    @Test
    @Config(shadows = DeviceBiometricPrompt.class)
    public void biometricsTurnedOnAfterLogInLogIn() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Northwind", "Northwind Health");
        app.logIn("Username", "asmith", "Password", "Maple-2026");
        app.click(string(R.string.wp_onboarding_org_terms_positive_button));
        app.click(string(R.string.wp_onboarding_secondary_biometrics_positive_button));
        app.click(string(R.string.wp_biometric_onboarding_new_title));
        app.await(s -> app.atHome());
        assertTrue(account("NWH", "asmith").toString(), account("NWH", "asmith").getAsJsonArray("devices").toString().contains("\"Token\""));

        logOut("Alex Smith");
        app.click(string(R.string.wp_login_biometric_button));
        // The device's prompt: the user's finger matches.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        app.await(s -> app.atHome());
        assertTrue(app.server().requests().toString(), app.server().requests().toString().contains("/auth/device/authenticate"));
    }
}
