/*
 * Robolectric tests of Medication's refill predicates and of MedicationDisplayUtils' text and
 * button helpers. Every case builds its Medication through med, which wraps the given field
 * elements in a Medication root with ID M1. Each test therefore states only the fields that
 * matter, and every other field keeps its parsed default. button renders a refill label onto a new
 * TextView and also checks that the returned flag agrees with whether any label was set.
 */
package epic.mychart.android.library.medications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import epic.mychart.android.library.utilities.XmlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Medications: who may ask for a refill, and how refills and names are shown. */
@RunWith(RobolectricTestRunner.class)
public class MedicationRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void refillCanBeRequestedOnlyWhenRefillableAndNothingIsWaiting() {
        assertTrue(med("<IsRefillable>true</IsRefillable>").canRequestRefill());
        assertFalse(med("<IsRefillable>false</IsRefillable>").canRequestRefill());
        assertFalse(med("<IsRefillable>true</IsRefillable><IsRefillDisabled>true</IsRefillDisabled>").canRefill());
        Medication pending = med("<IsRefillable>true</IsRefillable><IsRefillPending>true</IsRefillPending>");
        assertTrue(pending.canRefill());
        assertFalse(pending.canRequestRefill());
        assertFalse(med("<IsRefillable>true</IsRefillable><IsPendingAuthorization>true</IsPendingAuthorization>").canRequestRefill());
        assertFalse(med("<IsRefillable>true</IsRefillable><IsPendingUpdate>true</IsPendingUpdate>").canRequestRefill());
    }

    @Test
    public void refillTextFollowsTheRefillsLeft() {
        // The spaced " 0 " still gives the zero wording, so surrounding whitespace does not stop
        // the count from being read as a number. A count of 1 takes the singular form and 3 takes
        // the plural.
        assertEquals("No refills remaining", refillText("<RefillsRemaining> 0 </RefillsRemaining>"));
        assertEquals("1 refill remaining", refillText("<RefillsRemaining>1</RefillsRemaining>"));
        assertEquals("3 refills remaining", refillText("<RefillsRemaining>3</RefillsRemaining>"));
        // Too long for a number: shown as free text.
        assertEquals("Refills: 99999999999", refillText("<RefillsRemaining>99999999999</RefillsRemaining>"));
        // An empty element yields an empty string, not the zero wording, so a missing count is not
        // the same as no refills.
        assertEquals("", refillText("<RefillsRemaining></RefillsRemaining>"));
        // The expired flag wins over a count of 3. Only the prefix is checked, which leaves the
        // format of the date open.
        String expired = refillText("<RefillsRemaining>3</RefillsRemaining><IsExpired>true</IsExpired>"
                + "<ExpirationDate>2026-01-31</ExpirationDate>");
        assertTrue(expired, expired.startsWith("Prescription expired on "));

        // "000" counts as zero, so the check is numeric and not a text compare. A medication with
        // no RefillsRemaining at all is not zero.
        assertTrue(MedicationDisplayUtils.isZeroRefills(med("<RefillsRemaining>000</RefillsRemaining>")));
        assertFalse(MedicationDisplayUtils.isZeroRefills(med("<RefillsRemaining>2</RefillsRemaining>")));
        assertFalse(MedicationDisplayUtils.isZeroRefills(med("")));
    }

    @Test
    public void namesFallBackFromDisplayNameToNameAndSubtextJoinsCommonNameAndDosage() {
        // The display name prefers DisplayName and falls back to Name when DisplayName is absent.
        assertEquals("Lipitor 10 mg", MedicationDisplayUtils.getMedicationDisplayName(
                med("<Name>ATORVASTATIN</Name><DisplayName>Lipitor 10 mg</DisplayName>"), context));
        assertEquals("ATORVASTATIN", MedicationDisplayUtils.getMedicationDisplayName(med("<Name>ATORVASTATIN</Name>"), context));
        // The subtext puts the common name in parentheses and adds the dosage after one space.
        // When only one part is present, it is shown alone with no stray space.
        assertEquals("(atorvastatin) 10 mg", MedicationDisplayUtils.getMedicationSubtext(
                med("<CommonName>atorvastatin</CommonName><Dosage>10 mg</Dosage>"), context));
        assertEquals("(atorvastatin)", MedicationDisplayUtils.getMedicationSubtext(med("<CommonName>atorvastatin</CommonName>"), context));
        assertEquals("10 mg", MedicationDisplayUtils.getMedicationSubtext(med("<Dosage>10 mg</Dosage>"), context));
        // CaptionType 2 gives the "Generic name: " prefix. Asking for index 1 of this one-entry
        // list returns null instead of throwing.
        Medication withNames = med("<PatientFriendlyNames><PatientFriendlyName><Text>statin</Text><CaptionType>2</CaptionType>"
                + "</PatientFriendlyName></PatientFriendlyNames>");
        assertEquals("Generic name: statin", MedicationDisplayUtils.getPatientFriendlyName(withNames.getPatientFriendlyNames(), 0, context));
        assertNull(MedicationDisplayUtils.getPatientFriendlyName(withNames.getPatientFriendlyNames(), 1, context));
    }

    @Test
    public void refillButtonShowsWhereTheRequestStands() {
        // Labels by state: a refillable medication shows "Request refill", but a pending
        // authorization turns it into "Awaiting approval". A requested refill reads its
        // RefillStatus, where 2 gives "Ready for pickup" and 1 gives "Waiting for approval".
        // Disabled or non-refillable medications show "Refill not available" when the enabled
        // argument is true, and show no label when it is false.
        assertEquals("Request refill", button(med("<IsRefillable>true</IsRefillable>"), true));
        assertEquals("Awaiting approval", button(med("<IsRefillable>true</IsRefillable>"
                + "<IsPendingAuthorization>true</IsPendingAuthorization>"), true));
        assertEquals("Ready for pickup", button(med("<IsRefillRequested>true</IsRefillRequested><RefillStatus>2</RefillStatus>"), true));
        assertEquals("Waiting for approval", button(med("<IsRefillRequested>true</IsRefillRequested><RefillStatus>1</RefillStatus>"), true));
        assertEquals("Refill not available", button(med("<IsRefillable>true</IsRefillable><IsRefillDisabled>true</IsRefillDisabled>"), true));
        assertEquals("Refill not available", button(med("<IsRefillable>false</IsRefillable>"), true));
        assertEquals("", button(med("<IsRefillable>false</IsRefillable>"), false));
    }

    private String button(Medication medication, boolean enabled) {
        TextView view = new TextView(context);
        boolean shown = MedicationDisplayUtils.applyRefillButtonState(view, medication, enabled, context, false);
        // The helper's boolean must match whether the view received any text, so "shown" means
        // exactly a non-empty label.
        assertEquals(shown, view.getText().length() > 0);
        return view.getText().toString();
    }

    private String refillText(String fields) {
        return MedicationDisplayUtils.getRefillText(med(fields), context);
    }

    private static Medication med(String fields) {
        Medication medication = XmlUtil.parseSingle("<Medication><ID>M1</ID>" + fields + "</Medication>", "Medication", Medication.class);
        // A parse that returns null fails here, rather than as a later NullPointerException inside
        // the rule being tested.
        assertNotNull(medication);
        return medication;
    }
}
