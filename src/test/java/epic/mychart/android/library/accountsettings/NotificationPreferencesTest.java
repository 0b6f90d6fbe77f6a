package epic.mychart.android.library.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod;
import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.sun.net.httpserver.HttpServer;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Account settings: saving the email and phone used for notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPreferencesTest {
    private HttpServer server;
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private volatile String reply = "";
    private NotificationPreferencesActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("path", exchange.getRequestURI().getPath());
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.init(context);
        MyChartManager.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/MyChart");
        Session.clearValues();
        Session.put("keep_sPatientUsername", "amy");
        Session.put("keep_sTicket", new SessionTicket("ticket-1", TicketEncryptionMethod.NO_ENCRYPTION));
        activity = Robolectric.buildActivity(NotificationPreferencesActivity.class,
                NotificationPreferencesActivity.createIntent(context, "old@example.org", "")).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        Session.clearValues();
    }

    private void save(String email, String phone) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.wp_email_edittext)).setText(email);
        ((EditText) activity.findViewById(R.id.wp_phone_edittext)).setText(phone);
        activity.findViewById(R.id.wp_notification_savebutton).performClick();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && !activity.isFinishing() && ShadowDialog.getLatestDialog() == null) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String dialogText() {
        return ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void savedAddressesGoToTheServerAndBackToTheCaller() throws Exception {
        reply = "<PreferencesReviewAlertResponse><Success>true</Success></PreferencesReviewAlertResponse>";
        save(" amy@example.org ", "608-555-0100");

        assertTrue(seen.get("path").endsWith("/preferences/savePreferencesReview"));
        assertTrue(seen.get("body").contains("amy@example.org"));
        assertTrue(seen.get("body").contains("608-555-0100"));
        assertTrue(activity.isFinishing());
        Intent result = Shadows.shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("amy@example.org", result.getStringExtra("email"));
    }

    @Test
    public void aBadEmailIsRefusedHereAndABadPhoneByTheServer() throws Exception {
        save("amy@", "");
        assertNull(seen.get("path"));
        assertEquals(activity.getString(R.string.wp_notificationpreferences_alert_validemail), dialogText());

        ShadowDialog.reset();
        reply = "<PreferencesReviewAlertResponse><Success>false</Success><IsPhoneValid>false</IsPhoneValid></PreferencesReviewAlertResponse>";
        save("", "12");
        assertEquals(activity.getString(R.string.wp_notificationpreferences_alert_validphone), dialogText());
    }
}
