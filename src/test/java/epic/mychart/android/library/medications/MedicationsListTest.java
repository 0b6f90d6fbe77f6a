package epic.mychart.android.library.medications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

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

/** The medications screen: the patient's list as the server sends it. */
@RunWith(RobolectricTestRunner.class)
public class MedicationsListTest {
    private HttpServer server;
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("path", exchange.getRequestURI().getPath());
            byte[] out = ("<ArrayOfMedication><Medication><ID>M1</ID><Name>ATORVASTATIN</Name><IsRefillable>true</IsRefillable>"
                    + "</Medication><Medication><ID>M2</ID><Name>LISINOPRIL</Name></Medication></ArrayOfMedication>")
                    .getBytes(StandardCharsets.UTF_8);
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
    public void theScreenListsEachMedication() throws Exception {
        MedicationsActivity activity = Robolectric.buildActivity(MedicationsActivity.class,
                new Intent(context, MedicationsActivity.class)).setup().get();
        ListView list = null;
        long end = System.currentTimeMillis() + 10000;
        while ((list == null || list.getAdapter() == null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            list = activity.findViewById(R.id.Medications_MedicationHeadersList);
        }

        assertTrue(seen.get("path").endsWith("/medications"));
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("ATORVASTATIN", ((Medication) list.getAdapter().getItem(0)).getName());
    }
}
