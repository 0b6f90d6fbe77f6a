package epic.mychart.android.library.healthlinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Health links: the screen loads this device's link information and starts the Google sign-in to connect Fit. */
@RunWith(RobolectricTestRunner.class)
public class HealthLinksScreenTest {
    private HttpServer server;
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("path", exchange.getRequestURI().getPath());
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = ("<GetExternalAccountInfoResponse><Success>true</Success><ExternalSource>4</ExternalSource>"
                    + "<LinkInformation><IsDeviceLinked>false</IsDeviceLinked><IsPatientLinked>false</IsPatientLinked></LinkInformation>"
                    + "<DataTypes><string>32006</string><string>32018</string></DataTypes><LinkedDevices/>"
                    + "</GetExternalAccountInfoResponse>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        AppPreferences.init(RuntimeEnvironment.getApplication());
        MyChartManager.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/MyChart");
        Session.clearValues();
        Session.put("keep_sPatientUsername", "amy");
        Session.put("keep_sTicket", new SessionTicket("ticket-1", TicketEncryptionMethod.NO_ENCRYPTION));
        ExternalAccountInfo.setCurrent(null);
    }

    @After
    public void tearDown() {
        server.stop(0);
        Session.clearValues();
        ExternalAccountInfo.setCurrent(null);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theLinkInformationLoadsAndConnectStartsGoogleSignIn() throws Exception {
        Activity activity = Robolectric.buildActivity(HealthLinksActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthLinksActivity.class)).setup().get();
        String signIn = activity.getString(R.string.wp_sign_in_with_google);
        View button = null;
        long end = System.currentTimeMillis() + 10000;
        while (button == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            button = withText(activity.getWindow().getDecorView(), signIn);
        }

        assertTrue(seen.get("path").endsWith("/Flowsheets/GetExternalAccountInfo"));
        assertTrue(seen.get("body").contains("<DeviceID>"));
        assertNotNull(button);
        assertEquals(2, ExternalAccountInfo.getCurrent().getDataTypes().length);
        while (!button.hasOnClickListeners() && button.getParent() instanceof View) {
            button = (View) button.getParent();
        }
        button.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(started), started.getComponent().getClassName().contains("SignInHubActivity"));
    }
}
