/*
 * Inflates the settings from XML and changes two behaviors: a change to the custom server switch
 * is also passed on to MyChartManager, and AboutPreference opens its own dialog fragment instead
 * of getting the default dialog handling.
 */
package epic.mychart.android.library.preferences;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * The app's settings screen (custom server, phone book, diagnostics and "About"), built from
 * res/xml/wp_preferences_lib_base.xml. The values are kept in the default shared preferences under
 * the wp_key_preferences_* keys, where MyChartManager reads them.
 */
public class PreferencesFragment extends PreferenceFragmentCompat {

    /**
     * Used to look up an About dialog that is already showing, so a second one is never stacked on
     * top of it.
     */
    static final String ABOUT_DIALOG_TAG = "epic.mychart.android.library.preferences.PreferencesFragment#about";

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.wp_preferences_lib_base, rootKey);
        // MyChartManager keeps the custom server switch in its own store and broadcasts the change.
        Preference customServer = findPreference(getString(R.string.wp_key_preferences_custom_server_switch));
        if (customServer != null) {
            // Boolean.TRUE.equals treats a null or non-Boolean value as false. The listener
            // returns true even when the call throws, so the preference still saves the new value
            // although MyChartManager may not have taken it.
            customServer.setOnPreferenceChangeListener((preference, value) -> {
                try {
                    MyChartManager.getMyChartManager().setCustomServerEnabled(requireContext(), Boolean.TRUE.equals(value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof AboutPreference) {
            // Checking by tag prevents a duplicate dialog after a quick second tap, or when a
            // dialog fragment has been restored after recreation.
            if (getParentFragmentManager().findFragmentByTag(ABOUT_DIALOG_TAG) == null) {
                AboutDialogFragment.newInstance(this).show(getParentFragmentManager(), ABOUT_DIALOG_TAG);
            }
            return;
        }
        // Every other dialog preference gets the default handling of PreferenceFragmentCompat.
        super.onDisplayPreferenceDialog(preference);
    }
}
