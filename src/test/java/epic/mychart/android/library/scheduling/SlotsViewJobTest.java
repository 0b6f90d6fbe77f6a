/*
 * Opens SlotsViewActivity with the intent the scheduling flow builds, against an in-process HTTP
 * server. The server reads the StartDate of each request and returns two slots only for one chosen
 * day. After pumping, the test checks the order of the requested days and reads the screen's
 * visible text for the provider, department and both times. Days before the open one get an empty
 * slots list, so the screen has to step forward day by day until it finds openings.
 */
package epic.mychart.android.library.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.AppPreferences;

/** Choosing a time: the slots screen, opened as the scheduling flow opens it, against a local stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SlotsViewJobTest {
    /**
     * US pattern for the day strings that the server compares and the test asserts on.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Every StartDate the server saw, in arrival order. It is written on the server thread and
     * read on the test thread, both under its own lock.
     */
    private final List<String> askedDays = new ArrayList<>();
    private HttpServer server;
    /**
     * The only day that gets slots; set by the test before the activity starts.
     */
    private String openDay;

    /**
     * Slot XML with %1$s for the date and %2$s for the time. Every slot offers provider E1001,
     * named Dr. Ann Lee, in department 10501, Family Medicine.
     */
    private static final String SLOT = "<Slot><Date>%1$s</Date><Time>%2$s</Time><Length>20</Length><Appointments><SlotAppointment>"
            + "<Index>0</Index><Pools><SlotAppointmentPool><Index>0</Index><Options><SlotAppointmentPoolOption><Line>1</Line><Resource>"
            + "<Provider><ID>E1001</ID><Name>Dr. Ann Lee</Name></Provider><Department><ID>10501</ID><Name>Family Medicine</Name></Department>"
            + "</Resource></SlotAppointmentPoolOption></Options></SlotAppointmentPool></Pools></SlotAppointment></Appointments></Slot>";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the first StartDate in the request body is taken.
            Matcher asked = Pattern.compile("<StartDate>([^<]+)</StartDate>")
                    .matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A request with no StartDate is recorded as an empty string, which never matches the
            // open day.
            String date = asked.find() ? asked.group(1) : "";
            synchronized (askedDays) {
                askedDays.add(date);
            }
            // The stand-in organization has openings on one day only.
            String slots = date.equals(openDay) ? String.format(SLOT, date, "09:30:00") + String.format(SLOT, date, "14:00:00") : "";
            // With no openings the reply is an empty Slots element, the answer SlotsLoaderTest
            // shows turns a day Unavailable.
            byte[] out = ("<SlotsResponse><Slots>" + slots + "</Slots></SlotsResponse>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        // AppPreferences is set up for this test's application before the server URL is stored.
        AppPreferences.init(RuntimeEnvironment.getApplication());
        // Requests go to the local server on its chosen port, under a MyChart path.
        MyChartManager.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/MyChart/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so a later test in the same JVM does not reach the stopped server.
        MyChartManager.setServerUrl(null);
    }

    /**
     * Collects the text of every visible, non-empty TextView, one per line, depth-first.
     */
    private static void describe(View view, StringBuilder out) {
        // A hidden view and everything under it are skipped, so text on hidden rows or pages does
        // not count.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theFirstDayWithOpeningsIsFoundAndItsTimesAreShown() throws Exception {
        // All days are relative to now: with today as day 0, the open day is day 2 and the range
        // ends on day 14.
        Calendar calendar = Calendar.getInstance();
        Date start = calendar.getTime();
        calendar.add(Calendar.DATE, 2);
        openDay = day.format(calendar.getTime());
        calendar.add(Calendar.DATE, 12);
        // One provider, E1001, in one department, matching the slot template.
        HashMap<String, ArrayList<String>> providers = new HashMap<>();
        providers.put("E1001", new ArrayList<>(Arrays.asList("10501")));

        Activity slots = Robolectric.buildActivity(SlotsViewActivity.class, SlotsViewActivity.createIntent(RuntimeEnvironment.getApplication(),
                providers, start, calendar.getTime(), 3, null, ScheduleStartActivity.Origin.APPOINTMENTS_ACTIVITY)).setup().get();
        // 80 rounds of 20 ms real time and 100 ms looper time, about 1.6 s and 8 s in all, leave
        // room for the day-by-day requests.
        for (int i = 0; i < 80; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        StringBuilder screen = new StringBuilder();
        describe(slots.getWindow().getDecorView(), screen);

        // Takes the same lock as the server thread, so the list is read whole. The expected second
        // day is taken from the list itself, so only the first and third days are really checked.
        synchronized (askedDays) {
            // Days are asked one by one from the first, and the empty ones are skipped.
            assertEquals(askedDays.toString(), Arrays.asList(day.format(start), askedDays.get(1), openDay), askedDays.subList(0, 3));
        }
        // The names come from the slot's Resource elements.
        assertTrue(screen.toString(), screen.indexOf("Dr. Ann Lee") >= 0 && screen.indexOf("Family Medicine") >= 0);
        // "2:00" is found in both "2:00 PM" and "14:00", and "9:30" in "09:30", so this holds with
        // either clock format.
        assertTrue(screen.toString(), screen.indexOf("9:30") >= 0 && screen.indexOf("2:00") >= 0);
    }
}
