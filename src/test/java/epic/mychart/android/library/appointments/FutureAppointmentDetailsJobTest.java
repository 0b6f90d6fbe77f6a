/*
 * Opens the visit details screen with an intent carrying a csn query parameter, as a link to one
 * visit would. Before that, a patient is logged into a local server that answers the details
 * request with a fixed XML reply. Each test polls the main looper until the expected views appear,
 * then checks what was sent and shown. Those checks cover the requested CSN and the visit text
 * with its cancel option, and whether panel rows have stopped listening to accessibility changes
 * once the screen is destroyed. They also cover whether a row's calendar button starts a calendar
 * insert for that row's visit, and which section shows the department's arrival instructions. The
 * helpers walk the view tree depth first.
 */
package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.R;
import epic.mychart.android.library.LoggedInServerRule;
import epic.mychart.android.library.appointments.Views.ComponentVisitView;
import epic.mychart.android.library.appointments.Views.InpatientDetailsView;
import epic.mychart.android.library.appointments.Views.ProviderDepartmentView;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.XmlUtil;
import epic.mychart.android.library.webapp.Parameter;

/** A link to one upcoming visit opens its details, loaded from a local server standing in for the organization's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FutureAppointmentDetailsJobTest {
    /**
     * A JUnit rule field, so each test gets the server set up before it and torn down after it.
     */
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();

    @Before
    public void logIn() throws Exception {
        // An empty element answers the other requests, while the details path gets a visit whose
        // CancelRequestAllowed is true.
        server.reply("<Empty/>");
        server.replyTo("Visits/FutureAppointmentDetails", "<Appointment><Csn>101</Csn><DateTime>2027-01-20T15:30:00.000Z</DateTime>"
                + "<VisitType>Office Visit</VisitType><Provider><Name>Dr. Ann Lee</Name></Provider><CancelRequestAllowed>true</CancelRequestAllowed></Appointment>");
        // The patient's enabled features and allowed service areas both list appointment details,
        // and the service areas also list cancel.
        PatientAccess patient = new PatientAccess();
        XmlPullParser xpp = XmlUtil.createPullParser("<PatientAccess><AccountId>1</AccountId><Name>Jane</Name>"
                + "<EnabledFeatures><string>APPTDETAILS</string></EnabledFeatures>"
                + "<AllowedServiceAreas><string>APPTDETAILS</string><string>APPTCANCEL</string></AllowedServiceAreas></PatientAccess>");
        // Moves the parser from the document start onto the PatientAccess start tag, the element
        // that parseXml is told to read.
        xpp.next();
        patient.parseXml(xpp, "PatientAccess");
        // Adds the parsed patient to the server before any test opens a screen.
        server.addPatient(patient);
    }

    @Test
    public void theLinkOfAnUpcomingVisitOpensItsDetails() throws Exception {
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("csn", "101"));
        // The visit is named only by the csn parameter in the queryparameters extra; the request
        // body checked below must carry the same number.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), AppointmentDetailsPagerActivity.class)
                .putParcelableArrayListExtra("queryparameters", parameters);

        Activity details = Robolectric.buildActivity(AppointmentDetailsPagerActivity.class, link).setup().get();
        StringBuilder screen = new StringBuilder();
        // Up to 300 rounds, each a 20 ms sleep plus 100 ms of main looper time, for about 6 s of
        // sleep in all. The screen text is rebuilt each round, and polling stops once the
        // provider's name appears.
        for (int i = 0; i < 300 && screen.indexOf("Dr. Ann Lee") < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.setLength(0);
            AppointmentListJobTest.describe(details.getWindow().getDecorView(), screen);
        }

        // The details request body is XML, and its CSN tag must hold the number from the link.
        String askedFor = server.bodyOf("FutureAppointmentDetails");
        assertTrue(askedFor, askedFor.contains("<CSN>101</CSN>"));
        assertTrue(screen.toString(), screen.indexOf("Office Visit") >= 0 && screen.indexOf("Dr. Ann Lee") >= 0);
        // The visit allows a cancel request, so the details offer it.
        assertTrue(screen.toString(), screen.indexOf(details.getString(R.string.wp_future_appointments_cancel_appointment_button_title)) >= 0);
    }

    @Test
    public void theVisitRowsOfAPanelVisitLetGoOfTheSystemWhenTheScreenCloses() throws Exception {
        // A panel visit with two component appointments, 102 and 103, neither of which has a
        // provider.
        server.replyTo("Visits/FutureAppointmentDetails", "<Appointment><Csn>101</Csn><DateTime>2027-01-20T15:30:00.000Z</DateTime>"
                + "<VisitType>Office Visit</VisitType><Provider><Name>Dr. Ann Lee</Name></Provider><ComponentAppointments>"
                + "<Appointment><Csn>102</Csn><DateTime>2027-01-20T15:30:00.000Z</DateTime><VisitType>Lab Work</VisitType></Appointment>"
                + "<Appointment><Csn>103</Csn><DateTime>2027-01-20T16:00:00.000Z</DateTime><VisitType>Follow-Up</VisitType></Appointment>"
                + "</ComponentAppointments></Appointment>");
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("csn", "101"));
        Intent link = new Intent(RuntimeEnvironment.getApplication(), AppointmentDetailsPagerActivity.class)
                .putParcelableArrayListExtra("queryparameters", parameters);

        ActivityController<AppointmentDetailsPagerActivity> controller = Robolectric.buildActivity(AppointmentDetailsPagerActivity.class, link).setup();
        List<ComponentVisitView> rows = new ArrayList<>();
        // Polls as above until at least one ComponentVisitView is found.
        for (int i = 0; i < 300 && rows.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            findRows(controller.get().getWindow().getDecorView(), rows);
        }
        assertFalse(rows.isEmpty());

        // Destroys the screen, then idles so that any teardown posted to the main looper runs.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        AccessibilityManager manager = (AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
        for (ComponentVisitView row : rows) {
            // removeAccessibilityStateChangeListener returns true only when it removed a
            // registered listener, so false means the row had already unregistered itself.
            assertFalse(manager.removeAccessibilityStateChangeListener(row));
        }
    }

    /**
     * Collects ComponentVisitView instances depth first without looking inside a matching view, so
     * a row nested in another row is not added.
     */
    private static void findRows(View view, List<ComponentVisitView> rows) {
        if (view instanceof ComponentVisitView) {
            rows.add((ComponentVisitView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findRows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    @Test
    public void theAddToCalendarButtonOfAPanelVisitRowAsksToAddThatVisitToTheCalendar() throws Exception {
        // The same panel, but each component appointment now has a provider.
        server.replyTo("Visits/FutureAppointmentDetails", "<Appointment><Csn>101</Csn><DateTime>2027-01-20T15:30:00.000Z</DateTime>"
                + "<VisitType>Office Visit</VisitType><Provider><Name>Dr. Ann Lee</Name></Provider><ComponentAppointments>"
                + "<Appointment><Csn>102</Csn><DateTime>2027-01-20T15:30:00.000Z</DateTime><VisitType>Lab Work</VisitType><Provider><Name>Dr. Ann Lee</Name></Provider></Appointment>"
                + "<Appointment><Csn>103</Csn><DateTime>2027-01-20T16:00:00.000Z</DateTime><VisitType>Follow-Up</VisitType><Provider><Name>Dr. Ann Lee</Name></Provider></Appointment>"
                + "</ComponentAppointments></Appointment>");
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("csn", "101"));
        Intent link = new Intent(RuntimeEnvironment.getApplication(), AppointmentDetailsPagerActivity.class)
                .putParcelableArrayListExtra("queryparameters", parameters);

        Activity details = Robolectric.buildActivity(AppointmentDetailsPagerActivity.class, link).setup().get();
        List<ComponentVisitView> rows = new ArrayList<>();
        for (int i = 0; i < 300 && rows.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            findRows(details.getWindow().getDecorView(), rows);
        }
        assertFalse(rows.isEmpty());

        // The user opens the first row's details and taps its "Add to calendar" button.
        // A CoreButton hands its click listener to the button inside it.
        ((ViewGroup) rows.get(0).findViewById(R.id.wp_toggle_details_button)).getChildAt(0).performClick();
        // Half a second of main looper time lets the row's details expand before the calendar
        // button's visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View calendarButton = rows.get(0).findViewById(R.id.wp_calendar_button);
        assertTrue(calendarButton.isShown());
        ((ViewGroup) calendarButton).getChildAt(0).performClick();
        // Running pending main looper work shows the prompt before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt != null && prompt.isShowing());
        StringBuilder shown = new StringBuilder();
        AppointmentListJobTest.describe(prompt.getWindow().getDecorView(), shown);
        // The prompt's text is read from its whole window and must include the add-reminder
        // message.
        assertTrue(shown.toString(), shown.indexOf(details.getString(R.string.wp_calendar_add_reminder_message)) >= 0);

        // Answering the prompt opens the calendar with that visit, not the panel.
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started activities, so the calendar intent is read back without any
        // calendar app.
        Intent calendar = shadowOf(details).getNextStartedActivity();
        // Lab Work is the first row's visit type, while the panel itself is an Office Visit, so
        // the title shows which visit was added.
        assertTrue(String.valueOf(calendar), calendar != null && Intent.ACTION_INSERT.equals(calendar.getAction())
                && "Lab Work".equals(calendar.getStringExtra(CalendarContract.Events.TITLE)));
    }

    @Test
    public void theContactSectionOfAnOfficeVisitShowsItsDepartmentsArrivalInstructions() throws Exception {
        // The department carries arrival instructions; for this office visit, they are expected in
        // the provider and department section.
        server.replyTo("Visits/FutureAppointmentDetails", "<Appointment><Csn>101</Csn><DateTime>2027-01-20T15:30:00.000Z</DateTime>"
                + "<VisitType>Office Visit</VisitType><Provider><Name>Dr. Ann Lee</Name></Provider><PrimaryDepartment><ID>D20</ID>"
                + "<Name>Northwind Cardiology</Name><Phone>555-0120</Phone>"
                + "<ArrivalInstructions>Please check in at the fourth floor desk.</ArrivalInstructions></PrimaryDepartment></Appointment>");

        assertEquals("Please check in at the fourth floor desk.", arrivalInstructionsShownIn(ProviderDepartmentView.class));
    }

    @Test
    public void theLocationSectionOfAHospitalStayShowsItsDepartmentsArrivalInstructions() throws Exception {
        // With this admission reply, which adds a VisitCategory and a Location, the same
        // instructions are expected in the inpatient section instead.
        server.replyTo("Visits/FutureAppointmentDetails", "<Appointment><Csn>101</Csn><DateTime>2027-01-20T15:30:00.000Z</DateTime>"
                + "<VisitType>Admission</VisitType><VisitCategory>7</VisitCategory><Location><Name>Northwind Main Hospital</Name></Location>"
                + "<Provider><Name>Dr. Ann Lee</Name></Provider><PrimaryDepartment><ID>D20</ID><Name>Northwind Cardiology</Name>"
                + "<Phone>555-0120</Phone><ArrivalInstructions>Please check in at the fourth floor desk.</ArrivalInstructions></PrimaryDepartment>"
                + "</Appointment>");

        assertEquals("Please check in at the fourth floor desk.", arrivalInstructionsShownIn(InpatientDetailsView.class));
    }

    /** Opens the details of visit 101 and reads the arrival instructions that the given section shows. */
    private static String arrivalInstructionsShownIn(Class<? extends View> section) throws Exception {
        // Builds the same csn 101 link as the tests above.
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("csn", "101"));
        Intent link = new Intent(RuntimeEnvironment.getApplication(), AppointmentDetailsPagerActivity.class)
                .putParcelableArrayListExtra("queryparameters", parameters);

        Activity details = Robolectric.buildActivity(AppointmentDetailsPagerActivity.class, link).setup().get();
        List<View> sections = new ArrayList<>();
        String shown = "";
        // Polls up to 300 rounds, each time searching the window afresh for views of the given
        // section class, until one holds a visible, non-empty arrival instructions label.
        for (int i = 0; i < 300 && shown.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sections.clear();
            findViews(details.getWindow().getDecorView(), section, sections);
            for (View found : sections) {
                TextView label = found.findViewById(R.id.wp_arrival_instructions_label);
                if (label != null && label.getVisibility() == View.VISIBLE && label.getText().length() > 0) {
                    // When several sections qualify, the last one found in traversal order sets
                    // the value.
                    shown = label.getText().toString();
                }
            }
        }
        // The value is empty if no section showed instructions within the polling limit, which
        // makes the caller's equality check fail.
        return shown;
    }

    /**
     * The same depth-first walk as findRows, matching any view of the given class or a subclass of
     * it via isInstance.
     */
    private static void findViews(View view, Class<? extends View> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findViews(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
