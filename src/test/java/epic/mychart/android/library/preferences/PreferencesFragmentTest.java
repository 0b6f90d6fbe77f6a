/*
 * Opens the settings screen, finds the custom-server switch by its key string, and sets the shared
 * MyChartManager to off. It then clicks the switch and checks that the new state reached the
 * manager and AppPreferences as well as the switch.
 */
package epic.mychart.android.library.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.preference.SwitchPreferenceCompat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The settings screen: turning on the custom server reaches the manager that picks the server. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesFragmentTest {

    @Test
    public void customServerSwitchEnablesTheCustomServer() throws Exception {
        PreferencesFragmentActivity activity = Robolectric.buildActivity(PreferencesFragmentActivity.class).setup().get();
        // Runs anything setup left queued on the main looper before the fragment is looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Assumes the preferences fragment is the first fragment the activity holds.
        PreferencesFragment fragment = (PreferencesFragment) activity.getSupportFragmentManager().getFragments().get(0);
        SwitchPreferenceCompat custom = fragment.findPreference(activity.getString(R.string.wp_key_preferences_custom_server_switch));
        MyChartManager manager = MyChartManager.getMyChartManager();
        manager.setCustomServerEnabled(activity, false); // the manager outlives a test's application
        assertFalse(custom.isChecked());

        // performClick toggles the switch and sends the change through the preference, and the
        // checks below show it reaches the manager and not just the widget.
        custom.performClick();

        assertTrue(custom.isChecked());
        assertTrue(manager.isCustomServerEnabled());
        // Kept where the manager reads it when the next screen opens.
        assertTrue(AppPreferences.getBooleanOrDefault(MyChartManager.sPrefKeyCustomServerSwitch, false));
    }
}
