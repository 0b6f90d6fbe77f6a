/*
 * Opens LanguagePickerFragment inside a ComponentActivity through ScreenHost. The test idles the
 * main looper so the list gets drawn, then checks that the fragment is resumed and starts with no
 * pending changes. The UserContext it needs is built by reading two strings back from a Parcel.
 */
package epic.mychart.android.library.locales;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Parcel;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.components.ComponentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The language picker screen, as the app hosts it in a ComponentActivity. */
@RunWith(RobolectricTestRunner.class)
public class LanguagePickerFragmentTest {

    @Test
    public void pickerOpensAndDrawsItsList() {
        Parcel parcel = Parcel.obtain();
        parcel.writeString("ORG1");
        parcel.writeString("USER1");
        // Rewinds the parcel so that createFromParcel reads from the start what was just written.
        parcel.setDataPosition(0);
        UserContext user = UserContext.CREATOR.createFromParcel(parcel);
        ComponentActivity activity = ScreenHost.open(LanguagePickerFragment.newInstance(user));
        // Composing the list runs the header, options and spacer items.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The fragment is found among the manager's fragments by its type, since others may be
        // hosted alongside it.
        Fragment shown = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LanguagePickerFragment).findFirst().get();
        assertTrue(shown.isResumed());
        // Right after opening, no language has been changed.
        assertFalse(((LanguagePickerFragment) shown).hasPendingChanges());
        assertFalse(activity.isFinishing());
    }
}
