/*
 * Starts MedicationsActivity against LoggedInServerRule, which answers with a two-medication list.
 * The test waits until the list view has an adapter, then checks the request path, the item count
 * and the first item's name.
 */
package epic.mychart.android.library.medications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import epic.mychart.android.library.R;

import epic.mychart.android.library.LoggedInServerRule;
import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The medications screen: the patient's list as the server sends it. */
@RunWith(RobolectricTestRunner.class)
public class MedicationsListTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The reply is registered before any activity starts, so the screen's first request
        // receives it.
        server.reply("<ArrayOfMedication><Medication><ID>M1</ID><Name>ATORVASTATIN</Name><IsRefillable>true</IsRefillable>"
                    + "</Medication><Medication><ID>M2</ID><Name>LISINOPRIL</Name></Medication></ArrayOfMedication>");
    }

    @Test
    public void theScreenListsEachMedication() throws Exception {
        MedicationsActivity activity = Robolectric.buildActivity(MedicationsActivity.class,
                new Intent(context, MedicationsActivity.class)).setup().get();
        // The adapter is set only after the response has been handled, so the wait polls for the
        // view and its adapter rather than asserting right after setup.
        LoggedInServerRule.idleUntil(() -> {
            ListView shown = activity.findViewById(R.id.Medications_MedicationHeadersList);
            return shown != null && shown.getAdapter() != null;
        });
        ListView list = activity.findViewById(R.id.Medications_MedicationHeadersList);

        assertTrue(server.path().endsWith("/medications"));
        // The adapter count includes header and footer rows, so they are subtracted. With both
        // medications shown, the remainder is 2.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The first item keeps the server's order: M1 was sent first.
        assertEquals("ATORVASTATIN", ((Medication) list.getAdapter().getItem(0)).getName());
    }
}
