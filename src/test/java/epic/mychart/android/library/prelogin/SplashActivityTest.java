/*
 * Drives SplashActivity with a plain launcher intent and with orgselect deep links. On the
 * launcher path nothing starts until the main looper's clock passes the configured splash delay. A
 * link starts LoginActivity at once with the organization id and a warn-upon-switching flag, and
 * no second, delayed start follows.
 */
package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The launcher: it opens the login after its delay, or at once the login of the organization a link names. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Extra key under which LoginActivity receives the chosen organization's id.
     */
    private static final String ORG_ID_EXTRA = "IAuthenticationComponentAPI#EXTRA_ORG_SELECT_ORG_ID";

    @Before
    public void loggedOut() {
        // As at a cold start: no session left over from another test of this JVM.
        Session.clearValues();
    }

    /**
     * setup runs create, start and resume, so anything SplashActivity starts during those steps
     * has been recorded on return.
     */
    private static SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void theLauncherOpensTheLoginAfterItsDelay() {
        SplashActivity splash = launch(new Intent(Intent.ACTION_MAIN));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advancing the fake clock one millisecond past the delay resource is enough to run the
        // delayed start; with a delay of 1500 the looper is idled for 1501 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.getResources().getInteger(R.integer.wp_splash_delay_millis) + 1));

        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrgSelectLinkOpensTheLoginOfThatOrganization() {
        SplashActivity splash = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("epicmychart://orgselect?orgid=NWH")));
        // Read straight after launch, without idling, so the login must have been started during
        // setup itself.
        Intent login = shadowOf(splash).getNextStartedActivity();

        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("NWH", login.getStringExtra(ORG_ID_EXTRA));
        assertTrue(login.getBooleanExtra("IAuthenticationComponentAPI#EXTRA_WARN_UPON_SWITCHING", false));
        // The link does not also start the delayed login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds of looper time have passed; a delayed login would show up here as a second
        // started activity.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The older form names the organization in the path.
        splash = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("epicmychart://orgselect/orgid=LKV")));
        // The same id handling as the query form, but read from the path segment "orgid=LKV"
        // instead of a query parameter.
        assertEquals("LKV", shadowOf(splash).getNextStartedActivity().getStringExtra(ORG_ID_EXTRA));
    }
}
