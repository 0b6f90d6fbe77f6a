package epic.mychart.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.MenuActionHandler;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.FeedAdapter;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.FailedLink;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountsFeedItem;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The home screen's jobs, each through the start program: the home page's tiles, its list of all
 * menu entries and its menu search (Northwind Health), its feed, and the springboard home of an
 * organization without the home page (Lakeview Clinics).
 */
@RunWith(StartProgram.Runner.class)
public class HomeJobsTest {

    private StartProgram app;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private JsonObject northwind() {
        return app.server().data().getAsJsonArray("organizations").get(0).getAsJsonObject();
    }

    /** Northwind's patient or account with this key. */
    private JsonObject entry(String list, String key, String value) {
        for (JsonElement e : northwind().getAsJsonArray(list)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(value);
    }

    @Test
    public void aTileAndAnEntryOfTheListOpenTheirFeatures() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        app.awaitText("Medications");

        app.click("Test Results");
        assertEquals("ComponentActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screen(), app.screen().startsWith("Test results\n"));
        app.back();
        app.click(string(R.string.wp_homepage_accessibility_view_all_menu_options));
        // Every group and entry of the organization's menu, in its order, as the list scrolls on.
        for (JsonElement group : northwind().getAsJsonArray("menus")) {
            app.scrollTo("\n" + group.getAsJsonObject().get("name").getAsString() + "\n");
            for (JsonElement item : group.getAsJsonObject().getAsJsonArray("items")) {
                app.scrollTo("\n" + item.getAsJsonObject().get("name").getAsString() + "\n");
            }
        }
        String toDo = app.click("To Do");

        assertTrue(toDo, toDo.startsWith("To Do\n"));
        // Back home, the list is still open over the page; the header's menu (as a screen reader
        // reaches it through the list's blur) logs out.
        app.back();
        app.click(string(R.string.wp_homepage_accessibility_viewing_chart_single, "Alex Smith (Northwind Health)"));
        app.menu(string(R.string.wp_home_header_logout));
        app.awaitText(string(R.string.wp_login_log_in));
    }

    @Test
    public void theMenuSearchFindsByNameAndBySynonym() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        app.awaitText("Medications");
        app.click(string(R.string.wp_homepage_accessibility_view_all_menu_options));
        String search = string(R.string.wp_home_menu_search_the_menu);

        app.type(search, "schedule");
        String byName = app.settle();
        app.type(search, "xylophone");
        String none = app.settle();
        app.type(search, "prescr");
        String bySynonym = app.settle();
        app.click("Medications");

        assertTrue(byName, byName.contains(RuntimeEnvironment.getApplication().getResources()
                .getQuantityString(R.plurals.wp_home_menu_search_results_found, 1, 1) + "\nSchedule an Appointment\n"));
        assertTrue(none, none.contains(string(R.string.wp_home_menu_search_no_results_found)));
        assertFalse(none, none.contains("Medications"));
        // The entry, with the synonym that matched beneath it.
        assertTrue(bySynonym, bySynonym.contains("\nMedications\nPrescriptions\n"));
        assertEquals("MedicationsActivity", app.activity().getClass().getSimpleName());
        // The menu's audit (2021 HOME_PAGE_MENU_AUDIT), sent when an entry is chosen: what was typed and chosen.
        app.await(s -> entry("accounts", "username", "asmith").has("menuAudits"));
        JsonArray audits = entry("accounts", "username", "asmith").getAsJsonArray("menuAudits");
        JsonObject chosen = audits.get(audits.size() - 1).getAsJsonObject();
        assertEquals("prescr", chosen.get("QueryTerm").getAsString());
        assertEquals("medications", chosen.getAsJsonObject("SelectedMenu").get("SearchMenuId").getAsString());
    }

    @Test
    public void dismissingAFeedItemTakesItOutOfThePatientsFeed() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");
        app.awaitText("Flu shots are here");

        String screen = app.click("Dismiss");

