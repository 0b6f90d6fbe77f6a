package epic.mychart.android.library.campaigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod;
import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.sun.net.httpserver.HttpServer;

import epic.mychart.android.library.customobjects.MyChartManager;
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

/** Campaigns: the home-screen cards of a patient, a card's details, and what its buttons offer. */
@RunWith(RobolectricTestRunner.class)
public class CampaignsServiceTest {
    private HttpServer server;
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private final Map<String, String> replies = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.put(path.substring(path.lastIndexOf('/') + 1), path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = replies.getOrDefault(path.substring(path.lastIndexOf('/') + 1), "").getBytes(StandardCharsets.UTF_8);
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

    private static void await(AtomicReference<?> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void cardsOfThePatientThenTheDetailOfOne() throws Exception {
        replies.put("GetCampaigns", "<GetCampaignsResponse><Campaigns>"
                + "<CampaignCard><CampaignID>C7</CampaignID><Title>Flu season</Title><Text>Get your shot</Text><WasScheduled>true</WasScheduled>"
                + "<ActionLinkLastClickedDate>2026-10-01T00:00:00Z</ActionLinkLastClickedDate><Buttons>"
                + "<CampaignButton><Label>Schedule</Label><ActionType>2</ActionType><InfoType>0</InfoType><SchedulingReasonForVisit>12</SchedulingReasonForVisit></CampaignButton>"
                + "<CampaignButton><Label>Learn more</Label><ActionType>0</ActionType><InfoType>1</InfoType></CampaignButton>"
                + "</Buttons></CampaignCard></Campaigns></GetCampaignsResponse>");
        replies.put("GetCampaignDetail", "<GetCampaignDetailResponse><CampaignDetail>&lt;b&gt;Shots&lt;/b&gt;</CampaignDetail></GetCampaignDetailResponse>");
        AtomicReference<List<CampaignCard>> cards = new AtomicReference<>();
        CampaignsService.getCampaigns(2, new CampaignsService.CampaignsListener() {
            @Override
            public void onLoadCampaignsCompleted(List<CampaignCard> campaigns) {
                cards.set(campaigns);
            }

            @Override
            public void onLoadCampaignsFailed() {
            }
        });
        await(cards);

        // The patient's index picks the access segment of the URL.
        assertTrue(seen.get("GetCampaigns").startsWith("/MyChart_2017/2/Campaigns/GetCampaigns"));
        CampaignCard card = cards.get().get(0);
        assertEquals("Flu season", card.getTitle());
        assertEquals("Schedule", card.getActionButton().getLabel());
        assertTrue(card.isSchedulingAvailable());
        // Only a hyperlink action counts as a link, whatever the click date.
        assertFalse(card.isHyperlinkAvailable());
        assertEquals("Learn more", card.getInfoButton().getLabel());

        AtomicReference<String> detail = new AtomicReference<>();
        CampaignsService.getCampaignDetail(card.getCampaignId(), new CampaignsService.CampaignDetailCallback() {
            @Override
            public void onSuccess(String text) {
                detail.set(text);
            }

            @Override
            public void onError() {
                detail.set("error");
            }
        });
        await(detail);
        assertTrue(seen.get("GetCampaignDetail").contains("C7"));
        assertEquals("<b>Shots</b>", detail.get());
    }
}
