/*
 * Drives MedRefillActivity end to end against LoggedInServerRule. The preferred-pharmacies
 * endpoint returns one pharmacy, the refill endpoint returns Success, and the session logs in
 * before the screen starts. The screen receives parallel lists of medication IDs and comments plus
 * an empty FillPharmacies list. The test waits for the pharmacy name, clicks Request, and checks
 * that the request body names the order and the pharmacy and that the screen goes on to
 * MedicationsActivity.
 */
package epic.mychart.android.library.medications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import epic.mychart.android.library.LoggedInServerRule;
import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Asking for a refill: the only preferred pharmacy is chosen and the request names the medication and it. */
@RunWith(RobolectricTestRunner.class)
public class RefillRequestTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // replyTo binds a response to a path, so each endpoint gets its own answer whatever order
        // the requests come in.
        server.replyTo("/preferredPharmacies", "<PreferredPharmaciesResponse><PreferredPharmacies><Pharmacy><ID>PH1</ID><Name>Main St Pharmacy</Name><DeliveryMethods/></Pharmacy>"
                      + "</PreferredPharmacies></PreferredPharmaciesResponse>");
        server.replyTo("/refillRequest", "<MedicationRefillResponse><Status>Success</Status></MedicationRefillResponse>");
        // Logging in comes after the replies are registered, and before the activity is built in
        // the test.
        server.logIn("");
    }

    @Test
    public void refillIsRequestedAtTheOnlyPharmacyAndLeadsBackToTheList() throws Exception {
        ArrayList<Medication> meds = new ArrayList<>();
        // The medication carries both ID M1, which is the value passed in the intent, and OrderID
        // O1, which is the value the request body must contain.
        meds.add(XmlUtil.parseSingle("<Medication><ID>M1</ID><OrderID>O1</OrderID><Name>ATORVASTATIN</Name><IsRefillable>true</IsRefillable></Medication>",
                "Medication", Medication.class));
        Session.setMedicationList(meds);
        ArrayList<String> ids = new ArrayList<>();
        ids.add("M1");
        ArrayList<String> comments = new ArrayList<>();
        // The comments list holds one entry per ID, in the same order. An empty string stands for
        // no comment.
        comments.add("");
        // As MedRefillListActivity starts it for the checked medications.
        Intent intent = new Intent(context, MedRefillActivity.class).putExtra("MedicationIDsList", ids)
                .putExtra("RefillCommentsList", comments).putExtra("FillPharmacies", new ArrayList<Pharmacy>());
        // FillPharmacies is empty, so the pharmacy shown must come from the server's preferred
        // list.
        MedRefillActivity activity = Robolectric.buildActivity(MedRefillActivity.class, intent).setup().get();
        TextView pharmacy = activity.findViewById(R.id.medicationrefill_pharmacyName);
        // The wait ends only when the name view reads the single preferred pharmacy. contentEquals
        // compares it against the view's CharSequence directly.
        LoggedInServerRule.idleUntil(() -> "Main St Pharmacy".contentEquals(pharmacy.getText()));

        activity.findViewById(R.id.medicationrefill_requestButton).performClick();
        // peekNextStartedActivity leaves the queued intent in place, so getNextStartedActivity
        // below can still consume it.
        LoggedInServerRule.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        String request = server.bodyOf("refillRequest");
        assertTrue(request, request.contains("OrderID>O1</"));
        // The pharmacy ID element carries a namespace declaration in the request body, so the
        // check includes it literally.
        assertTrue(request, request.contains("PharmacyID xmlns:n1=\"urn:Epic-com:MyChartMobile.2011.Services\">PH1</"));
        assertEquals(MedicationsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
