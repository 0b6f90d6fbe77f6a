/*
 * A DialogPreference with no behavior of its own. Its three constructors pass straight to the
 * superclass so it can be inflated from preference XML, and PreferencesFragment recognizes it by
 * type to show the About dialog.
 */
package epic.mychart.android.library.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * The "About" row of the settings screen; tapping it opens {@link AboutDialogFragment}.
 */
public class AboutPreference extends DialogPreference {

    public AboutPreference(Context context) {
        super(context);
    }

    public AboutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AboutPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
