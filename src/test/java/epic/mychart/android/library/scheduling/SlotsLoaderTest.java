/*
 * Runs SlotsLoader for one day against LoggedInServerRule's local server, which answers with
 * canned slots XML and records the request path and body. The loaded SlotDate is checked for
 * status and appointments. The request is checked for its date range, providers, departments and
 * reason index.
 */
package epic.mychart.android.library.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import epic.mychart.android.library.LoggedInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

/** Loading the open slots of one day from the organization's server (a local HTTP server stands for it). */
@RunWith(RobolectricTestRunner.class)
public class SlotsLoaderTest {
    /**
     * JUnit runs the rule around every test; the tests use it to set the answer and read back the
     * request.
     */
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();

    /**
     * Loads slots for the given day with one provider, E1001, in two departments, and waits until
     * the callback has delivered a result.
     */
    private static SlotDate load(SlotDate day) throws Exception {
        HashMap<String, ArrayList<String>> providers = new HashMap<>();
        providers.put("E1001", new ArrayList<>(Arrays.asList("10501", "10502")));
        // The callback may run on another thread; AtomicReference makes its result visible to the
        // test thread.
        AtomicReference<Object> loaded = new AtomicReference<>();
        // The first constructor argument, 3, is sent as ReasonForVisitIndex, as the request check
        // shows.
        new SlotsLoader(3, day, false, providers).load(null, loaded::set);
        // Pumps until the callback has set a value.
        LoggedInServerRule.idleUntil(() -> loaded.get() != null);
        return (SlotDate) loaded.get();
    }

    @Test
    public void aDaysOpenSlotsAreAskedForTheChosenProvidersAndShown() throws Exception {
        server.reply("<SlotsResponse><Slots><Slot><Date>2026-12-15</Date><Time>09:30:00</Time><Length>20</Length><Appointments/></Slot>"
                + "<Slot><Date>2026-12-15</Date><Time>10:00:00</Time><Length>20</Length><Appointments/></Slot></Slots></SlotsResponse>");
        // Parsed with a US locale, so the day is exact whatever the default locale.
        SlotDate day = new SlotDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2026-12-15"));

        SlotDate loaded = load(day);

        // The loader fills in the SlotDate it was given rather than returning a new one.
        assertSame(day, loaded);
        // Two slots in the answer give two appointments on the day and status Available.
        assertEquals(SlotDate.SlotStatus.Available, loaded.getStatus());
        assertEquals(2, loaded.getAppointments().size());
        String path = server.path();
        String request = server.body();
        assertTrue(path, path.endsWith("/scheduling/slots"));
        // A one-day load asks for a range whose start and end are the same day.
        assertTrue(request, request.contains("<StartDate>2026-12-15</StartDate>") && request.contains("<EndDate>2026-12-15</EndDate>"));
        // IDs from the provider map appear in the request; only one of the two departments is
        // checked.
        assertTrue(request, request.contains("<ProviderID>E1001</ProviderID>") && request.contains("<ID>10502</ID>"));
        assertTrue(request, request.contains("<ReasonForVisitIndex>3</ReasonForVisitIndex>"));
    }

    @Test
    public void aDayWithoutOpenSlotsIsUnavailable() throws Exception {
        // An answer whose Slots element is empty.
        server.reply("<SlotsResponse><Slots></Slots></SlotsResponse>");

        SlotDate loaded = load(new SlotDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2026-12-16")));

        assertEquals(SlotDate.SlotStatus.Unavailable, loaded.getStatus());
        assertTrue(loaded.getAppointments().isEmpty());
    }
}
