/*
 * Opens the add-readings screen for an empty Flowsheet and calls its fragment's validateValue
 * directly. Each refusal is compared with the formatted string resource it should return, and an
 * accepted value must return null.
 */
package epic.mychart.android.library.trackmyhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding readings: a value is checked against its row's limits before it is sent. */
@RunWith(RobolectricTestRunner.class)
public class AddReadingsValidationTest {
    @Test
    public void valuesOutsideTheRowsLimitsAreRefusedWithTheirReason() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.init(context);
        AddFlowsheetReadingsActivity activity = Robolectric.buildActivity(AddFlowsheetReadingsActivity.class,
                AddFlowsheetReadingsActivity.createFlowsheetIntent(context, new Flowsheet())).setup().get();
        AddFlowsheetReadingsFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddFlowsheetReadingsFragment) {
                fragment = (AddFlowsheetReadingsFragment) f;
            }
        }

        // The arguments run value, numeric row, has maximum, maximum, has minimum, minimum, row
        // name. "7O" holds a letter O, so it is not a number.
        assertEquals(activity.getString(R.string.wp_flowsheet_valuenotnumeric, "7O", "Pulse"),
                fragment.validateValue("7O", true, true, 110, true, 90, "Pulse", 0));
        // 120 with both bounds set reports the whole range, 90 to 110.
        assertEquals(activity.getString(R.string.wp_flowsheet_valueoutofrange, "120", "Pulse", "90", "110"),
                fragment.validateValue("120", true, true, 110, true, 90, "Pulse", 0));
        // 110 equals the maximum and passes, so the bound is inclusive.
        assertNull(fragment.validateValue("110", true, true, 110, true, 90, "Pulse", 0));
        // With only one bound set, the message names that bound alone; -1 fills the unused limit.
        assertEquals(activity.getString(R.string.wp_flowsheet_valueabovemaximum, "111", "Pulse", "110"),
                fragment.validateValue("111", true, true, 110, false, -1, "Pulse", 0));
        assertEquals(activity.getString(R.string.wp_flowsheet_valuebelowminimum, "89", "Pulse", "90"),
                fragment.validateValue("89", true, false, -1, true, 90, "Pulse", 0));
        // Text rows take any value.
        assertNull(fragment.validateValue("7O", false, true, 110, true, 90, "Note", 0));
    }
}
