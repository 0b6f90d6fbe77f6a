/*
 * Builds a WebServer from inline XML and asks the authentication host whether and how to start the
 * forgot-password flow from a bare activity. The intent that flow starts is followed into
 * AccountManagementWebViewActivity. Its title extra and the first URL its WebView loads are
 * checked, and a server with no options is shown to offer no link.
 */
package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServerList;
import epic.mychart.android.library.utilities.XmlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "Forgot password?" on the login page opens the organization's recovery page in the app. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagementWebViewActivityTest {

    /**
     * Parses one Webserver element through XmlUtil and returns it. The options XML is spliced
     * inside ArrayOfOptions as alternating key and value elements, and an empty string gives a
     * server with no options. The raw ServerList cast is unchecked, hence the suppression.
     */
    @SuppressWarnings("unchecked")
    private static WebServer org(String options) {
        ServerList<WebServer> list = XmlUtil.parseResult("<ArrayOfWebserver><Webserver><OrgID>NWH</OrgID>"
                + "<url>https://nwh.test/MyChart/</url><loginPWlabel>Passphrase</loginPWlabel>"
                + "<ArrayOfOptions>" + options + "</ArrayOfOptions></Webserver></ArrayOfWebserver>", "Webserver", WebServer.class);
        return list.getServers().get(0);
    }

    /**
     * Depth-first search of the view tree for the first WebView, returning null when the tree has
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void forgotPasswordOpensTheOrganizationsRecoveryPage() {
        // Any FragmentActivity will do here: the calls below only use it as the activity to start
        // from.
        FragmentActivity loginPage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IAuthenticationComponentHostingApplication host = IAuthenticationComponentHostingApplication.getInstance();
        // The recovery page is on a host the organization allows before login, so it opens in the app.
        WebServer nwh = org("<key>PASSWORDRECOVERYURL</key><value>https://nwh.test/MyChart/passwordreset</value>"
                + "<key>PRELOGINALLOWEDHOSTS</key><value>nwh.test</value>");

        assertTrue(host.canLaunchForgotPasswordWorkflow(loginPage, nwh));
        // The activity is not really launched; Robolectric records the start, so
        // getNextStartedActivity returns its intent.
        host.launchForgotPasswordWorkflow(loginPage, nwh, null);
        Intent intent = shadowOf(loginPage).getNextStartedActivity();
        assertEquals(AccountManagementWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The title is the forgot-password string formatted with the server's loginPWlabel, so
        // "Passphrase" from the XML appears in it.
        assertEquals(loginPage.getString(R.string.wp_login_forgot_password, "Passphrase"), intent.getStringExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#title"));

        // Building the activity from the recorded intent gives it the same extras the workflow
        // set.
        AccountManagementWebViewActivity page = Robolectric.buildActivity(AccountManagementWebViewActivity.class, intent).setup().get();
        String loaded = shadowOf(findWebView(page.getWindow().getDecorView())).getLastLoadedUrl();
        // Only the prefix is checked, so the page may add a query string or other suffix to the
        // recovery URL.
        assertTrue(loaded, loaded.startsWith("https://nwh.test/MyChart/passwordreset"));

        // An organization without a recovery page offers no link.
        assertFalse(host.canLaunchForgotPasswordWorkflow(loginPage, org("")));
    }
}
