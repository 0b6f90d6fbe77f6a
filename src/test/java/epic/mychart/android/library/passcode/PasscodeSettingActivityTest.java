/*
 * Drives PasscodeSettingActivity in UPDATE mode by clicking its digit buttons and reading the
 * prompt. A four-digit first entry leads to a re-enter prompt. A different second entry shows the
 * mismatch prompt and starts both entries over. Two matching entries finish the screen with
 * RESULT_OK.
 */
package epic.mychart.android.library.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Choosing a new passcode: four digits, entered twice alike. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeSettingActivityTest {

    /**
     * KEYS is indexed by digit value, so KEYS[d] is the button for digit d.
     */
    private static final int[] KEYS = {R.id.Passcode_Button0, R.id.Passcode_Button1, R.id.Passcode_Button2, R.id.Passcode_Button3,
            R.id.Passcode_Button4, R.id.Passcode_Button5, R.id.Passcode_Button6, R.id.Passcode_Button7, R.id.Passcode_Button8,
            R.id.Passcode_Button9};

    private PasscodeSettingActivity screen;

    /**
     * digit - '0' turns a character into its index in KEYS. The field is read before idling, and
     * then the main looper advances 400 ms so that any posted or delayed work after a full entry
     * runs before the next step.
     */
    private String enter(String digits) {
        for (char digit : digits.toCharArray()) {
            screen.findViewById(KEYS[digit - '0']).performClick();
        }
        String typed = ((EditText) screen.findViewById(R.id.Passcode_Text)).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return typed;
    }

    private String prompt() {
        return ((TextView) screen.findViewById(R.id.Passcode_Prompt)).getText().toString();
    }

    @Test
    public void aNewPasscodeIsTakenOnlyWhenEnteredTwiceAlike() {
        screen = Robolectric.buildActivity(PasscodeSettingActivity.class, PasscodeSettingActivity.createIntent(
                RuntimeEnvironment.getApplication(), PasscodeSettingActivity.PasscodeSettingType.UPDATE, "pw")).setup().get();

        // Five presses leave "1234" in the field, so entry stops at four digits. After idling, the
        // prompt asks for the entry again and the field is empty.
        assertEquals("1234", enter("12345"));
        assertEquals(screen.getString(R.string.wp_passcode_reenter), prompt());
        assertEquals("", ((EditText) screen.findViewById(R.id.Passcode_Text)).getText().toString());

        // "1243" differs from the first entry "1234", so the mismatch prompt appears and the
        // screen stays open.
        enter("1243");
        assertEquals(screen.getString(R.string.wp_passcode_unmatch), prompt());
        assertFalse(screen.isFinishing());

        // After a mismatch both entries start over.
        enter("1243");
        // The first "1243" after the mismatch counts as a new first entry, which brings back the
        // re-enter prompt. The next "1243" matches it.
        assertEquals(screen.getString(R.string.wp_passcode_reenter), prompt());
        enter("1243");
        // A matching pair ends the screen with RESULT_OK.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
