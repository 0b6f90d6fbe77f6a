package epic.mychart.android.library.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.AppPreferences;

/** Loading the open slots of one day from the organization's server (a local HTTP server stands for it). */
@RunWith(RobolectricTestRunner.class)
public class SlotsLoaderTest {
    private HttpServer server;
    private volatile String path;
    private volatile String request;
    private volatile String reply;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        AppPreferences.init(RuntimeEnvironment.getApplication());
        MyChartManager.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/MyChart/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        MyChartManager.setServerUrl(null);
    }

    private static SlotDate load(SlotDate day) throws Exception {
        HashMap<String, ArrayList<String>> providers = new HashMap<>();
        providers.put("E1001", new ArrayList<>(Arrays.asList("10501", "10502")));
        AtomicReference<Object> loaded = new AtomicReference<>();
        new SlotsLoader(3, day, false, providers).load(null, loaded::set);
        for (int i = 0; i < 1000 && loaded.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (SlotDate) loaded.get();
    }

    @Test
    public void aDaysOpenSlotsAreAskedForTheChosenProvidersAndShown() throws Exception {
        reply = "<SlotsResponse><Slots><Slot><Date>2026-12-15</Date><Time>09:30:00</Time><Length>20</Length><Appointments/></Slot>"
                + "<Slot><Date>2026-12-15</Date><Time>10:00:00</Time><Length>20</Length><Appointments/></Slot></Slots></SlotsResponse>";
        SlotDate day = new SlotDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2026-12-15"));

        SlotDate loaded = load(day);

        assertSame(day, loaded);
        assertEquals(SlotDate.SlotStatus.Available, loaded.getStatus());
        assertEquals(2, loaded.getAppointments().size());
        assertTrue(path, path.endsWith("/scheduling/slots"));
        assertTrue(request, request.contains("<StartDate>2026-12-15</StartDate>") && request.contains("<EndDate>2026-12-15</EndDate>"));
        assertTrue(request, request.contains("<ProviderID>E1001</ProviderID>") && request.contains("<ID>10502</ID>"));
        assertTrue(request, request.contains("<ReasonForVisitIndex>3</ReasonForVisitIndex>"));
    }

    @Test
    public void aDayWithoutOpenSlotsIsUnavailable() throws Exception {
        reply = "<SlotsResponse><Slots></Slots></SlotsResponse>";

        SlotDate loaded = load(new SlotDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2026-12-16")));

        assertEquals(SlotDate.SlotStatus.Unavailable, loaded.getStatus());
        assertTrue(loaded.getAppointments().isEmpty());
    }
}
