package epic.mychart.android.library.trackmyhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Xml;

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
import org.xmlpull.v1.XmlPullParser;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/** Track My Health: readings fetched and saved through the flowsheet web services, and the rules on them. */
@RunWith(RobolectricTestRunner.class)
public class FlowsheetReadingsTest {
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
    public void fetchReadingsSendsTheEpisodeAndParsesEachReading() throws Exception {
        reply = "<GetReadingsResponse><Status>Success</Status><HasMoreData>true</HasMoreData>"
                + "<NextEndInstant>2026-02-01T00:00:00Z</NextEndInstant><Readings>"
                + "<FlowsheetReading><DataType>32006</DataType><ValueType>1</ValueType><NumericValue>98.6</NumericValue>"
                + "<InstantTaken>2026-03-01T08:30:00Z</InstantTaken><ExternalSource>6</ExternalSource>"
                + "<IsAbnormal>TRUE</IsAbnormal></FlowsheetReading>"
                + "<FlowsheetReading><DataType>32105</DataType><ValueType>2</ValueType><StringValue>120/80</StringValue>"
                + "<ExternalSource>x</ExternalSource></FlowsheetReading>"
                + "</Readings></GetReadingsResponse>";
        AtomicReference<GetReadingsResponse> result = new AtomicReference<>();
        AtomicReference<Object> error = new AtomicReference<>();
        FlowsheetTasks.fetchReadings("EP1", new Date(0), new Date(86400000L), new FlowsheetTasks.ReadingsCallback() {
            @Override
            public void onSuccess(GetReadingsResponse response) {
                result.set(response);
            }

            @Override
            public void onError(ServerResponse response) {
                error.set(response == null ? "null" : response);
            }
        });
        await(result, error);

        assertNull(error.get());
        assertTrue(seen.get("path").endsWith("/Flowsheets/GetReadings"));
        assertTrue(seen.get("body").contains("<EpisodeID>EP1</EpisodeID>"));
        GetReadingsResponse response = result.get();
        assertTrue(response.getHasMoreData());
        List<FlowsheetReading> readings = response.getReadings();
        assertEquals(2, readings.size());
        FlowsheetReading temperature = readings.get(0);
        assertEquals(32006, temperature.getConceptId());
        assertEquals(FlowsheetRowValueType.NUMERIC, temperature.getValueType());
        assertEquals(98.6, temperature.getNumericValue(), 1e-9);
        assertEquals(FlowsheetReadingExternalSource.HEALTH_CONNECT, temperature.getExternalSource());
        assertEquals(1772353800000L, temperature.getTakenTime().getTime());
        FlowsheetReading pressure = readings.get(1);
        assertEquals("120/80", pressure.formatValue(true, 0));
        // A source that is not a number keeps the reading's unknown source.
        assertEquals(FlowsheetReadingExternalSource.UNKNOWN, pressure.getExternalSource());
    }

    @Test
    public void readingsThatTheServerDoesNotMarkSuccessfulAreAnError() throws Exception {
        reply = "<GetReadingsResponse><Status>Failed</Status><Readings/></GetReadingsResponse>";
        AtomicReference<GetReadingsResponse> result = new AtomicReference<>();
        AtomicReference<Object> error = new AtomicReference<>();
        FlowsheetTasks.fetchReadings("EP1", new Date(0), new Date(1), new FlowsheetTasks.ReadingsCallback() {
            @Override
            public void onSuccess(GetReadingsResponse response) {
                result.set(response);
            }

            @Override
            public void onError(ServerResponse response) {
                error.set(response == null ? "null" : response);
            }
        });
        await(result, error);
        assertNull(result.get());
        assertEquals("null", error.get());
    }

    @Test
    public void addReadingsTellsPartialSuccessFromSuccessAndFailure() throws Exception {
        for (String[] c : new String[][]{{"partial-success", "partial"}, {"Success", "ok"}, {"Error", "error"}}) {
            reply = "<AddReadingsResponse><Status>" + c[0] + "</Status></AddReadingsResponse>";
            AtomicReference<String> outcome = new AtomicReference<>();
            FlowsheetTasks.addReadings("<AddReadingsRequest/>", new FlowsheetTasks.AddReadingsCallback() {
                @Override
                public void onSuccess() {
                    outcome.set("ok");
                }

                @Override
                public void onPartialSuccess() {
                    outcome.set("partial");
                }

                @Override
                public void onError(ServerResponse response) {
                    outcome.set("error");
                }
            });
            await(outcome, new AtomicReference<>());
            assertEquals(c[1], outcome.get());
            assertTrue(seen.get("path").endsWith("/Flowsheets/AddReadings"));
        }
    }

    @Test
    public void bloodPressureTypeIdsNormalizeToOneRow() {
        // Systolic and diastolic together keep the systolic row and drop the combined one.
        assertEquals(Arrays.asList(32007), sorted(TrackMyHealthUtils.normalizeTypeIds(new int[]{32007, 32008, 32105})));
        // Systolic alone is dropped; the combined row stays.
        assertEquals(Arrays.asList(32105), sorted(TrackMyHealthUtils.normalizeTypeIds(new int[]{32007, 32105})));
        assertEquals(Arrays.asList(32001, 32006), sorted(TrackMyHealthUtils.normalizeTypeIds(new int[]{32006, 32008, 32001, 32006})));
    }

    @Test
    public void warningRangeBoundsAreExclusiveAndOnlyThoseGivenApply() throws Exception {
        FlowsheetRow row = parseRow("<Row><ID>R1</ID><Unit>mg/dL</Unit><WarningMaxValue>140</WarningMaxValue>"
                + "<WarningMinValue>70</WarningMinValue></Row>");
        assertFalse(TrackMyHealthUtils.isValueOutOfRange(140, row));
        assertTrue(TrackMyHealthUtils.isValueOutOfRange(140.5, row));
        assertFalse(TrackMyHealthUtils.isValueOutOfRange(70, row));
        assertTrue(TrackMyHealthUtils.isValueOutOfRange(69.9, row));

        FlowsheetRow maxOnly = parseRow("<Row><WarningMaxValue>100</WarningMaxValue></Row>");
        assertFalse(TrackMyHealthUtils.isValueOutOfRange(0, maxOnly));
        assertTrue(TrackMyHealthUtils.isValueOutOfRange(101, maxOnly));
    }

    private static FlowsheetRow parseRow(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        parser.next();
        FlowsheetRow row = new FlowsheetRow();
        row.parseXml(parser, "Row");
        return row;
    }

    private static List<Integer> sorted(int[] ids) {
        Integer[] boxed = Arrays.stream(ids).sorted().boxed().toArray(Integer[]::new);
        return Arrays.asList(boxed);
    }

    private static void await(AtomicReference<?> result, AtomicReference<?> error) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
