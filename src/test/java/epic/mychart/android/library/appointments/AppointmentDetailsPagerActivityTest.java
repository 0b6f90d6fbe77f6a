/*
 * Builds the visit pager activity from an intent shaped like a deep link, with the query
 * parameters in a "queryparameters" parcelable list. The only parameter given is named "dat". The
 * test checks that, during setup, the pager starts the after-visit summary screen with the same
 * parameter list and finishes itself. No server is involved.
 */
package epic.mychart.android.library.appointments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import epic.mychart.android.library.webapp.Parameter;

/** The screen a deep link to one visit opens. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentDetailsPagerActivityTest {

    @Test
    public void aPastVisitsLinkOpensItsSummaryWithTheLinksParameters() {
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("dat", "123456"));
        Intent link = new Intent(RuntimeEnvironment.getApplication(), AppointmentDetailsPagerActivity.class)
                .putParcelableArrayListExtra("queryparameters", parameters);

        AppointmentDetailsPagerActivity activity = Robolectric.buildActivity(AppointmentDetailsPagerActivity.class, link).setup().get();

        // The pager started this intent while setup ran; getNextStartedActivity takes the first
        // intent that was started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppointmentAfterVisitSummaryActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<Parameter> passed = started.getParcelableArrayListExtra("queryparameters");
        assertEquals("123456", passed.get(0).getValue());
        // Shows the pager called finish, so it does not stay behind the summary screen.
        assertTrue(activity.isFinishing());
    }
}
