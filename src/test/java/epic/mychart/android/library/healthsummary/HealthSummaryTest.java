package epic.mychart.android.library.healthsummary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod;
import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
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
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The health summary screen: the tabs the account may see and the allergy list it loads. */
@RunWith(RobolectricTestRunner.class)
public class HealthSummaryTest {
    private HttpServer server;
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("path", exchange.getRequestURI().getPath());
            byte[] out = ("<ArrayOfAllergy><Allergy><ID>A1</ID><Name>Penicillin</Name><Status>0</Status></Allergy>"
                    + "<Allergy><ID>A2</ID><Name>Peanuts</Name><Status>1</Status></Allergy>"
                    + "<Allergy><ID>A3</ID><Name>Latex</Name><Status>0</Status></Allergy></ArrayOfAllergy>").getBytes(StandardCharsets.UTF_8);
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
        ArrayList<PatientAccess> patients = new ArrayList<>();
        patients.add(new PatientAccess(new AuthenticateResponse(new Gson().fromJson("{\"AllowedServiceAreas\":[\"ALLERGIES\",\"HEALTHISSUES\"]}",
                com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.class))));
        Session.put("keep_sPatientAccess", patients);
        Session.put("iLocalUserIndex", 0);
    }

    @After
    public void tearDown() {
        server.stop(0);
        Session.clearValues();
    }

    @Test
    public void allergiesTabOpensFirstAndListsTheAllergiesBySection() throws Exception {
        assertTrue(HealthSummaryType.Allergies.isEnabled());
        assertFalse(HealthSummaryType.Immunizations.isEnabled());
        HealthSummaryActivity activity = Robolectric.buildActivity(HealthSummaryActivity.class,
                new Intent(context, HealthSummaryActivity.class)).setup().get();
        RecyclerView list = null;
        long end = System.currentTimeMillis() + 10000;
        while ((list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            list = activity.findViewById(R.id.wp_HealthSummary_List);
        }

        assertTrue(seen.get("path").endsWith("/allergies"));
        // A header over each non-empty section: two on the record, one the patient added, none removed.
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
