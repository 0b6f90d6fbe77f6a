/*
 * Opens the appointments list inside a ComponentActivity, logged in through a stub-server rule,
 * and reads the screen as plain text. logIn queues an empty past-visits reply, parses a patient
 * with the review feature into the rule, and stores a 2017 feature flag in Session. Each test then
 * gives the future-appointments route its own reply. openList pumps both the main looper and real
 * time so the background request and the UI update land. The assertions compare positions in the
 * flattened text to check which section each visit falls under.
 */
package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import epic.mychart.android.R;
import epic.mychart.android.library.LoggedInServerRule;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

/** The visits list, opened the way the app opens it, with the visits a local server stands in for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AppointmentListJobTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();

    /**
     * Gives now plus whole days in UTC with milliseconds and offset, which XXX prints as Z. The
     * long literal matters: 25 days is 2,160,000,000 ms, which would overflow an int.
     */
    private static String iso(int daysFromNow) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + daysFromNow * 86_400_000L));
    }

    private static String visit(String csn, int daysFromNow, String type, String provider) {
        return "<Appointment><Csn>" + csn + "</Csn><DateTime>" + iso(daysFromNow) + "</DateTime><VisitType>" + type
                + "</VisitType><Provider><Name>" + provider + "</Name></Provider></Appointment>";
    }

    @Before
    public void logIn() throws Exception {
        // The default reply for any route with no specific replyTo, so the past-visits request
        // gets an empty list.
        server.reply("<GetPastAppointmentsResponse><Appointments/></GetPastAppointmentsResponse>");
        // The patient as the login leaves it: allowed to review visits, on an organization with Happy Together.
        PatientAccess patient = new PatientAccess();
        XmlPullParser xpp = XmlUtil.createPullParser("<PatientAccess><AccountId>1</AccountId><Name>Jane</Name>"
                + "<EnabledFeatures><string>APPTREVIEW</string></EnabledFeatures>"
                + "<AllowedServiceAreas><string>APPTREVIEW</string></AllowedServiceAreas></PatientAccess>");
        // Moves the parser off the document start onto the PatientAccess start tag before parseXml
        // reads that element.
        xpp.next();
        patient.parseXml(xpp, "PatientAccess");
        server.addPatient(patient);
        // Feature availability is stored as a bit value under a session key; the list screen reads
        // it from Session.
        Session.put("keep_features2017", AuthenticateResponse.Available2017Features.H2G_ENABLED.getValue());
    }

    /**
     * Depth-first and in child order, so indexOf comparisons follow the order of the view tree. A
     * view that is not VISIBLE hides its whole subtree, and each non-empty text is appended as its
     * own line. FutureAppointmentDetailsJobTest reuses it.
     */
    static void describe(View view, StringBuilder out) {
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

    private String openList() throws Exception {
        Activity list = Robolectric.buildActivity(ComponentActivity.class,
                AppointmentListFragment.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Sixty rounds give about 1.2 s of real time for the server thread and 6 s of looper time
        // for posted work.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        StringBuilder screen = new StringBuilder();
        describe(list.getWindow().getDecorView(), screen);
        return screen.toString();
    }

    @Test
    public void visitsOfTheComingWeekShowAsUpcomingAndLaterOnesAsFuture() throws Exception {
        // The 40-day visit comes first in the reply, so the assertions pass only if the screen
        // places it by date, in the future section after the 3-day visit.
        server.replyTo("Visits/FutureAppointments", "<GetFutureAppointmentsResponse><Appointments>" + visit("102", 40, "Annual Physical", "Dr. Raj Patel")
                + visit("101", 3, "Office Visit", "Dr. Ann Lee") + "</Appointments></GetFutureAppointmentsResponse>");

        String screen = openList();

        // The trailing newline makes the title match only as a whole line, not as part of longer
        // text.
        int upcoming = screen.indexOf(RuntimeEnvironment.getApplication().getString(R.string.wp_appointments_list_upcoming_section_title) + "\n");
        int future = screen.indexOf(RuntimeEnvironment.getApplication().getString(R.string.wp_appointments_list_future_section_title) + "\n");
        // The whole screen text is the failure message, so a failing run prints everything that
        // was visible.
        assertTrue(screen, upcoming >= 0 && upcoming < screen.indexOf("Dr. Ann Lee") && screen.indexOf("Dr. Ann Lee") < future);
        assertTrue(screen, future < screen.indexOf("Annual Physical") && future < screen.indexOf("Dr. Raj Patel"));
    }
}
