/*
 * Drives the whole app through StartProgram. Each test starts it, logs in or picks an
 * organization, works the screens by their visible text, and then checks both the rendered screen
 * and the records held by the server StartProgram runs. record() reads those records live, so a
 * test sees whatever the app's calls changed. Several tests also check effects outside the screen:
 * posted notifications, the current activity, requests the server logged, and local state such as
 * patient colours and the web session. StartProgram is stopped after every test.
 */
package epic.mychart.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.R;
import epic.mychart.android.library.utilities.ActivityUtil;
import epic.mychart.android.library.webapp.WebSessionUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * The account jobs (alerts, deep links, web pages, push, switch patient, personalize, account
 * settings, linked organizations), each through the start program against the stand-in.
 */
@RunWith(StartProgram.Runner.class)
public class AccountJobsTest {

    /**
     * Started anew in each test and stopped by stop(); it stays null if a test fails before start
     * returns.
     */
    private StartProgram app;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    /**
     * Reads the app's own string resources with format arguments, so the expected text follows the
     * resources instead of copies of them.
     */
    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The stand-in's record (account or patient) with this key and value, as it holds it now. */
    private JsonObject record(String list, String key, String value) {
        // Searches each organization's accounts or patients list and returns the first record
        // whose key matches. It is the server's live object, so later reads see later changes.
        for (JsonElement org : app.server().data().getAsJsonArray("organizations")) {
            for (JsonElement e : org.getAsJsonObject().getAsJsonArray(list)) {
                if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                    return e.getAsJsonObject();
                }
            }
        }
        // When nothing matches, the test fails with the key and value it looked for.
        throw new AssertionError("No " + key + " " + value);
    }

    /** From the home page's header, the account window's Account Settings. */
    private void openAccountSettings(int header, String viewing) throws Exception {
        // Waiting for Medications makes sure the home page has loaded before its header is
        // clicked.
        app.awaitText("Medications");
        // The header button's label is the header resource formatted with the name being viewed;
        // single-patient and multi-patient accounts use different resources.
        app.click(string(header, viewing));
        app.click("Account Settings");
    }

    @Test
    public void accountSettingsListsDevicesRemovesOneAndSavesContactDetails() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        openAccountSettings(R.string.wp_homepage_accessibility_viewing_chart_single, "Alex Smith (Northwind Health)");
        // The device list has loaded once a known device's name shows.
        app.awaitText("Alex's Tablet");

        app.clickBeside("Alex's Tablet", "Remove device");
        app.click(string(R.string.wp_generic_yes));
        // await returns the first screen that no longer lists the removed device.
        String screen = app.await(s -> !s.contains("Alex's Tablet"));
        assertTrue(screen, screen.contains(string(R.string.wp_device_thisdevice)));
        // The screen still shows this device, yet the account's device list on the server ends up
        // empty.
        assertEquals("[]", record("accounts", "username", "asmith").get("devices").toString());

        // The contact row is found by its label, which is the email and the phone joined by a
        // comma.
        app.click("alex.smith@example.org, 555-010-0142");
        app.type("Email", "alex.smith@");
        // An incomplete email stops the save with the valid-email alert, which has to be dismissed
        // before typing again.
        screen = app.click(string(R.string.wp_generic_save));
        assertTrue(screen, screen.contains(string(R.string.wp_notificationpreferences_alert_validemail)));
        app.click(string(R.string.wp_generic_ok));
        app.type("Email", "alex@example.org");
        app.type("Phone", "555-010-0199");
        app.click(string(R.string.wp_generic_save));
        // Account settings loads them again from the stand-in.
        app.awaitText("alex@example.org, 555-010-0199");
        assertEquals("AccountSettingsActivity", app.activity().getClass().getSimpleName());
        // The new phone is saved in the patient record's contact, not in the account.
        assertEquals("555-010-0199", record("patients", "id", "Z1003").getAsJsonObject("contact").get("phone").getAsString());
    }

    @Test
    public void changePasswordChecksTheOldOneAndChangesIt() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        openAccountSettings(R.string.wp_homepage_accessibility_viewing_chart_single, "Alex Smith (Northwind Health)");
        app.click(string(R.string.wp_settings_password_change_title));
        String change = string(R.string.wp_settings_password_change_submit_button);
        // Submitting the empty form gives the verify-password toast.
        String screen = app.click(change);
        assertTrue(screen, screen.contains("-- toast: " + string(R.string.wp_verifypassword_error) + " --"));

        app.type(string(R.string.wp_settings_password_old_header), "Maple-2025");
        app.type(string(R.string.wp_settings_password_new_header), "Birch-2026");
        app.type(string(R.string.wp_settings_password_confirm_header), "Birch-2026");
        screen = app.click(change);
        // A wrong old password brings the incorrect-old alert, and the stored password stays as it
        // was.
        assertTrue(screen, screen.contains(string(R.string.wp_settings_password_error_incorrect_old)));
        assertEquals("Maple-2026", record("accounts", "username", "asmith").get("password").getAsString());
        app.click(string(R.string.wp_generic_ok));

        // Only the old field is typed again; the new and confirm fields keep their values.
        app.type(string(R.string.wp_settings_password_old_header), "Maple-2026");
        screen = app.click(change);
        assertTrue(screen, screen.contains("-- toast: " + string(R.string.wp_settings_password_change_success_message) + " --"));
        assertEquals("AccountSettingsActivity", app.activity().getClass().getSimpleName());
        // On success the user stays on account settings with a toast, and the server now holds the
        // new password.
        assertEquals("Birch-2026", record("accounts", "username", "asmith").get("password").getAsString());

        // The old password no longer logs in.
        app.click("Navigate up");
        app.click(string(R.string.wp_homepage_accessibility_viewing_chart_single, "Alex Smith (Northwind Health)"));
        app.menu(string(R.string.wp_home_header_logout));
        app.awaitText(string(R.string.wp_login_log_in));
        // The failure message is the resource formatted with the two field labels.
        app.logIn("Username", "asmith", "Password", "Maple-2026");
        app.awaitText(string(R.string.wp_login_failed_username_password, "Username", "Password"));
    }

    @Test
    public void personalizeChangesNicknameColourAndPhoto() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("jdoe", "Spring2026!");
        // This account has more than one patient, so one is chosen first and the multi-patient
        // header resource is used.
        app.click("Jane Doe (Northwind Health)");
        openAccountSettings(R.string.wp_homepage_accessibility_viewing_chart, "Jane Doe (Northwind Health)");
        String screen = app.click(string(R.string.wp_personalize_title));
        // No refusal message appears, so the proxy subject may be personalized.
        assertFalse(screen, screen.contains(string(R.string.wp_personalize_refusal_message, "Samuel Doe")));
        // The nickname field is found by the name it currently shows.
        app.type("Sam Doe", "Sammy");
        // The third of seven colours, which is index 2 in the zero-based ActivityUtil list checked
        // below.
        app.clickBeside("Sammy", "Color 3 of 7");
        // The phone's storage is there, and its user lets the app read photos: a photo picked in the gallery.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionGroup.STORAGE.getPermissions());
        app.clickBeside("Jane Doe", "Add photo");
        app.clickRow(string(R.string.wp_titledmychartactivity_iconmenuchoose));
        // answerOutside hands back what the gallery would return: an Intent whose data is the
        // photo file's URI.
        app.answerOutside(new Intent().setData(Uri.fromFile(photo())));
        // The cropper crops it in place.
        app.answerOutside(null);
        // Saving sends both changes: the nickname goes to Z1002 and the photo to Z1001.
        screen = app.menu(string(R.string.wp_generic_save));
        assertTrue(screen, screen.contains("-- toast: " + string(R.string.wp_fragment_personalize_changessaved) + " --"));
        assertEquals("Sammy", record("patients", "id", "Z1002").get("nickname").getAsString());
        assertTrue(record("patients", "id", "Z1001").has("photo"));
        // The colour is the device's own.
        assertEquals(ActivityUtil.getColorAtIndex(RuntimeEnvironment.getApplication(), 2),
                ActivityUtil.getPatientColor(RuntimeEnvironment.getApplication(), "Z1002"));

        app.click(string(R.string.wp_personalize_title));
        app.clickBeside("Jane Doe", "Edit photo");
        // Deleting the photo and saving removes the photo field from the server record.
        app.clickRow(string(R.string.wp_fragment_patientinfo_deletephoto));
        app.menu(string(R.string.wp_generic_save));
        assertFalse(record("patients", "id", "Z1001").has("photo"));

        // A new login shows the nickname.
        app.click("Navigate up");
        app.click(string(R.string.wp_homepage_accessibility_viewing_chart, "Jane Doe (Northwind Health)"));
        app.menu(string(R.string.wp_home_header_logout));
        app.awaitText(string(R.string.wp_login_log_in));
        app.logIn("Username", "jdoe", "Password", "Spring2026!");
        // After the new login the nickname shows in place of the subject's name.
        app.awaitText("Sammy (Northwind Health)");
    }

    @Test
    public void switchingToTheProxySubjectShowsTheirHome() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("jdoe", "Spring2026!");
        app.click("Jane Doe (Northwind Health)");
        app.awaitText("Medications");
        String screen = app.click(string(R.string.wp_homepage_accessibility_viewing_chart, "Jane Doe (Northwind Health)"));
        // The header menu lists the account's own patient and then the proxy subject, as adjacent
        // buttons.
        assertTrue(screen, screen.contains("[button Jane Doe (Northwind Health)]\n[button Sam Doe (Northwind Health)]"));

        screen = app.click("Sam Doe (Northwind Health)");
        assertTrue(screen, screen.contains(string(R.string.wp_homepage_accessibility_viewing_chart, "Sam Doe (Northwind Health)")));
        // The home page now uses the proxy form of the all-options label.
        assertTrue(screen, screen.contains(string(R.string.wp_homepage_accessibility_view_all_menu_options_proxy, "Sam Doe (Northwind Health)")));
        // The stand-in logged the switch into Sam's record.
        String audit = record("accounts", "username", "jdoe").get("audit").toString();
        // The server's audit on the account records the subject's AccountID and the proxy-context
        // entry.
        assertTrue(audit, audit.contains("\"AccountID\":\"Z1002\"") && audit.contains("Entering proxy context"));
    }

    @Test
    public void aLinkGivenWhileLoggedOutOpensItsFeatureAfterLogin() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Northwind", "Northwind Health");
        // A deep link opened while logged out leaves the app on LoginActivity.
        String screen = app.openLink("epichttp://accountsettings");
        assertEquals(screen, "LoginActivity", app.activity().getClass().getSimpleName());
        app.logIn("Username", "asmith", "Password", "Maple-2026");
        // After login the held link is followed, so the app lands on account settings instead of
        // home.
        app.completeLogin();
        app.awaitText("Alex's Tablet");
        assertEquals("AccountSettingsActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void linksForAnotherOrganizationOrAnUnknownFeatureShowTheirMessages() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        app.awaitText("Medications");
        // The orgid parameter names an organization other than the logged-in one, which brings the
        // mismatch message.
        String screen = app.openLink("epichttp://accountsettings?orgid=LKV");
        assertTrue(screen, screen.contains(string(R.string.wp_deeplink_mismatched_organization)));
        app.click(string(R.string.wp_generic_ok));
        app.back();

        // The organization offers a feature this app doesn't know.
        app.click(string(R.string.wp_homepage_accessibility_view_all_menu_options));
        // Opening that entry gives the not-supported message instead of a screen.
        screen = app.click("Health Wallet");
        assertTrue(screen, screen.contains(string(R.string.wp_deeplink_notsupported)));
    }

    @Test
    public void webModeFeaturesOpenTheLoginTokenPage() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("jdoe", "Spring2026!");
        // The proxy subject is chosen, so the web page below shows that subject's name.
        app.click("Sam Doe (Northwind Health)");
        app.awaitText("Medications");

        // A feature the app shows as a web page, for the patient being viewed.
        app.openLink("epichttp://changepassword");
        assertTrue(app.page(), app.page().contains("<h1>handleepichttp</h1><p>Sam Doe</p>"));
        // Back leaves each page (it has no back handlers of its own to answer the app's questions).
        String home = app.back();
        assertTrue(home, home.contains("Medications"));
        app.openLink("epichttp://familyaccess");
        // Family access opens an activity of its own.
        assertEquals("WebFamilyAccessActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.page(), app.page().contains("<h1>familyaccess</h1>"));
        assertTrue(app.back().contains("Medications"));
    }

    @Test
    public void theHiddenWebSessionReachesItsPage() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Lakeview", "Lakeview Clinics");
        app.logIn("Member ID", "aruiz", "Passphrase", "Lake-view-7");
        app.completeLogin();
        app.awaitText("Ana Ruiz (Lakeview Clinics)");
        // Lakeview keeps a web session (MO_DIRECT_URL): a web page first sets it up in a hidden web view.
        app.openLink("epichttp://changepassword");
        app.await(s -> app.page().contains("<h1>handleepichttp</h1><p>Ana Ruiz</p>"));
        // The keepalive request in the server's log and a valid web session show that the hidden
        // web view did its setup.
        assertTrue(app.server().requests().contains("GET /org/LKV/mychart/keepalive"));
        assertTrue(WebSessionUtil.isWebSessionValid());
    }

    @Test
    public void alertsShowOnTheSpringboardAndOpenTheirTarget() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Lakeview", "Lakeview Clinics");
        app.logIn("Member ID", "aruiz", "Passphrase", "Lake-view-7");
        app.completeLogin();
        // Ana's tab in the patient bar carries the badge of her alerts.
        String screen = app.awaitText("3\nAna Ruiz (Lakeview Clinics)\n");
        // Alerts come from the rest_2016 path of the organization's web-service URL.
        assertTrue(app.server().requests().toString(), app.server().requests().contains("GET /org/LKV/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest_2016/0/alerts"));

        screen = app.menu(string(R.string.wp_springboard_alerts_menu));
        // The expiry button's label holds a date the test does not fix, so the label is cut out
        // from after "[button " up to the next "]" and then clicked by that text.
        String expiry = screen.substring(screen.indexOf("[button Your password expires on ") + "[button ".length());
        expiry = expiry.substring(0, expiry.indexOf("]"));
        // The new-message alert uses the plural resource for a count of 2.
        assertTrue(screen, screen.contains("[button " + RuntimeEnvironment.getApplication().getResources()
                .getQuantityString(R.plurals.wp_alerts_newmessage_2010, 2, 2) + "]"));
        // Tapping the expiry alert opens account settings.
        app.click(expiry);
        app.awaitText(string(R.string.wp_device_thisdevice));
        assertEquals("AccountSettingsActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void linkedOrganizationsPageOpensAndItsUpdateIsPolledToTheEnd() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        app.awaitText("Medications");
        app.click(string(R.string.wp_homepage_accessibility_view_all_menu_options));
        app.click("Linked Accounts");
        assertEquals("WebCommunityManageMyAccountsActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.page(), app.page().contains("<h1>communitymanage</h1><p>Alex Smith</p>"));

        // The page refreshes Harbor Health's records: the app polls until the update is done (the first poll finds it
        // still running), then tells the user.
        app.link("Refresh Harbor Health");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until any notification has been posted.
        app.await(s -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // The server counts polls on the linked organization; 2 means the app asked again after
        // the first answer said the update was still running.
        assertEquals(2, record("patients", "id", "Z1003").getAsJsonArray("linkedOrgs").get(0).getAsJsonObject().get("polls").getAsInt());
        assertEquals(string(R.string.wp_community_update_complete_notification_title, "Northwind MyChart", "Harbor Health", "Alex Smith",
                        string(R.string.wp_community_tap_view_view_message)),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        // The text ends with the tap-to-view message, placed after the patient's name.
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT).endsWith("for Alex Smith. Tap to view."));
    }

    @Test
    public void pushRegistrationSavesTheDeviceAndATappedNotificationOpensItsFeature() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        app.awaitText("Medications");
        // Firebase (not rebuilt) hands the app its token: the app's registration saves this device with it.
        app.handInPushToken("fcm-token-7");
        // The device record has to carry the token together with PNStatus 1.
        app.await(s -> record("accounts", "username", "asmith").get("devices").toString().contains("\"PNToken\":\"fcm-token-7\",\"PNStatus\":\"1\""));

        // A message about a notification of Alex's, tapped: its details give the feature it opens.
        Map<String, String> data = new HashMap<>();
        // The payload holds the notification id and the organization's customer id, which decide
        // what the tap opens.
        data.put("payload", "{\"notificationID\":\"PN-501\",\"customerID\":\"NWH\"}");
        app.handInPushMessage("Northwind MyChart", "You have a new message.", data);
        app.tapNotification("You have a new message.");
        app.awaitText("Your cholesterol results");
        assertEquals("MessagesActivity", app.activity().getClass().getSimpleName());
        // The tap made the app POST for the notification's details under the rest_2019 path before
        // it opened messages.
        assertTrue(app.server().requests().contains("POST /org/NWH/WCF/Epic.MyChartMobile/MyChartMobile.svc/rest_2019/pushnotification/pushnotificationDetails"));
    }

    /** A photo in the device's gallery. */
    private static File photo() throws Exception {
        // Writes the bytes decoded from a fixed Base64 string to a file in the app's cache dir;
        // that file's URI is then handed back to the app as the picked photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        Files.write(photo.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPQ6w4nCTGMahjVMHw1AABycBAQhz2mEAAAAABJRU5ErkJggg=="));
        return photo;
    }
}
