/*
 * Runs an HTTP server on a free loopback port for tests and answers every request with the current
 * reply as JSON. For anything but a GET it also records the path, the Authorization header and the
 * merged JSON body in volatile fields that the test thread reads. A test sets reply before the
 * screen makes its call, points the code at url(...), reads the recorded fields afterwards and
 * calls stop when done. send runs one web service call and pumps the main looper until its
 * complete or error listener fires, so callers get the parsed result without writing their own
 * wait loop.
 */
package com.brivitra.patientengagement.infectioncontrol.webservice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivitra.patientengagement.core.webservice.IWebService;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Test helper: a local HTTP server standing for the organization's server; it records the last request and answers with {@link #reply}. */
public final class RecordingServer {
    private final HttpServer server;
    public volatile String path;
    public volatile String authorization;
    public volatile JSONObject body;
    /**
     * Read when each request is answered, so a test must set it before the call it is meant for;
     * by default it is an empty JSON object.
     */
    public volatile String reply = "{}";

    public RecordingServer() throws IOException {
        // Port 0 lets the system pick a free port, so servers of different test instances don't
        // collide, and url() reads the chosen port back; a backlog of 0 leaves the queue length to
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A web view's load of a page (a GET) is answered but not recorded: it is no web service call.
            boolean call = !"GET".equals(exchange.getRequestMethod());
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream stream = exchange.getRequestBody()) {
                // The request body is drained completely, even for a GET, before any response is
                // sent.
                stream.transferTo(in);
            }
            // The body is recorded before the path, so a test that waits for the path reads this call's body.
            body = call ? readParameters(in.toString("UTF-8")) : body;
            path = call ? exchange.getRequestURI().getPath() : path;
            authorization = call ? exchange.getRequestHeaders().getFirst("Authorization") : authorization;
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length given is the byte count of the UTF-8 reply, not its character count, so
            // the client reads a fixed-length body that matches what is written.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
    }

    /** The parameters of a JSON body; the app writes one {"Key":value} object per parameter, one after another. */
    static JSONObject readParameters(String text) {
        try {
            JsonObject merged = new JsonObject();
            JsonReader reader = new JsonReader(new StringReader(text));
            // Lenient mode lets one reader step past a top-level object and start the next; each
            // object's keys are copied into merged, so a later duplicate key overwrites an earlier
            // one. For example, {"Mode":"x"}{"Parameters":[]} becomes
            // {"Mode":"x","Parameters":[]}, and an empty body ends at once and gives an empty
            // object.
            reader.setLenient(true);
            while (reader.peek() != JsonToken.END_DOCUMENT) {
                JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> merged.add(e.getKey(), e.getValue()));
            }
            return new JSONObject(merged.toString());
        } catch (Exception e) {
            return null;
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the request and waits for its listener; returns the parsed response, or null after an error. */
    public static <T> T send(IWebService<T> service) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        // The value is stored before done is set, so once the loop sees done it also sees the
        // result.
        service.setCompleteListener(value -> {
            result.set(value);
            done.set(true);
        }).setErrorListener(e -> done.set(true)).run();
        // At most 200 rounds of idling the main looper and sleeping 25 ms, about 5 seconds, before
        // giving up; the result is then null if neither listener ran.
        for (int i = 0; i < 200 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return result.get();
    }
}
