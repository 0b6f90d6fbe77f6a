/*
 * Opens the health summary screen for a patient whose allowed service areas are limited to
 * allergies and health issues. The tabs that patient may see are checked first. The test then
 * waits for the allergy list that the screen loads from the staged reply. Setup stages the reply
 * and adds the patient before the activity exists, and both must be in place before the screen is
 * built.
 */
package epic.mychart.android.library.healthsummary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.PatientAccess;

import epic.mychart.android.library.LoggedInServerRule;
import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The health summary screen: the tabs the account may see and the allergy list it loads. */
@RunWith(RobolectricTestRunner.class)
public class HealthSummaryTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Two of the allergies have Status 0 and one has Status 1, which sets how many sections
        // and headers the list builds.
        server.reply("<ArrayOfAllergy><Allergy><ID>A1</ID><Name>Penicillin</Name><Status>0</Status></Allergy>"
                    + "<Allergy><ID>A2</ID><Name>Peanuts</Name><Status>1</Status></Allergy>"
                    + "<Allergy><ID>A3</ID><Name>Latex</Name><Status>0</Status></Allergy></ArrayOfAllergy>");
        // The patient is built from JSON holding only AllowedServiceAreas. That list is what makes
        // Allergies enabled and Immunizations disabled below.
        server.addPatient(new PatientAccess(new AuthenticateResponse(new Gson().fromJson("{\"AllowedServiceAreas\":[\"ALLERGIES\",\"HEALTHISSUES\"]}",
                com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.class))));
    }

    @Test
    public void allergiesTabOpensFirstAndListsTheAllergiesBySection() throws Exception {
        assertTrue(HealthSummaryType.Allergies.isEnabled());
        assertFalse(HealthSummaryType.Immunizations.isEnabled());
        HealthSummaryActivity activity = Robolectric.buildActivity(HealthSummaryActivity.class,
                new Intent(context, HealthSummaryActivity.class)).setup().get();
        // The allergies load asynchronously, so the test idles until the list view exists, has an
        // adapter and shows at least one item.
        LoggedInServerRule.idleUntil(() -> {
            RecyclerView shown = activity.findViewById(R.id.wp_HealthSummary_List);
            return shown != null && shown.getAdapter() != null && shown.getAdapter().getItemCount() > 0;
        });
        RecyclerView list = activity.findViewById(R.id.wp_HealthSummary_List);

        // Allergies is the first tab shown, so the screen's request goes to the allergies
        // endpoint.
        assertTrue(server.path().endsWith("/allergies"));
        // A header over each non-empty section: two on the record, one the patient added, none removed.
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
