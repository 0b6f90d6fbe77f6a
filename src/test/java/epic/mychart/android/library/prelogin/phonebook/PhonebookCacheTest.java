/*
 * Serves phonebook answers from an in-process HTTP server on a free loopback port and points the
 * custom server setting at it. load calls PhonebookCache.loadPhonebook and records each callback
 * as a list paired with a cached flag. The tests check that a second load first returns the kept
 * list and then asks the server only with its DateUpdated. They also check that a ClearCache
 * answer replaces the kept list and that an answer without the JSON wrapper fails.
 */
package epic.mychart.android.library.prelogin.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The organization list: loaded from the custom server setting, kept, and asked for again only as changes. */
@RunWith(RobolectricTestRunner.class)
public class PhonebookCacheTest {

    /**
     * Phonebook XML for two organizations; it is embedded in a JSON string in the replies, so it
     * must contain no double quotes.
     */
    private static final String TWO_ORGS = "<ArrayOfWebserver>"
            + "<Webserver><OrgID>NWH</OrgID><name>Northwind Health</name><url>https://nwh.test/mychart/</url>"
            + "<loginIDlabel>Member ID</loginIDlabel><WebsiteName>nwh</WebsiteName>"
            + "<ArrayOfOptions><key>SUPPORTPHONENUMBER</key><value>555-0100</value></ArrayOfOptions></Webserver>"
            + "<Webserver><OrgID>LKV</OrgID><name>Lakeview Clinic</name><url>https://lkv.test/mychart/</url></Webserver>"
            + "</ArrayOfWebserver>";

