/*
 * Opens the payment confirmation screen the way the refill flow does and reads the labels it fills
 * in. A parsed card, payment response and refill response are passed as intent extras. The
 * Session's medication list supplies names for refilled IDs, and the refilled field lets one test
 * swap in a renewal that is missing from that list. The payment result code chooses between the
 * success message, a posting-failure message and the failed card-save notice.
 */
package epic.mychart.android.library.billing;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.medications.MedicationRefillResponse;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.XmlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The confirmation shown after a refill is paid for: amount, card and the refilled medications. */
@RunWith(RobolectricTestRunner.class)
public class PaymentConfirmationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void refillPaymentShowsTheAuthorisedAmountCardAndMedications() {
        // Result code 1 is the success case: the refill auth message shows and the save-card
        // failure notice stays hidden.
        PaymentConfirmationActivity activity = open("1");

        // The response Amount 25.5 and the RefillAuthAmount extra 25.50 both format to $25.50, so
        // this check does not tell which source the screen uses.
        assertEquals("$25.50", text(activity, R.id.PaymentConfirmation_Amount));
        assertEquals("AUTH7", text(activity, R.id.PaymentConfirmation_Code));
        assertEquals("ending in 4242", text(activity, R.id.PaymentConfirmation_CardLast4Digits));
        // Month 3 is padded to two digits before the four-digit year.
        assertEquals("Expires 03/2027", text(activity, R.id.PaymentConfirmation_CardExpirationDate));
        assertEquals(context.getString(R.string.wp_billing_paymentconfirmationrefillauthmessage),
                text(activity, R.id.PaymentConfirmation_SuccessMessage));
        // The refilled ID M1 is matched against the Session list, and its display name is shown
        // rather than the generic Name.
        assertEquals("Lipitor", text(activity, R.id.confirmation_medname));
        assertEquals(View.GONE, activity.findViewById(R.id.PaymentConfirmation_SaveCardFailed).getVisibility());
    }

    @Test
    public void aPaymentThatWasNotPostedSaysSo() {
        // Code 101 swaps the success text for the posting-failure text, and code 102 shows the
        // notice that the card could not be saved.
        PaymentConfirmationActivity activity = open("101");
        assertEquals(context.getString(R.string.wp_billing_paymentpostingfailed), text(activity, R.id.PaymentConfirmation_SuccessMessage));
        assertEquals(View.VISIBLE, open("102").findViewById(R.id.PaymentConfirmation_SaveCardFailed).getVisibility());
    }

    @Test
    public void aRenewedMedicationMissingFromTheSessionListIsNamedFromTheResponse() {
        // Reassigning the field before open() works because open() reads it when it parses the
        // refill response. M9 is absent from the Session list, so the shown name can only come
        // from the renewal entry's DisplayName.
        refilled = "<RefilledMedications></RefilledMedications><RARMedications><RefillMedication><ID>M9</ID>"
                + "<DisplayName>Zestril</DisplayName></RefillMedication></RARMedications>";
        assertEquals("Zestril", text(open("1"), R.id.confirmation_medname));
    }

    /**
     * Default refill payload of one medication, M1, that the Session list can name. JUnit makes a
     * new instance per test, so each test starts from this value.
     */
    private String refilled = "<RefilledMedications><RefillMedication><ID>M1</ID></RefillMedication></RefilledMedications>";

    private PaymentConfirmationActivity open(String resultCode) {
        AppPreferences.init(context);
        List<Medication> meds = new ArrayList<>();
        meds.add(XmlUtil.parseSingle("<Medication><ID>M1</ID><Name>ATORVASTATIN</Name><DisplayName>Lipitor</DisplayName></Medication>",
                "Medication", Medication.class));
        // Stored in the shared Session so the screen can map refilled IDs to display names.
        Session.setMedicationList(meds);
        CreditCard card = XmlUtil.parseSingle("<Card><CardHolderName>Amy Lee</CardHolderName><LastFourDigits>4242</LastFourDigits>"
                + "<ExpirationMonth>3</ExpirationMonth><ExpirationYear>2027</ExpirationYear><Brand><Value>1</Value></Brand></Card>",
                "Card", CreditCard.class);
        PaymentResponse payment = XmlUtil.parseSingle("<PaymentResponse><Amount>25.5</Amount><AuthorizationCode>AUTH7</AuthorizationCode>"
                + "<ResultCode>" + resultCode + "</ResultCode></PaymentResponse>", "PaymentResponse", PaymentResponse.class);
        MedicationRefillResponse refill = XmlUtil.parseSingle("<R>" + refilled + "</R>", "R", MedicationRefillResponse.class);
        // As MedRefillActivity starts it once the payment is taken.
        Intent intent = new Intent(context, PaymentConfirmationActivity.class)
                .putExtra("CreditCard", card)
                .putExtra("ConfirmationDetails", payment)
                .putExtra("PaymentContext", BillingUtils.PaymentContext.RX_REFILL.ordinal())
                .putExtra("RefillPaymentResponse", refill)
                .putExtra("RefillAuthAmount", "25.50");
        // setup() takes the activity through create, start and resume, so the labels are filled in
        // by the time the caller reads them.
        return Robolectric.buildActivity(PaymentConfirmationActivity.class, intent).setup().get();
    }

    private static String text(PaymentConfirmationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
