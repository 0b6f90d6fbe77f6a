package epic.mychart.android.library.healthadvisories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod;
import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.sun.net.httpserver.HttpServer;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Health reminders: the list the server sends and their statuses. */
@RunWith(RobolectricTestRunner.class)
public class HealthAdvisoriesTest {
    private HttpServer server;
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private volatile String reply = "";

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("path", exchange.getRequestURI().getPath());
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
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
    }

    @After
    public void tearDown() {
        server.stop(0);
        Session.clearValues();
    }

    @Test
    public void loadGivesEachReminderWithItsStatus() throws Exception {
        reply = "<GetHealthAdvisoriesResponse><HealthAdvisories>"
                + "<HealthAdvisory><TopicId>T1</TopicId><Name>Flu shot</Name><DueDate>2026-01-15</DueDate>"
                + "<Status>100_OVERDUE</Status><PriorityKey>2</PriorityKey></HealthAdvisory>"
                + "<HealthAdvisory><TopicId>T2</TopicId><Name>Eye exam</Name><Status>700_SATISFIED</Status>"
                + "<PriorityKey>1</PriorityKey></HealthAdvisory>"
                + "<HealthAdvisory><TopicId>T3</TopicId><Name>Colonoscopy</Name><Status>200_DUE</Status>"
                + "<UpdateInformation><IsUpdatePending>true</IsUpdatePending><CanMarkAsComplete>true</CanMarkAsComplete>"
                + "</UpdateInformation></HealthAdvisory>"
                + "</HealthAdvisories></GetHealthAdvisoriesResponse>";
        AtomicReference<List> result = new AtomicReference<>();
        AtomicReference<Object> error = new AtomicReference<>();
        HealthAdvisoryLoader.load(new HealthAdvisoryLoader.LoadCallback() {
            @Override
            public void onLoaded(List advisories) {
                result.set(advisories);
            }

            @Override
            public void onLoadFailed(ServerResponse response) {
                error.set(response == null ? "null" : response);
            }
        });
        await(result, error);

        assertNull(error.get());
        assertTrue(seen.get("path").endsWith("/healthAdvisories"));
        List advisories = result.get();
        assertEquals(3, advisories.size());
        HealthAdvisory flu = (HealthAdvisory) advisories.get(0);
        HealthAdvisory eyes = (HealthAdvisory) advisories.get(1);
        HealthAdvisory colon = (HealthAdvisory) advisories.get(2);
        assertEquals("T1", flu.getTopicId());
        assertEquals("Flu shot", flu.getName());
        assertEquals(HealthAdvisory.Status.Overdue, flu.getStatus());
        assertTrue(flu.needsAttention());
        assertEquals(HealthAdvisory.Status.Completed, eyes.getStatus());
        assertFalse(eyes.needsAttention());
        // A pending update shows as pending, whatever the server's status, and needs nothing more.
        assertEquals(HealthAdvisory.Status.Pending, colon.getStatus());
        assertFalse(colon.needsAttention());
        // Lower priority keys come first.
        HealthAdvisory[] sorted = {flu, eyes};
        Arrays.sort(sorted);
        assertEquals("T2", sorted[0].getTopicId());
    }

    private static void await(AtomicReference<?> result, AtomicReference<?> error) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
