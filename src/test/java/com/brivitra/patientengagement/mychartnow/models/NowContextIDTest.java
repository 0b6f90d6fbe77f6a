/*
 * Checks the two-way mapping between NowContextID and server id strings, and the problem text it
 * builds from encounter reasons. The primary text names the principal reason when one exists;
 * otherwise it introduces the first reason as one of several. The secondary text counts the
 * reasons the primary text left out. Reasons are built by writing a name and a principal flag into
 * a Parcel and reading them back through CREATOR.
 */
package com.brivitra.patientengagement.mychartnow.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NowContextIDTest {

    private static EncounterReason reason(String name, boolean principal) {
        Parcel parcel = Parcel.obtain();
        // Written in the order createFromParcel reads them, the name and then the flag as a single
        // byte.
        parcel.writeString(name);
        parcel.writeByte((byte) (principal ? 1 : 0));
        // Rewinding to position 0 is needed, because writing leaves the position at the end of the
        // data.
        parcel.setDataPosition(0);
        EncounterReason reason = EncounterReason.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after createFromParcel has read from it.
        parcel.recycle();
        return reason;
    }

    @Test
    public void serverIdsMapToContexts() {
        assertEquals(NowContextID.Inpatient, NowContextID.getValueFromString("1"));
        assertEquals(NowContextID.EmergencyDepartment, NowContextID.getValueFromString("2"));
        assertNull(NowContextID.getValueFromString("9"));
        // An empty id gives null, as an unknown id does, and does not throw.
        assertNull(NowContextID.getValueFromString(""));
        assertEquals("2", NowContextID.getStringFromValue(NowContextID.EmergencyDepartment));
    }

    @Test
    public void problemTextNamesThePrincipalReasonAndCountsTheOthers() {
        Context context = RuntimeEnvironment.getApplication();
        NowContextID id = NowContextID.Inpatient;
        // The principal reason is chosen though it comes second in the list.
        assertEquals("You are here for Pneumonia",
                id.getPrimaryProblemText(Arrays.asList(reason("Cough", false), reason("Pneumonia", true)), context, null));
        assertEquals("You are here for reasons including Cough",
                id.getPrimaryProblemText(Arrays.asList(reason("Cough", false), reason("Fever", false)), context, null));
        // Three reasons with one named leave "2 other reasons"; the single-reason case below
        // leaves none and expects an empty string.
        assertEquals("And 2 other reasons", id.getSecondaryProblemText(Arrays.asList(reason("a", true), reason("b", false), reason("c", false)),
                context, context.getResources()));
        assertEquals("", id.getSecondaryProblemText(Arrays.asList(reason("a", true)), context, context.getResources()));
    }
}
