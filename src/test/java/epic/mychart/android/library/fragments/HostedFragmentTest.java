/*
 * Hosts a small HostedFragment subclass in a ComponentActivity through ScreenHost and reaches its
 * protected helpers through package-visible wrappers. The tests check that an OK alert shows its
 * message and title and closes the screen only after it is dismissed. They also check that a
 * loading dialog shows its message without changing the activity title and hides on request, and
 * that finishing the fragment finishes the activity.
 */
package epic.mychart.android.library.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.brivitra.patientengagement.ScreenHost;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** A screen's fragment hands alerts and "done" to the screen that hosts it. */
@RunWith(RobolectricTestRunner.class)
public class HostedFragmentTest {

    /** A feature fragment as the app writes them. */
    public static class Probe extends HostedFragment {
        void alert() {
            // The final true makes the alert close the screen once it is dismissed, which the
            // first test checks.
            displayOkAlertForFragment(R.string.wp_generic_networkerror, R.string.wp_generic_networkerrortitle, true);
        }

        void done() {
            finishFragment();
        }

        void loading(String message) {
            showLoadingDialog(message);
        }
    }

    private static ComponentActivity open() {
        Probe probe = new Probe();
        // An empty bundle is set before hosting so the fragment starts with non-null arguments.
        probe.setArguments(new Bundle());
        return ScreenHost.open(probe);
    }

    private static Probe shown(ComponentActivity activity) {
        // Found by type because the manager can hold other fragments. get() fails the test if no
        // probe is present.
        return (Probe) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Probe).findFirst().get();
    }

    @Test
    public void alertShowsMessageUnderTitleAndClosesTheScreen() {
        ComponentActivity activity = open();
        shown(activity).alert();

        // Robolectric records the latest dialog shown, which is how the test reaches the alert
        // without a reference from the fragment.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.wp_generic_networkerror),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The title is read from the AppCompat alert title view, so the alert is built as an
        // AppCompat dialog.
        assertEquals(activity.getString(R.string.wp_generic_networkerrortitle),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertFalse(activity.isFinishing());
        dialog.dismiss();
        // Idling the main looper runs work queued by the dismissal before isFinishing is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadingMessageShowsInADialogUntilLoaded() {
        ComponentActivity activity = open();
        CharSequence title = activity.getTitle();
        shown(activity).loading("Loading information");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading information", ((TextView) dialog.findViewById(R.id.wp_loading_message)).getText().toString());
        // Showing the loading message must leave the activity title unchanged.
        assertEquals(title, activity.getTitle());
        shown(activity).hideLoadingDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFinishedFragmentClosesItsScreen() {
        ComponentActivity activity = open();
        shown(activity).done();
        // No looper idle is needed here, because the activity is already finishing when
        // finishFragment returns.
        assertTrue(activity.isFinishing());
    }
}
