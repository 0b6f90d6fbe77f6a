/*
 * Builds a future visit from parsed XML and passes it to the header view model named by the HEADER
 * section type. It then binds that model to a real header view and reads back the date label's
 * text. The test pins the locale and time zone first because the label is formatted from both, and
 * restores them afterwards so later tests see the usual defaults.
 */
package epic.mychart.android.library.appointments.ViewModels;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;
import java.util.TimeZone;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Views.FutureDetailsHeaderView;

/** The header of a future visit's details page: the visit's date, and a surgery's part of the day. */
@RunWith(RobolectricTestRunner.class)
public class FutureDetailsHeaderTest {

    private static String dateShown(String fields) throws Exception {
        // Every visit shares one fixed start time stamped with a -05:00 offset, the pinned zone's
        // offset on that day, so the local day never shifts. Callers add only the extra fields
        // under test.
        Appointment appointment = WaitListEligibilityTest.visit("<DateTime>2030-01-02T10:00:00.000-05:00</DateTime>" + fields);

        // The view model is created reflectively from the class the section type reports, so that
        // class needs a public no-argument constructor.
        AppointmentLoadCallbacks header = FutureDetailsSectionType.HEADER.getSectionViewModelClass().newInstance();
        header.onAppointmentEvent(new AppointmentViewState(appointment, false, false));
        // A real view is inflated in the application context, so the label text comes from the
        // view's own binding code.
        FutureDetailsHeaderView view = new FutureDetailsHeaderView(RuntimeEnvironment.getApplication());
        view.setViewModel(header);
        return ((TextView) view.findViewById(R.id.wp_future_details_header_date_label)).getText().toString();
    }

    @Test
    public void headerShowsTheDateAndASurgerysPartOfTheDay() throws Exception {
        // The old defaults are saved first so the finally block can restore these JVM-wide
        // settings even when an assertion fails.
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals("Wednesday, January 2, 2030", dateShown(""));
            // A surgery's AM part of the day is appended after the date as a word, not shown as a
            // time.
            assertEquals("Wednesday, January 2, 2030 morning", dateShown("<SurgeryTimeOfDay>AM</SurgeryTimeOfDay>"));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}
