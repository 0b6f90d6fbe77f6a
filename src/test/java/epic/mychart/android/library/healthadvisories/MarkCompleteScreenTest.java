package epic.mychart.android.library.healthadvisories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.DatePicker;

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

/** Health reminders: marking one complete on a picked date from its screen. */
@RunWith(RobolectricTestRunner.class)
public class MarkCompleteScreenTest {
    private HttpServer server;
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private volatile String reply = "";
    private HealthAdvisoryMarkCompleteActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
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
        activity = Robolectric.buildActivity(HealthAdvisoryMarkCompleteActivity.class,
                HealthAdvisoryMarkCompleteActivity.createIntent(context, "T1", "Overdue", "Last done Jan 2, 2025", "Flu shot"))
                .setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        Session.clearValues();
    }

    private void accept(int year, int month, int day) throws InterruptedException {
        ((DatePicker) activity.findViewById(R.id.wp_advisory_date_picker)).updateDate(year, month, day);
        activity.findViewById(R.id.wp_advisory_accept_button).performClick();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && !activity.isFinishing() && ShadowDialog.getLatestDialog() == null) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void thePickedDateIsSentAndTheScreenCloses() throws Exception {
        reply = "<MarkHealthAdvisoryCompleteResponse><Success>true</Success></MarkHealthAdvisoryCompleteResponse>";
        accept(2026, 1, 3);

        assertTrue(seen.get("body").contains("<TopicID>T1</TopicID>"));
        assertTrue(seen.get("body").contains("<CompletedDate>2026-02-03</CompletedDate>"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void aDateAlreadyRecordedIsExplainedAndTheScreenStays() throws Exception {
        reply = "<MarkHealthAdvisoryCompleteResponse><Success>false</Success>"
                + "<ErrorCodes><string>DATE_DUPLICATE</string></ErrorCodes></MarkHealthAdvisoryCompleteResponse>";
        accept(2026, 1, 3);

        assertFalse(activity.isFinishing());
        String shown = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals(activity.getString(R.string.wp_advisory_invalid_date_duplicate_message), shown);
    }
}