        assertFalse(screen, screen.contains("Flu shots are here"));
        app.await(s -> app.server().requests().toString().contains("/homepage/0/dismissannouncement"));
        JsonObject alex = entry("patients", "id", "Z1003");
        assertEquals(0, alex.getAsJsonArray("feed").size());
        // The tap on the feed's button is audited with the item's topic and the button's id.
        JsonObject audit = entry("accounts", "username", "asmith").getAsJsonArray("feedAudits").get(0).getAsJsonObject();
        assertEquals("ANN-FLU", audit.get("Identifier").getAsString());
        assertEquals("1", audit.get("UriId").getAsString());
    }

    @Test
    public void lakeviewLogsInToTheSpringboard() throws Exception {
        app = StartProgram.start();
        app.pickOrganization("Lakeview", "Lakeview Clinics");
        app.logIn("Member ID", "aruiz", "Passphrase", "Lake-view-7");
        app.completeLogin();
        String screen = app.awaitText("[button Test Results]");

        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        // The patient bar, then the tiles: the organization's own, then the app's the patient may use
        // (campaign cards and alert badges, other areas' data, may stand between).
        int bar = screen.indexOf("Ana Ruiz (Lakeview Clinics)\n");
        int tiles = screen.indexOf("Activities\n[button Clinic News]\n[button Test Results]\n", bar);
        assertTrue(screen, bar >= 0 && tiles > bar && screen.indexOf("[button Messages]\n", tiles) > tiles);
        // Each feature once (web scheduling is only the fallback of native scheduling).
        List<String> names = new ArrayList<>();
        for (String line : screen.substring(tiles).split("\n")) {
            if (line.matches("\\[button \\D.*]")) {
                names.add(line);
            }
        }
        assertEquals(screen, new HashSet<>(names).size(), names.size());
        assertFalse(screen, screen.contains("-- toast"));
    }

    @Test
    public void aLinkedAccountOpensForTheAccountTappedNotThePageBoundAhead() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("jdoe", "Spring2026!");
        app.click("Sam Doe (Northwind Health)");
        app.awaitText(string(R.string.wp_homepage_accessibility_viewing_chart, "Sam Doe (Northwind Health)"));
        // An organization that lets its patients manage their linked accounts (2018 feature 0x8,
        // which Northwind's data leaves off): a failed link whose sign-up can't be launched here
        // offers the linked-accounts page.
        Session.put("keep_features2018", Long.decode(northwind().getAsJsonObject("features").get("Available2018Features").getAsString())
                | AuthenticateResponse.Available2018Features.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS.getValue());
        // The linked accounts pager at the end of the feed (the feed builds it only in a branded
        // app): Harbor Health is linked for Sam, Lakeside Clinic, the page after it, for Jane.
        RecyclerView list = (RecyclerView) find(app.activity().getWindow().getDecorView(),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof FeedAdapter);
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        // The home page's link handling is taken by one that notes whom each link opens for.
        List<String> opened = new ArrayList<>();
        adapter.setHomepageHelper(new MenuActionHandler() {
            @Override
            public void handleMenuAction(Context context, IPEPerson person, MenuItem2 menuItem) {
            }

            @Override
            public void onLinkSelected(Context context, IPEPerson person, String uri, String title) {
                opened.add(person.getIdentifier() + " " + uri);
            }
        });
        List<LinkedAccountItem> orgs = new ArrayList<>();
        orgs.add(new LinkedAccountItem(app.activity(), failedLink("HARBOR", "Harbor Health"), "Z1002"));
        orgs.add(new LinkedAccountItem(app.activity(), failedLink("LAKESIDE", "Lakeside Clinic"), "Z1001"));
        java.lang.reflect.Field items = FeedAdapter.class.getDeclaredField("items");
        items.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<Object> feed = (List<Object>) items.get(adapter);
        feed.add(feed.size() - 1, new LinkedAccountsFeedItem(new ArrayList<>(orgs)));
        adapter.notifyDataSetChanged();
        app.scrollTo("Harbor Health");

        // The first page's button: Harbor Health's.
        app.click(string(R.string.wp_switch_accounts_go_to_sign_up));

        assertEquals(List.of("Z1002 epichttp://communitylinked"), opened);
    }

    private static FailedLink failedLink(String location, String name) {
        return new Gson().fromJson("{\"Organization\": {\"CELocationId\": \"" + location + "\", \"FallbackCELocationId\": \"\", \"OrganizationID\": \""
                + location + "\", \"OrganizationName\": \"" + name + "\"}, \"IsSignupAllowed\": true, \"UserMyChartStatus\": 0}", FailedLink.class);
    }

    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
