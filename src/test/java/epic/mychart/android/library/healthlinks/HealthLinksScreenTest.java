/*
 * Opens the health links screen against a staged account-info reply for a device that is not
 * linked, and checks that it offers Google sign-in. Setup clears the cached ExternalAccountInfo,
 * so the screen must fetch it from the server. The test idles until a view showing the sign-in
 * text appears. withText finds that view by walking the window's view tree. Afterwards the test
 * checks the request and the two data types now stored as the current account info.
 */
package epic.mychart.android.library.healthlinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import epic.mychart.android.library.R;

import epic.mychart.android.library.LoggedInServerRule;
import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Health links: the screen loads this device's link information and offers the Google sign-in to connect Fit. */
@RunWith(RobolectricTestRunner.class)
public class HealthLinksScreenTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();

    @Before
    public void setUp() throws Exception {
        // Neither the device nor the patient is linked, which is why the screen shows sign-in. The
        // reply lists two data types.
        server.reply("<GetExternalAccountInfoResponse><Success>true</Success><ExternalSource>4</ExternalSource>"
                    + "<LinkInformation><IsDeviceLinked>false</IsDeviceLinked><IsPatientLinked>false</IsPatientLinked></LinkInformation>"
                    + "<DataTypes><string>32006</string><string>32018</string></DataTypes><LinkedDevices/>"
                    + "</GetExternalAccountInfoResponse>");
        // A cached value from an earlier test could let the screen skip the request whose path and
        // body are checked below.
        ExternalAccountInfo.setCurrent(null);
    }

    /**
     * Searches depth-first, checking the view itself and then each child in order. It returns the
     * first TextView whose text equals the given string, or null if none matches. contentEquals
     * compares any CharSequence, so styled text matches as well.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theLinkInformationLoadsAndOffersGoogleSignIn() throws Exception {
        Activity activity = Robolectric.buildActivity(HealthLinksActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthLinksActivity.class)).setup().get();
        String signIn = activity.getString(R.string.wp_sign_in_with_google);
        // The reply arrives asynchronously, so the button only exists after the screen has handled
        // it. Idling until it appears avoids a race.
        LoggedInServerRule.idleUntil(() -> withText(activity.getWindow().getDecorView(), signIn) != null);
        View button = withText(activity.getWindow().getDecorView(), signIn);

        assertTrue(server.path().endsWith("/Flowsheets/GetExternalAccountInfo"));
        // The request identifies this device in its body.
        assertTrue(server.body().contains("<DeviceID>"));
        assertNotNull(button);
        // The two DataTypes entries of the reply become the current account info's data types.
        assertEquals(2, ExternalAccountInfo.getCurrent().getDataTypes().length);
    }
}
