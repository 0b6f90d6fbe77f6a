/*
 * Checks how PreloginDeeplinkManager routes the links on an organization's login page. An
 * internalwebview link starts PreloginInternalWebViewActivity, which loads the link's url
 * parameter. A longstring link shows its decoded string parameter in a dialog. A real
 * FragmentActivity built by Robolectric stands in for the login page, so started activities and
 * shown dialogs can be read back through shadows. The organization comes from a proxy phonebook
 * entry that answers getOrgId with NWH.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.Collections;

/** The links of an organization's login page: its own pages in the app, its long texts in a dialog. */
@RunWith(RobolectricTestRunner.class)
public class PreloginDeeplinkManagerTest {

    private FragmentActivity loginPage;
    private OrganizationLogin org;

    @Before
    public void setUp() {
        loginPage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Apart from getOrgId, methods returning a primitive boolean give false, since null could
        // not be unboxed there, and every other method gives an empty list.
        IAuthenticationComponentAPI.IPhonebookEntry entry = (IAuthenticationComponentAPI.IPhonebookEntry) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{IAuthenticationComponentAPI.IPhonebookEntry.class},
                (proxy, method, args) -> method.getName().equals("getOrgId") ? "NWH"
                        : method.getReturnType() == boolean.class ? (Object) false : Collections.emptyList());
        org = OrganizationLogin.getSelfSubmittedInstance(entry);
    }

    @Test
    public void anInternalWebViewLinkOpensThePageInTheApp() {
        // The url query parameter is the page the new activity is expected to load.
        PreloginDeeplinkManager.handleDeeplink(loginPage, org, "epichttp://internalwebview?url=https://nwh.test/visitors");
        Intent intent = shadowOf(loginPage).getNextStartedActivity();
        assertEquals(PreloginInternalWebViewActivity.class.getName(), intent.getComponent().getClassName());

        // Building the activity from the captured Intent runs its setup, which loads the page into
        // wp_webview.
        PreloginInternalWebViewActivity page = Robolectric.buildActivity(PreloginInternalWebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.wp_webview);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The loaded URL is the link's url with an appversion query appended, so only that prefix
        // is compared.
        assertTrue(loaded, loaded.startsWith("https://nwh.test/visitors?appversion="));

        // A link without its url opens nothing.
        PreloginDeeplinkManager.handleDeeplink(loginPage, org, "epichttp://internalwebview");
        // getNextStartedActivity also removed the first Intent, so null here means the link
        // without a url started nothing.
        assertNull(shadowOf(loginPage).getNextStartedActivity());
    }

    @Test
    public void aLongStringLinkShowsItsTextInADialog() {
        // The string parameter is percent-encoded in the link and expected decoded in the dialog.
        PreloginDeeplinkManager.handleDeeplink(loginPage, org, "epichttp://longstring?string=Visiting%20hours%20are%208%20to%208.");
        // Idling the main looper runs pending work, so the dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text sits in the platform's standard message view, android.R.id.message.
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Visiting hours are 8 to 8.", message.getText().toString());
    }
}
