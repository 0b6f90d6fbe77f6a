package epic.mychart.android.library.insurance;

import static org.junit.Assert.assertEquals;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Insurance: the patient's coverages and a coverage's ID card from the insurance services. */
@RunWith(RobolectricTestRunner.class)
public class CoverageServiceTest {
    private HttpServer server;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.put("path", path);
            String reply = replies.getOrDefault(path.substring(path.lastIndexOf("/insurance/")), "");
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply.isEmpty() ? 404 : 200, out.length == 0 ? -1 : out.length);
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
    public void coveragesThenTheIdCardOfOne() throws Exception {
        replies.put("/insurance/getcoverages", "<CoveragesResponse><Coverages>"
                + "<Coverage><CoverageID>C1</CoverageID><DisplayName>Blue Plan</DisplayName><MemberID>M-9</MemberID></Coverage>"
                + "<Coverage><CoverageID>C2</CoverageID><DisplayName>Dental</DisplayName></Coverage>"
                + "</Coverages></CoveragesResponse>");
        replies.put("/insurance/getidcard/C1", "<IDCardResponse><HTMLString>&lt;p&gt;card&lt;/p&gt;</HTMLString></IDCardResponse>");
        AtomicReference<CoveragesResponse> coverages = new AtomicReference<>();
        AtomicReference<ServerResponse> error = new AtomicReference<>();
        CoverageService.fetchCoverages(new CoverageService.CoverageCallback() {
            @Override
            public void onCoveragesLoaded(CoveragesResponse result) {
                coverages.set(result);
            }

            @Override
            public void onError(ServerResponse e) {
                error.set(e);
            }
        });
        await(coverages, error);
        assertNull(error.get());
        List items = coverages.get().getCoverages();
        assertEquals(2, items.size());
        CoverageItem first = (CoverageItem) items.get(0);
        assertEquals("Blue Plan", first.getDisplayName());
        assertEquals("M-9", first.getMemberId());

        AtomicReference<IdCardResponse> card = new AtomicReference<>();
        CoverageService.fetchIdCard(first.getCoverageId(), new CoverageService.IdCardCallback() {
            @Override
            public void onIdCardLoaded(IdCardResponse result) {
                card.set(result);
            }

            @Override
            public void onError(ServerResponse e) {
                error.set(e);
            }
        });
        await(card, error);
        assertNull(error.get());
        assertTrue(seen.get("path").endsWith("/insurance/getidcard/C1"));
        assertEquals("<p>card</p>", card.get().getHtmlContent());
    }

    @Test
    public void aFailedCoverageRequestReachesTheErrorCallback() throws Exception {
        AtomicReference<CoveragesResponse> coverages = new AtomicReference<>();
        AtomicReference<ServerResponse> error = new AtomicReference<>();
        CoverageService.fetchCoverages(new CoverageService.CoverageCallback() {
            @Override
            public void onCoveragesLoaded(CoveragesResponse result) {
                coverages.set(result);
            }

            @Override
            public void onError(ServerResponse e) {
                error.set(e);
            }
        });
        await(coverages, error);
        assertNull(coverages.get());
        assertEquals(404, error.get().getStatusCode());
    }

    private static void await(AtomicReference<?> result, AtomicReference<?> error) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
