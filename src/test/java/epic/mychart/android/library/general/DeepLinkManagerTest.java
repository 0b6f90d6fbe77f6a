/*
 * Checks that a deep link opened before the login finishes is held rather than run, and that it is
 * released once the session becomes authenticated. The test clears the session and offers one link
 * with a foreign scheme and one with the app's scheme. It then logs in through the rule's server
 * and completes the login through the component API's refreshSession. Only after that does it ask
 * the manager to run the held link. Each step relies on the state the one before leaves behind, so
 * the assertions must keep this order.
 */
package epic.mychart.android.library.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import epic.mychart.android.library.LoggedInServerRule;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.deeplink.DeepLinkHandler;
import epic.mychart.android.library.utilities.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening a deep link: it waits for the login, and the completed login lets it through. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkManagerTest {
    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();

    @Test
    public void linkWaitsUntilTheLoginIsComplete() {
        Context context = RuntimeEnvironment.getApplication();
        // Without clearing, values left in the session could let the link run at once instead of
        // returning ExecutePendingLogin.
        Session.clearValues();
        // Only the scheme differs between these two calls. The https form is refused as
        // ExecuteFailedBadUrl, while the epichttp form is accepted and held because no login has
        // completed yet.
        assertEquals(WPAPIDeepLinkExecuteResult.ExecuteFailedBadUrl,
                DeepLinkManager.executeDeepLink(context, "https://example.org/languagepicker"));
        assertEquals(WPAPIDeepLinkExecuteResult.ExecutePendingLogin,
                DeepLinkManager.executeDeepLink(context, "epichttp://languagepicker"));

        server.logIn(",\"ShowTerms\":0,\"DeviceTimeout\":600000");
        // Logged in but the login steps (second factor, terms…) are not through yet.
        assertFalse(Session.isAuthenticated());

        // Completing the login here is what turns isAuthenticated from false to true in the next
        // assertion.
        ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class).refreshSession();

        assertTrue(Session.isAuthenticated());
        // The waiting link is taken up now instead of waiting again.
        assertNotEquals(WPAPIDeepLinkExecuteResult.ExecutePendingLogin, DeepLinkManager.executeDeepLink(context, (DeepLinkHandler.DeepLinkCallback) null));
        // The first call with a null callback already took the held link, so this second call has
        // nothing left to open and reports ExecuteFailedUnknown.
        assertEquals(WPAPIDeepLinkExecuteResult.ExecuteFailedUnknown, DeepLinkManager.executeDeepLink(context, (DeepLinkHandler.DeepLinkCallback) null));
        // A link opened with no extra parameters (an empty map) opens like any other.
        DeepLinkManager.openDeepLink(context, "epichttp://languagepicker", new java.util.HashMap<>(), null);
    }
}
