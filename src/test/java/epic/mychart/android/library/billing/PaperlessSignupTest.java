package epic.mychart.android.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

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

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Paperless billing sign-up from its alert: the contacts offered and the sign-up request. */
@RunWith(RobolectricTestRunner.class)
public class PaperlessSignupTest {
    private HttpServer server;
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private volatile String newStatus = "1";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.put(path.substring(path.lastIndexOf('/') + 1), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String reply = path.endsWith("/signupsettings")
                    ? "<PaperlessBillingSignupSettings><PaperlessStatus>0</PaperlessStatus><PatientEmail>amy@example.org</PatientEmail>"
                      + "<IsEmailAllowed>true</IsEmailAllowed><PatientPhone>555-0100</PatientPhone><IsPhoneAllowed>false</IsPhoneAllowed>"
                      + "</PaperlessBillingSignupSettings>"
                    : "<UpdatePaperlessStatusResponse><NewStatus>" + newStatus + "</NewStatus></UpdatePaperlessStatusResponse>";
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        AppPreferences.init(context);
        MyChartManager.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/MyChart");
        Session.clearValues();
        Session.put("keep_sPatientUsername", "amy");
        Session.put("keep_sTicket", new SessionTicket("ticket-1", TicketEncryptionMethod.NO_ENCRYPTION));
    }

    @After
    public void tearDown() {
        server.stop(0);
        Session.clearValues();
    }

    @Test
    public void signingUpAsksForEmailNoticesOnlyAndCloses() throws Exception {
        PaperlessSignupActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wp_paperless_email).getVisibility());
        // Phone notices are not allowed, so the phone is not offered.
        assertEquals(View.GONE, activity.findViewById(R.id.wp_paperless_phone).getVisibility());

        activity.findViewById(R.id.wp_paperless_signup_button).performClick();
        await(activity::isFinishing);

        String request = seen.get("updatestatus");
        assertTrue(request, request.contains("<NewStatus>1</NewStatus>"));
        assertTrue(request, request.contains("<NotifyByEmail>true</NotifyByEmail>"));
        assertTrue(request, request.contains("<NotifyByPhone>false</NotifyByPhone>"));
    }

    @Test
    public void aRefusedSignupKeepsTheScreenOpen() throws Exception {
        newStatus = "0";
        PaperlessSignupActivity activity = open();
        activity.findViewById(R.id.wp_paperless_signup_button).performClick();
        await(() -> seen.containsKey("updatestatus") && activity.findViewById(R.id.wp_paperless_signup_button).isEnabled());

        assertTrue(activity.findViewById(R.id.wp_paperless_signup_button).isEnabled());
        assertTrue(!activity.isFinishing());
    }

    private PaperlessSignupActivity open() throws InterruptedException {
        PaperlessSignupActivity activity = Robolectric.buildActivity(PaperlessSignupActivity.class,
                new Intent(context, PaperlessSignupActivity.class)).setup().get();
        View content = activity.findViewById(R.id.wp_paperless_content);
        await(() -> content.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
