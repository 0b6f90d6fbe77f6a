/*
 * A JUnit rule that runs a local HTTP server on a free loopback port, points the app's server URL
 * at it, and seeds a session with a username and a ticket. It records each request, keyed by path,
 * body, last path segment and lower-cased header names. Each request is answered with a reply
 * chosen by path ending, or with the default reply, using a settable status code. logIn and
 * addPatient build a fuller logged-in session on the same server. idleUntil drives the main looper
 * while requests are handled on the server's own thread.
 */
package epic.mychart.android.library;

import android.content.Context;
import android.os.Looper;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod;
import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.DictionaryCache;
import epic.mychart.android.library.utilities.Session;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * A local stand-in for the organization's web services, with the app's session pointed at it. It keeps the last
 * request's path and body (and each body under the last part of its path) and answers with the reply set for the
 * end of the path, else the default reply.
 */
public class LoggedInServerRule extends ExternalResource {
    private HttpServer server;
    /**
     * The handler runs on the server's thread while tests read on theirs, so both maps are
     * concurrent and the reply and status fields are volatile.
     */
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private volatile String reply = "";
    private volatile int status = 200;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back. A backlog of 0 means
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.put("path", path);
            seen.put("body", body);
            // The last segment also keys its body. For example,
            // /MyChart/preferences/savePreferencesReview is stored under savePreferencesReview.
            seen.put(path.substring(path.lastIndexOf('/') + 1), body);
            // Only the first value of each header is kept. Keys are lower-cased so that header()
            // lookups ignore case.
            exchange.getRequestHeaders().forEach((k, v) -> seen.put("header:" + k.toLowerCase(), v.get(0)));
            String answer = reply;
            // Every reply key that ends the path replaces the default, so a path matching none
            // gets the default reply.
            for (Map.Entry<String, String> entry : replies.entrySet()) {
                if (path.endsWith(entry.getKey())) {
                    answer = entry.getValue();
                }
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows. An empty reply therefore sends
            // headers only, and writing zero bytes is harmless.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            // Closing the response stream completes the exchange.
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        AppPreferences.init(RuntimeEnvironment.getApplication());
        MyChartManager.setServerUrl(url());
        Session.clearValues();
        Session.put("keep_sPatientUsername", "amy");
        // The username and ticket go under keep_ keys after the session is cleared. Clearing
        // afterwards would drop them.
        Session.put("keep_sTicket", new SessionTicket("ticket-1", TicketEncryptionMethod.NO_ENCRYPTION));
    }

    @Override
    protected void after() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
        Session.clearValues();
    }

    public String url() {
        // Every request path begins with /MyChart because that is the base the app is given.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/MyChart";
    }

    /** The default reply. */
    public void reply(String text) {
        reply = text;
    }

    /** The reply to requests whose path ends with the given text. */
    public void replyTo(String pathEnd, String text) {
        replies.put(pathEnd, text);
    }

    public void status(int code) {
        status = code;
    }

    /**
     * This returns null until the first request arrives, which tests use to prove that nothing was
     * sent.
     */
    public String path() {
        return seen.get("path");
    }

    public String body() {
        return seen.get("body");
    }

    /** The body of the last request to the service named by the last part of its path. */
    public String bodyOf(String service) {
        return seen.get(service);
    }

    public String header(String name) {
        return seen.get("header:" + name.toLowerCase());
    }

    /**
     * Logs the patient "amy" in at an organization served here, the way a password login ends, with her own patient
     * access; the JSON adds fields to the authentication answer (such as AllowedServiceAreas).
     */
    public void logIn(String moreAuthJson) {
        Context context = RuntimeEnvironment.getApplication();
        Session.clearValues();
        // A phonebook answer with one Webserver whose url is this server becomes the organization
        // the login uses.
        WebServer org = (WebServer) DictionaryCache.parseResult("<GetPhonebookResponse><Webserver><OrgID>ORG1</OrgID><name>Clinic</name>"
                + "<url>" + url() + "</url></Webserver></GetPhonebookResponse>", "Webserver", WebServer.class).getItems().get(0);
        // The extra JSON is appended after AuthUsername inside the object, so it must start with a
        // comma, for example ,"AllowedServiceAreas":[...], or be empty.
        Session.onInitialLoginCompleted(context, new Gson().fromJson("{\"Ticket\":\"t-1\",\"Method\":0,\"AuthUsername\":\"amy\"" + moreAuthJson + "}",
                com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.class),
                org, IAuthenticationComponentAPI.LoginRequest.AuthType.PASSWORD);
        ContextProvider.getInstance().setOrganization(org);
        // The patient access is built from the authentication answer the session now holds.
        addPatient(new PatientAccess(Session.getAuthenticateResponse()));
    }

    /** Makes the given patient the session's only, current patient. */
    public void addPatient(PatientAccess patient) {
        ArrayList<PatientAccess> patients = new ArrayList<>();
        patients.add(patient);
        Session.put("keep_sPatientAccess", patients);
        // Index 0 selects the only entry in the list just stored.
        Session.put("iLocalUserIndex", 0);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // On timeout the method returns quietly, leaving the test's own assertions to report the
        // failure. The 20 ms sleep gives server and background threads time to finish.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
