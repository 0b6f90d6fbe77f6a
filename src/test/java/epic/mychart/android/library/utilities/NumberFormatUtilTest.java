/*
 * Checks the two number formatters: display text rounds half up and groups thousands, while text
 * stored for the server never groups.
 */
package epic.mychart.android.library.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How readings are written for display and for the server. */
@RunWith(RobolectricTestRunner.class)
public class NumberFormatUtilTest {

    @Test
    public void readingsShowAsNumbersRoundedHalfUp() {
        // A reading is a number, never an amount of money.
        assertEquals("98.7", NumberFormatUtil.formatForDisplay(98.65, 1));
        // The second argument caps the fraction digits without padding them, so 1234.5 at two
        // digits keeps its single digit.
        assertEquals("1,234.5", NumberFormatUtil.formatForDisplay(1234.5, 2));
        // Values for the server have no grouping.
        assertEquals("1234567.5", NumberFormatUtil.formatForStorage(1234567.5, 1));
    }
}
