package epic.mychart.android.library.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.DictionaryCache;
import epic.mychart.android.library.utilities.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Writing a message to the care team: its one recipient, the checks before sending, and the send. */
@RunWith(RobolectricTestRunner.class)
public class ComposeMessageTest {
    private HttpServer server;
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.put(path.substring(path.lastIndexOf('/') + 1), new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String reply = path.endsWith("/medicalAdviceRecipients")
                    ? "<MedicalAdviceSettings><ProviderList><WPMessageRecipient><ID>P7</ID><Name>Dr. Lee</Name></WPMessageRecipient>"
                      + "</ProviderList></MedicalAdviceSettings>"
                    : path.endsWith("/SendMessage") ? "<SendMessageResponse><Success>true</Success></SendMessageResponse>" : "";
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        AppPreferences.init(context);
        Session.clearValues();
        // Signed in as the patient herself.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/MyChart";
        WebServer org = (WebServer) DictionaryCache.parseResult("<GetPhonebookResponse><Webserver><OrgID>ORG1</OrgID><name>Clinic</name>"
                + "<url>" + url + "</url></Webserver></GetPhonebookResponse>", "Webserver", WebServer.class).getItems().get(0);
        Session.onInitialLoginCompleted(context, new Gson().fromJson("{\"Ticket\":\"t-1\",\"Method\":0,\"AuthUsername\":\"amy\"}",
                com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.class), org,
                IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD);
        ArrayList<PatientAccess> patients = new ArrayList<>();
        patients.add(new PatientAccess(Session.getAuthenticateResponse()));
        Session.put("keep_sPatientAccess", patients);
        Session.put("iLocalUserIndex", 0);
    }

    @After
    public void tearDown() {
        server.stop(0);
        Session.clearValues();
    }

    @Test
    public void aMessageNeedsASubjectAndGoesToTheOnlyRecipient() throws Exception {
        ComposeActivity activity = Robolectric.buildActivity(ComposeActivity.class, ComposeActivity.createIntentForType(context, Message.MessageType.kMessageTypeMedicalAdvice)).setup().get();
        await(() -> activity.isContentReady());

        assertEquals("Dr. Lee", ((TextView) activity.findViewById(R.id.Compose_ToText)).getText().toString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ComposeMenu_Send));
        assertEquals(context.getString(R.string.wp_compose_alert_entersubject), latestDialogMessage());
        assertTrue(!seen.containsKey("SendMessage"));

        ((EditText) activity.findViewById(R.id.Compose_SubjectNone)).setText("Lab question");
        ((EditText) activity.findViewById(R.id.Compose_Message)).setText("Is my result normal?");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.ComposeMenu_Send));
        await(() -> seen.containsKey("SendMessage") && context.getString(R.string.wp_compose_alert_messagesent).equals(latestDialogMessage()));

        String sent = seen.get("SendMessage");
        assertTrue(sent, sent.contains("<To>P7</To>"));
        assertTrue(sent, sent.contains("<Subject>Lab question</Subject>"));
        assertTrue(sent, sent.contains("<Body>Is my result normal?</Body>"));
        assertEquals(context.getString(R.string.wp_compose_alert_messagesent), latestDialogMessage());
    }

    private static String latestDialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
