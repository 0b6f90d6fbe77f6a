/*
 * Base for screens shown before login, which open the preferences with request code zero unless a
 * subclass overrides it.
 */
package epic.mychart.android.library.customactivities;

/**
 * A screen shown before the user logs in.
 */
public abstract class PreLoginMyChartActivity extends TitledMyChartActivity {

    /**
     * @return The request code this screen uses to open the preferences.
     */
    protected int getPreferencesRequestCode() {
        return 0;
    }
}
