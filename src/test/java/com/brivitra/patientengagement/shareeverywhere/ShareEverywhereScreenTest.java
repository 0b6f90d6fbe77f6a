/*
 * Drives the share screen through its component API against a local recording server: tap the
 * request button, type a name in the dialog, confirm, then wait for the token view. The first test
 * checks the request path, the name sent in the JSON body and the token shown. The second keeps
 * the screen paused while the reply arrives, and expects the token to be shown after resume with
 * no loading dialog left behind. The teardown stops the server and clears the shared context
 * provider.
 */
package com.brivitra.patientengagement.shareeverywhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.patientengagement.ScreenHost;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IShareEverywhereComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.infectioncontrol.webservice.RecordingServer;

import epic.mychart.android.library.LoggedInServerRule;
import epic.mychart.android.library.components.ComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Share Everywhere: the user names who the record is for, the server gives a token and the screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class ShareEverywhereScreenTest {

    private final RecordingServer server;

    public ShareEverywhereScreenTest() throws Exception {
        server = new RecordingServer();
    }

    @After
    public void stop() {
        server.stop();
        ContextProvider.getInstance().clear();
    }

    @Test
    public void requestedTokenIsShownForTheNamedAccessor() throws Exception {
        server.reply = "{\"ShareEverywhereToken\":\"ABCD-1234\",\"Expiration\":\"/Date(4070908800000)/\"}";
        IShareEverywhereComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class);
        ComponentActivity activity = ScreenHost.open(api.getShareFragment(ScreenHost.encounter(server)));

        ((ViewGroup) activity.findViewById(R.id.wp_share_everywhere_request_token_button)).getChildAt(0).performClick();
        // Running the main looper lets the click's work, including showing the dialog, finish
        // before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wp_share_everywhere_alert_edittext)).setText("Dr. Smith");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the token view exists, since the token appears only after the server's reply
        // is handled.
        LoggedInServerRule.idleUntil(() -> activity.findViewById(R.id.wp_share_everywhere_share_token) != null);
        TextView token = activity.findViewById(R.id.wp_share_everywhere_share_token);

        assertEquals("/Interconnect_2017/0/ShareEverywhere/GetShareToken", server.path);
        // The server records the request body as JSON; the name typed in the dialog must arrive as
        // AccessorName.
        assertEquals("Dr. Smith", server.body.getString("AccessorName"));
        assertEquals("ABCD-1234", token.getText().toString());
    }

    @Test
    public void aTokenThatArrivesWhileTheAppIsLeftIsShownOnReturn() throws Exception {
        server.reply = "{\"ShareEverywhereToken\":\"ABCD-1234\",\"Expiration\":\"/Date(4070908800000)/\"}";
        IShareEverywhereComponentAPI api = ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class);
        ActivityController<ComponentActivity> screen = Robolectric.buildActivity(ComponentActivity.class,
                ComponentActivity.createIntent(RuntimeEnvironment.getApplication(), api.getShareFragment(ScreenHost.encounter(server)))).setup();
        ComponentActivity activity = screen.get();

        ((ViewGroup) activity.findViewById(R.id.wp_share_everywhere_request_token_button)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.wp_share_everywhere_alert_edittext)).setText("Dr. Smith");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pausing right after confirming means the reply can arrive while the screen is not
        // resumed.
        screen.pause();
        // Waits until the request has reached the server before the loop below gives the reply
        // time to come back.
        LoggedInServerRule.idleUntil(() -> server.path != null);
        // Twenty rounds of main looper work and 25 ms sleeps, about half a second in all, while
        // the screen stays paused.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        screen.resume();
        LoggedInServerRule.idleUntil(() -> activity.findViewById(R.id.wp_share_everywhere_share_token) != null);
        TextView token = activity.findViewById(R.id.wp_share_everywhere_share_token);

        // Reading the text only when the view exists turns a missing token view into an assertion
        // failure rather than a NullPointerException.
        assertEquals("ABCD-1234", token == null ? null : token.getText().toString());
        // No fragment with the loading dialog's tag may remain once the token is shown.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LoadingDialog$Tag"));
    }
}
