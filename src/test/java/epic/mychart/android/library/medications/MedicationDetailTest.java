/*
 * A Robolectric test that puts a one-item list into Session and opens MedicationBodyActivity with
 * that medication as the "Medication" extra. It then reads the detail views back. The subtext and
 * refill rows are compared with MedicationDisplayUtils' own output rather than fixed strings, so a
 * change to that helper's wording does not break this test.
 */
package epic.mychart.android.library.medications;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A medication's detail screen, opened from the list with the chosen medication. */
@RunWith(RobolectricTestRunner.class)
public class MedicationDetailTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void detailShowsTheChosenMedication() {
        // Preferences are set up against the application context first, and Session values are
        // cleared, so the screen starts with no stored state except what this test adds.
        AppPreferences.init(context);
        Session.clearValues();
        // parseSingle takes the XML, the name of its root element and the target class.
        // DisplayName "Lipitor 10 mg" is the text the product-name view is expected to show, not
        // Name.
        Medication medication = XmlUtil.parseSingle("<Medication><ID>M1</ID><Name>ATORVASTATIN</Name><DisplayName>Lipitor 10 mg</DisplayName>"
                + "<CommonName>atorvastatin</CommonName><Dosage>10 mg</Dosage><Instructions>Take 1 daily</Instructions>"
                + "<RefillsRemaining>3</RefillsRemaining><PrescriptionNumber>RX1</PrescriptionNumber></Medication>", "Medication", Medication.class);
        ArrayList<Medication> list = new ArrayList<>();
        list.add(medication);
        // The same medication is stored as the session's medication list and is also passed in the
        // intent below.
        Session.setMedicationList(list);
        // As MedicationsFragment2 opens it.
        Intent intent = new Intent(context, MedicationBodyActivity.class).putExtra("Medication", medication);
        // setup() runs the activity through create, start and resume, so its views are filled
        // before the asserts read them.
        MedicationBodyActivity activity = Robolectric.buildActivity(MedicationBodyActivity.class, intent).setup().get();

        assertEquals("Lipitor 10 mg", text(activity, R.id.wp_medicationbody_productname));
        assertEquals(MedicationDisplayUtils.getMedicationSubtext(medication, context), text(activity, R.id.wp_medicationbody_commonname));
        assertEquals("Take 1 daily", text(activity, R.id.wp_medicationbody_instructions));
        assertEquals(MedicationDisplayUtils.getRefillText(medication, context), text(activity, R.id.wp_medicationbody_refills));
    }

    /**
     * The view is cast to TextView. An id that is missing from the layout gives null here and
     * fails the test with a NullPointerException.
     */
    private static String text(MedicationBodyActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
