package epic.mychart.android.library.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;


import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod;
import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.sun.net.httpserver.HttpServer;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Account settings: changing the password from the password screen, and the checks made before asking the server. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {
    private HttpServer server;
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private PasswordChangeActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("path", exchange.getRequestURI().getPath());
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = "<SetPasswordResponse><PasswordStatus>2</PasswordStatus></SetPasswordResponse>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.init(context);
        MyChartManager.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/MyChart");
        Session.clearValues();
        Session.put("keep_sPatientUsername", "amy");
        Session.put("keep_sTicket", new SessionTicket("ticket-1", TicketEncryptionMethod.NO_ENCRYPTION));
        activity = Robolectric.buildActivity(PasswordChangeActivity.class,
                PasswordChangeActivity.createIntent(context, PasswordChangeActivity.PasswordChangeType.PasswordReset)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        Session.clearValues();
    }

    private void submit(String oldPassword, String newPassword, String confirm) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.wp_old_password_edittext)).setText(oldPassword);
        ((EditText) activity.findViewById(R.id.wp_new_password_edittext)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.wp_confirm_password_edittext)).setText(confirm);
        clickable(activity.findViewById(R.id.wp_password_change_submit_button)).performClick();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && ShadowDialog.getLatestDialog() == null) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The view of a button that holds its click listener (a CoreButton passes it to its inner button). */
    private static android.view.View clickable(android.view.View view) {
        if (view.hasOnClickListeners() || !(view instanceof android.view.ViewGroup)) {
            return view;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View found = clickable(group.getChildAt(i));
            if (found.hasOnClickListeners()) {
                return found;
            }
        }
        return view;
    }

    @Test
    public void aWrongCurrentPasswordIsReportedFromTheServersAnswer() throws Exception {
        submit("old-Pass1", "new-Pass2", "new-Pass2");

        assertTrue(seen.get("path").endsWith("/auth/ResetPassword"));
        assertTrue(seen.get("body").contains("<OldPassword>old-Pass1</OldPassword>"));
        assertTrue(seen.get("body").contains("<NewPassword>new-Pass2</NewPassword>"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.wp_settings_password_error_incorrect_old),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void passwordsThatDoNotMatchOrRepeatTheOldOneAreNotSent() throws Exception {
        submit("old-Pass1", "new-Pass2", "new-Pass3");
        assertEquals(activity.getString(R.string.wp_settings_password_confirm_not_same), ShadowToast.getTextOfLatestToast());

        submit("same-Pass1", "same-Pass1", "same-Pass1");
        assertEquals(activity.getString(R.string.wp_settings_password_fields_same), ShadowToast.getTextOfLatestToast());
        assertNull(seen.get("path"));
    }
}