    private Context context;
    private HttpServer server;
    /**
     * Body of the next answer, set on the test thread and read on the server's handler thread,
     * hence volatile.
     */
    private volatile String reply;
    /**
     * Raw query of the last request, null when it had none.
     */
    private volatile String query;
    /**
     * One entry per callback in arrival order: the list (null on failure) and whether it came from
     * the cache.
     */
    private final List<Object[]> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which is read back from getAddress when the URL
        // is built below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same 200 answer carrying the current reply.
        server.createContext("/", exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        // Comes before clear and before the settings, so both act on this test's application.
        restartLibrary();
        // Removes any list kept by an earlier test, so the first load goes to the server.
        PhonebookCache.clear(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(R.string.wp_key_preferences_custom_server),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/phonebook.xml").commit();
        MyChartManager.getMyChartManager().setCustomServerEnabled(context, true);
    }

    /**
     * Each test has a new Application, while MyChartManager and AppPreferences keep the first one of
     * this JVM (their initialize runs once per process): start them again for this one.
     */
    public static void restartLibrary() throws Exception {
        // Clearing the singleton field makes initialize build a fresh manager.
        Field manager = MyChartManager.class.getDeclaredField("sMyChartManager");
        manager.setAccessible(true);
        manager.set(null, null);
        // Resetting the flag lets AppPreferences initialize again, for the new application.
        Field prefs = AppPreferences.class.getDeclaredField("initialized");
        prefs.setAccessible(true);
        prefs.set(null, false);
        // Runs only after both resets, so it binds to the current test's application.
        MyChartManager.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        PhonebookCache.clear(context);
        server.stop(0);
    }

    /**
     * Starts one load and pumps the main looper until it settles, for at most 200 rounds of 25 ms,
     * about 5 s.
     */
    private void load() throws InterruptedException {
        // Only events added after this count as answers to this load.
        int before = events.size();
        PhonebookCache.loadPhonebook(context, new PhonebookCache.PhonebookCallback() {
            @Override
            public void onPhonebookLoaded(ServerList<WebServer> phonebook, boolean isCached) {
                events.add(new Object[]{phonebook, isCached});
            }

            @Override
            public void onPhonebookFailed(ServerResponse error) {
                events.add(new Object[]{null, false});
            }
        });
        // Keeps waiting while no new event has arrived or the last one is a cached list, since a
        // cached list is followed by the server's answer. A failure carries a false flag, so it
        // ends the wait too. If nothing follows a cached list, the loop stops at its limit with
        // only that event added.
        for (int i = 0; i < 200 && (events.size() == before || (boolean) events.get(events.size() - 1)[1]); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /**
     * Callback entries are stored as Object[], so the list is cast back here.
     */
    @SuppressWarnings("unchecked")
    private ServerList<WebServer> phonebook(int event) {
        return (ServerList<WebServer>) events.get(event)[0];
    }

    @Test
    public void loadsTheOrganizationsThenAsksOnlyForChanges() throws Exception {
        // CacheValid false, with a DateUpdated and the XML list: a full answer that the cache
        // keeps together with its date.
        reply = "{\"CacheValid\":false,\"DateUpdated\":\"2026-03-01\",\"ArrayOfWebserver\":\"" + TWO_ORGS + "\"}";
        load();

        // With nothing kept, the first request carries no query.
        assertNull(query);
        assertEquals(1, events.size());
        // A single fresh event, not marked cached.
        assertFalse((boolean) events.get(0)[1]);
        List<WebServer> orgs = phonebook(0).getServers();
        assertEquals(2, orgs.size());
        WebServer nwh = orgs.get(0);
        assertEquals("NWH", nwh.getOrgId());
        assertEquals("Northwind Health", nwh.getOrganizationName());
        assertEquals("Member ID", nwh.getUsernameHint(context));
        assertEquals("nwh", nwh.getWebsiteName());
        assertEquals("555-0100", nwh.getSupportPhone());
        assertEquals("LKV", orgs.get(1).getOrgId());

        // Next time the kept list comes first, and the server is asked only whether it changed.
        reply = "{\"CacheValid\":true}";
        load();

        // The second request sends back, as DateUpdated, the value from the first answer.
        assertEquals("DateUpdated=2026-03-01", query);
        // This load adds two events: the kept list, marked cached, then the result of the
        // CacheValid answer.
        assertEquals(3, events.size());
        assertTrue((boolean) events.get(1)[1]);
        assertEquals(2, phonebook(1).getServers().size());
        // The CacheValid answer carries no list, yet the second event still holds both
        // organizations from the cache.
        assertEquals(2, phonebook(2).getServers().size());

        // Without the server the kept list stays, and no failure follows it.
        server.stop(0);
        // With the server stopped, the cached event arrives and the wait runs to its limit. No
        // failure event is added, so the count goes from 3 to 4.
        load();
        assertEquals(4, events.size());
        assertTrue((boolean) events.get(3)[1]);
    }

    @Test
    public void aChangedListReplacesTheKeptOneAndAnEmptyAnswerFails() throws Exception {
        // An answer without a CacheValid key; the list it carries becomes the kept one, with
        // DateUpdated 1.
        reply = "{\"DateUpdated\":\"1\",\"ArrayOfWebserver\":\"" + TWO_ORGS + "\"}";
        load();
        // ClearCache true with a one-organization list: the next load yields the old list from the
        // cache (event 1), then this one (event 2).
        reply = "{\"ClearCache\":true,\"DateUpdated\":\"2\",\"ArrayOfWebserver\":\"<ArrayOfWebserver>"
                + "<Webserver><OrgID>LKV</OrgID><name>Lakeview Clinic</name></Webserver></ArrayOfWebserver>\"}";
        load();

        List<WebServer> orgs = phonebook(2).getServers();
        assertEquals(1, orgs.size());
        assertEquals("LKV", orgs.get(0).getOrgId());
        // The kept list itself now holds only the new organization.
        assertEquals(1, PhonebookCache.getCachedServerInfo().getServers().size());

        PhonebookCache.clear(context);
        // A bare XML list with no JSON wrapper and no organizations.
        reply = "<ArrayOfWebserver></ArrayOfWebserver>";
        load();
        // The load ends in onPhonebookFailed, recorded as a null list.
        assertNull(events.get(events.size() - 1)[0]);
    }
}
