/*
 * Exercises AppointmentListViewModel and the list screen against a JDK HttpServer on a loopback
 * port that the app's server URL points at. The handler answers the future-appointments path with
 * the reply and status fields, and past-appointment paths with pastReply, recording each past
 * path's last segment as the page token. Every other path gets a small OK body. setUp seeds
 * Session with a user, a ticket, the wait-list feature and a patient access built from JSON. Each
 * test sets the reply fields, triggers a reload, then polls the main looper until a section's
 * items settle before asserting on view-model classes and order.
 */
package epic.mychart.android.library.appointments.ViewModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod;
import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Views.LinkedOfferView;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.Session;

/** The appointment list screen's sections, filled from the organization's future-appointments answer. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentListSectionsTest {
    private HttpServer server;
    /**
     * volatile because the server's handler thread reads these fields while the test thread writes
     * them.
     */
    private volatile int status = 200;
    private volatile String reply = "";
    private volatile String pastReply = "";
    /**
     * Written on the server thread and read by the test thread, hence a copy-on-write list.
     */
    private final List<String> pastPages = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back below for the server URL; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            boolean list = path.endsWith("/Visits/FutureAppointments");
            if (path.contains("/appointments/past/")) {
                // For a path ending in /appointments/past/p2, this records "p2".
                pastPages.add(path.substring(path.lastIndexOf('/') + 1));
            }
            // Only the future-list path uses the status field; past pages and everything else
            // always answer 200.
            byte[] out = (list ? reply : path.contains("/appointments/past/") ? pastReply : "<Ok/>").getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, so non-ASCII text would
            // still be framed correctly.
            exchange.sendResponseHeaders(list ? status : 200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        AppPreferences.init(RuntimeEnvironment.getApplication());
        MyChartManager.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/MyChart");
        // Cleared before seeding, so values left by an earlier test cannot mix with these.
        Session.clearValues();
        Session.put("keep_sPatientUsername", "amy");
        Session.put("keep_sTicket", new SessionTicket("ticket-1", TicketEncryptionMethod.NO_ENCRYPTION));
        Session.put("keep_features2014", (long) AuthenticateResponse.Available2014Features.AutoWaitList.getValue());
        String json = "{\"AccountID\":\"7\",\"AllowedServiceAreas\":[\"APPTREVIEW\",\"AUTOWAITLIST\",\"APPTDETAILS\"],"
                + "\"FeatureInformation\":{\"EnabledFeatures\":[\"APPTREVIEW\",\"AUTOWAITLIST\"]}}";
        ArrayList<PatientAccess> accesses = new ArrayList<>();
        accesses.add(new PatientAccess(new Gson().fromJson(json,
                com.brivitra.patientengagement.authentication.login.models.PatientAccess.class), 0));
        Session.put("keep_sPatientAccess", accesses);
        // Selects the only access in the list just stored.
        Session.put("iLocalUserIndex", 0);
    }

    @After
    public void tearDown() {
        server.stop(0);
        Session.clearValues();
    }

    /**
     * Unlike AppointmentListJobTest this formats in the default time zone, but XXX writes the
     * offset, so the instant is the same.
     */
    private static String iso(int days) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US)
                .format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days)));
    }

    private static String visit(String csn, int days, String more) {
        return "<Appointment><Csn>" + csn + "</Csn><DateTime>" + iso(days) + "</DateTime>" + more + "</Appointment>";
    }

    private static final String OFFICE = "<VisitType><Name>Office Visit</Name></VisitType>";

    /**
     * With linked set, the entry holds the scheduled visit with CSN 2, 30 days out. Its one offer
     * expires in a day and offers a slot 4 days out, with the offered CSN built as 9 plus the
     * entry's CSN: entry 10 offers 910, with offer id o10.
     */
    private static String entry(String csn, int offerStatus, boolean linked) {
        return "<WaitListEntry><Csn>" + csn + "</Csn>"
                + (linked ? "<LinkedAppointment><Csn>2</Csn>" + OFFICE + "<DateTime>" + iso(30) + "</DateTime></LinkedAppointment>" : "")
                + "<Offers><Offer><ID>o" + csn + "</ID><Status>" + offerStatus + "</Status>"
                + "<ExpirationInstantUtc>" + iso(1) + "</ExpirationInstantUtc>"
                + "<OfferedAppointment><Csn>9" + csn + "</Csn>" + OFFICE + "<DateTime>" + iso(4) + "</DateTime></OfferedAppointment>"
                + "</Offer></Offers></WaitListEntry>";
    }

    /**
     * Sections are stored by the type's index, so the cast depends on that slot holding a
     * list-style view model.
     */
    private static AppointmentListViewModelBase section(AppointmentListViewModel list, AppointmentListSectionType type) {
        return (AppointmentListViewModelBase) list.viewModels.get(type.index());
    }

    /** A CoreButton hands its click listener to the button inside it. */
    private static void tap(View button) {
        ((ViewGroup) button).getChildAt(0).performClick();
    }

    @Test
    public void visitsAndWaitListOffersGoToTheirSections() throws Exception {
        reply = "<GetFutureAppointmentsResponse><Appointments>"
                + visit("1", 2, "")
                + visit("2", 30, "")
                + visit("3", 30, "<IsInProgress>true</IsInProgress>")
                + "</Appointments><WaitListEntries>"
                + entry("10", 0, true)      // active offer for a scheduled visit: accept or keep
                + entry("11", 0, false)     // active offer with nothing to keep: standalone
                + entry("12", 3, false)     // expired offer: status line only
                + entry("13", 1, false)     // accepted but not booked: not shown
                + "<WaitListEntry><Csn>14</Csn></WaitListEntry>"
                + "</WaitListEntries></GetFutureAppointmentsResponse>";
        AppointmentListViewModel list = new AppointmentListViewModel();
        // loadSection stores the same reply again and reloads, then waits on the future section.
        List<?> future = loadSection(list, reply, AppointmentListSectionType.FUTURE);

        // Within the week: upcoming card; later: future row; in progress wins over any date.
        List<?> upcoming = section(list, AppointmentListSectionType.UPCOMING).itemsObservable.getItems();
        List<?> inProgress = section(list, AppointmentListSectionType.INPROGRESS).itemsObservable.getItems();
        // Visit 1, two days out, is upcoming, and visit 2, thirty days out, is future. Visit 3 is
        // also thirty days out but in progress, so it lands in the in-progress section instead.
        assertEquals(1, upcoming.size());
        assertEquals(AppointmentDetailsViewModel2.class, upcoming.get(0).getClass());
        assertEquals(1, future.size());
        assertEquals(FutureAppointmentViewModel.class, future.get(0).getClass());
        assertEquals(1, inProgress.size());

        List<?> items = section(list, AppointmentListSectionType.OFFERS).itemsObservable.getItems();
        // Five entries give three rows, for entries 10, 11 and 12 in that order; entry 14 has no
        // offers and gets no row.
        assertEquals(3, items.size());
        assertEquals(WaitListOfferViewModel.class, items.get(0).getClass());
        assertEquals(WaitListOfferViewModel3.class, items.get(1).getClass());
        assertEquals(WaitListEntryViewModel.class, items.get(2).getClass());
        WaitListOfferViewModel linked = (WaitListOfferViewModel) items.get(0);
        assertTrue(linked.keepOfferObservable.getValue() != null);
        // Only the offer whose entry is linked to a scheduled visit carries a keep action.
        assertEquals(null, ((WaitListOfferViewModel) items.get(1)).keepOfferObservable.getValue());

        // Choosing the scheduled visit finds the entry whose linked visit has its CSN; accept and keep reach the list.
        Object binder = new Object();
        List<Object> seen = new ArrayList<>();
        // All handlers append to one list, so indices 0 to 2 check both the events and their
        // order: selection, then accept, then decline.
        list.offerSelectedEvent.bind(binder, (b, selection) -> seen.add(selection.entry));
        list.waitListAddEvent.bind(binder, (b, e) -> seen.add("add " + e.getCsn()));
        list.waitListRemoveEvent.bind(binder, (b, e) -> seen.add("remove " + e.getCsn()));
        Appointment scheduled = new Appointment();
        scheduled.setCsn("2");
        // CSN 2 matches entry 10's linked visit, so the selection event carries entry 10.
        list.onAppointmentSelected(scheduled);
        LinkedOfferView card = new LinkedOfferView(RuntimeEnvironment.getApplication());
        card.setViewModel((ItemMarker) linked);
        assertTrue(card.findViewById(R.id.wp_accept_offer_text_view_button).getContentDescription().toString()
                .startsWith("Accept the new time: Office Visit"));
        // Accepting fires the add event and declining fires the remove event, both carrying entry
        // 10.
        tap(card.findViewById(R.id.wp_accept_offer_text_view_button));
        tap(card.findViewById(R.id.wp_decline_offer_text_view_button));
        assertEquals("10", ((WaitListEntry) seen.get(0)).getCsn());
        assertEquals("add 10", seen.get(1));
        assertEquals("remove 10", seen.get(2));
    }

    /**
     * Every visit is 20 or more days out, so all fall past the coming week; a count of 6 gives f0
     * to f5 at days 20 to 25.
     */
    private List<?> loadFuture(AppointmentListViewModel list, int count) throws InterruptedException {
        StringBuilder xml = new StringBuilder("<GetFutureAppointmentsResponse><Appointments>");
        for (int i = 0; i < count; i++) {
            xml.append(visit("f" + i, 20 + i, ""));
        }
        return loadSection(list, xml.append("</Appointments></GetFutureAppointmentsResponse>").toString(), AppointmentListSectionType.FUTURE);
    }

    /**
     * The section counts as loaded when it is empty or its last row is not a placeholder; a
     * trailing placeholder means loading is still going on.
     */
    private List<?> loadSection(AppointmentListViewModel list, String xml, AppointmentListSectionType type) throws InterruptedException {
        reply = xml;
        list.reloadAppointments();
        return waitFor(section(list, type), rows -> rows.isEmpty() || !(rows.get(rows.size() - 1) instanceof PlaceholderViewModel));
    }

    @Test
    public void futureSectionShowsFourRowsThenAShowMoreRow() throws Exception {
        AppointmentListViewModel list = new AppointmentListViewModel();
        List<?> four = loadFuture(list, 4);
        // Four visits fit as four rows; with six, the fourth row becomes a show-more action, so
        // the size stays at 4.
        assertEquals(4, four.size());
        assertEquals(FutureAppointmentViewModel.class, four.get(3).getClass());

        List<?> six = loadFuture(list, 6);
        assertEquals(4, six.size());
        assertEquals(FutureAppointmentViewModel.class, six.get(2).getClass());
        AppointmentActionViewModel more = (AppointmentActionViewModel) six.get(3);
        // The items are read right after, without idling the looper, so expanding to all six rows
        // must update the section at once.
        more.notifyListener();
        List<?> all = section(list, AppointmentListSectionType.FUTURE).itemsObservable.getItems();
        assertEquals(6, all.size());
        for (Object row : all) {
            assertEquals(FutureAppointmentViewModel.class, row.getClass());
        }

        // With nothing later but a visit this week, the future section stays empty; with no visits at all it says so.
        assertEquals(0, loadSection(list, "<GetFutureAppointmentsResponse><Appointments>" + visit("1", 2, "")
                + "</Appointments></GetFutureAppointmentsResponse>", AppointmentListSectionType.FUTURE).size());
        // With no visits at all, the section holds one text row; a visit only within the week left
        // it with zero rows.
        List<?> none = loadFuture(list, 0);
        assertEquals(1, none.size());
        assertEquals(AppointmentTextViewModel.class, none.get(0).getClass());
    }

    @Test
    public void pastVisitsArriveInPagesUntilTheLastOne() throws Exception {
        // Turns off the wait-list feature and swaps in an access that enables recent visits, so
        // the past section is the one being loaded.
        Session.put("keep_features2014", 0L);
        ArrayList<PatientAccess> accesses = new ArrayList<>();
        accesses.add(new PatientAccess(new Gson().fromJson("{\"AllowedServiceAreas\":[\"APPTREVIEW\"],"
                + "\"FeatureInformation\":{\"EnabledFeatures\":[\"RECENTAPPTS\"]}}",
                com.brivitra.patientengagement.authentication.login.models.PatientAccess.class), 0));
        Session.put("keep_sPatientAccess", accesses);
        AppointmentListViewModel list = new AppointmentListViewModel();
        PastAppointmentsViewModel past = (PastAppointmentsViewModel) section(list, AppointmentListSectionType.PAST);

        pastReply = "<GetAppointmentsResponse><LoadMoreDAT>p2</LoadMoreDAT><Appointments>"
                + visit("5", -3, "") + visit("6", -9, "") + "</Appointments></GetAppointmentsResponse>";
        list.reloadAppointmentList();
        // Two visits plus a trailing placeholder, because the reply carried a LoadMoreDAT token.
        List<?> first = waitFor(past, rows -> rows.size() == 3);
        assertEquals(PastAppointmentItemViewModel.class, first.get(1).getClass());
        assertEquals(PlaceholderViewModel.class, first.get(2).getClass());

        // Reaching the loading row asks once for the next page, which ends the list.
        pastReply = "<GetAppointmentsResponse><Appointments>" + visit("7", -40, "") + "</Appointments></GetAppointmentsResponse>";
        // Called twice, but pastPages below shows only one more request: "-1" for the first page
        // and then p2, the token from the previous reply.
        past.requestNextPage();
        past.requestNextPage();
        // The last reply has no LoadMoreDAT, so the placeholder goes away and the list ends with
        // visits 5, 6 and 7.
        List<?> all = waitFor(past, rows -> !(rows.get(rows.size() - 1) instanceof PlaceholderViewModel));
        assertEquals(java.util.Arrays.asList("-1", "p2"), pastPages);
        assertEquals(3, all.size());
        for (Object row : all) {
            assertEquals(PastAppointmentItemViewModel.class, row.getClass());
        }
    }

    /**
     * Polls for up to 10 s, idling the main looper and then sleeping 20 ms each round. It returns
     * a copy, so later updates cannot change what the caller asserts on. On timeout it returns the
     * items as they are, and the caller's assertions fail.
     */
    private static List<?> waitFor(AppointmentListViewModelBase section, java.util.function.Predicate<List<?>> loaded) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!loaded.test(section.itemsObservable.getItems()) && System.currentTimeMillis() < end);
        return new ArrayList<>(section.itemsObservable.getItems());
    }

    @Test
    public void tappingALaterVisitOnTheListScreenOpensItsDetails() throws Exception {
        reply = "<GetFutureAppointmentsResponse><Appointments>" + visit("2", 30, "")
                + "</Appointments><WaitListEntries>" + entry("10", 0, true) + "</WaitListEntries></GetFutureAppointmentsResponse>";
        // Null arguments open the plain list without a selected visit.
        Intent screen = AppointmentListFragment.createIntentWithCsn(RuntimeEnvironment.getApplication(), null, null);
        Activity activity = Robolectric.buildActivity(ComponentActivity.class, screen).setup().get();
        View root = activity.getWindow().getDecorView();
        View date = null;
        // Each round measures the tree at exactly 1080 wide and at most 4000 tall, then lays it
        // out, so the date view has a real position and size for the touch below. It stops once
        // the view exists or 10 s pass.
        for (long end = System.currentTimeMillis() + 10000; date == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, 4000);
            date = root.findViewById(R.id.wp_future_appointment_date_view);
        }
        // A finger on the visit's date, as a user taps the row.
        int[] at = new int[2];
        date.getLocationInWindow(at);
        // The centre of the date view in window coordinates, where the touch is sent.
        float x = at[0] + date.getWidth() / 2f, y = at[1] + date.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down at time 0 and an up 50 ms later at the same point make a tap rather than a drag.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Intent details = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("2", details.getStringExtra("extras_csn"));
    }

    @Test
    public void failedLoadShowsTheFutureSectionAsNotLoaded() throws Exception {
        // Only the future-list path answers 500; past and other paths still get 200.
        status = 500;
        List<?> future = loadSection(new AppointmentListViewModel(), "<Error/>", AppointmentListSectionType.FUTURE);
        // A failed load leaves a single text row in place of visits.
        assertEquals(1, future.size());
        assertEquals(AppointmentTextViewModel.class, future.get(0).getClass());
    }
}
