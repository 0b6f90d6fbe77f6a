/*
 * Stand-in for the Belnovel record API (the server UserModule's base URL names), written from
 * V1ApiService's calls: a small HTTP server on this machine that keeps each user's records and
 * answers from them. The SDK reaches it through the "belnovel_api_url" system property.
 */
package com.belnovel.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BelnovelApiServer {

    private static final Set<String> RECORD_TYPES = new HashSet<>(Arrays.asList(
            "biometrics", "diabetes", "weight", "routine", "nutrition", "fitness", "sleep", "intraday"));

    private final HttpServer server;
    /** Access token of each user, by "organization/user". */
    private final Map<String, String> tokens = new HashMap<>();
    /** Stored records of each user, by "organization/user". */
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final Map<String, Integer> mediaSizes = new HashMap<>();
    private int nextId = 1;
    private volatile boolean available = true;

    private BelnovelApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    public static BelnovelApiServer start() throws IOException {
        return new BelnovelApiServer();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addUser(String organizationId, String userId, String accessToken) {
        tokens.put(organizationId + "/" + userId, accessToken);
    }

    public synchronized List<JsonObject> records(String organizationId, String userId) {
        List<JsonObject> list = records.get(organizationId + "/" + userId);
        return list != null ? new ArrayList<>(list) : new ArrayList<JsonObject>();
    }

    /** Bytes of the image stored for a record id, or null. */
    public synchronized Integer mediaSize(String recordId) {
        return mediaSizes.get(recordId);
    }

    /** While unavailable (down for maintenance), every call is answered 503. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (!available) {
                reply(exchange, 503, error("down for maintenance"));
                return;
            }
            synchronized (this) {
                route(exchange, body);
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    // organizations/{org}/users/{user}/{type}[/{record_id}[/media] | /activity/{activity_id}]
    private void route(HttpExchange exchange, byte[] body) throws IOException {
        String[] p = exchange.getRequestURI().getPath().substring("/v1/".length()).split("/");
        if (p.length < 5 || !p[0].equals("organizations") || !p[2].equals("users")) {
            reply(exchange, 404, error("no such resource"));
            return;
        }
        String user = p[1] + "/" + p[3];
        String type = p[4];
        String token = tokens.get(user);
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || !token.equals(header)) {
            reply(exchange, 401, error("invalid access token"));
            return;
        }
        if (!RECORD_TYPES.contains(type)) {
            reply(exchange, 404, error("no record type " + type));
            return;
        }
        String method = exchange.getRequestMethod();
        List<JsonObject> list = records.computeIfAbsent(user, k -> new ArrayList<>());
        if (p.length == 7 && p[6].equals("media") && method.equals("POST")) {
            if (!token.equals(queryParameter(exchange, "authentication_token"))) {
                reply(exchange, 401, error("invalid authentication token"));
                return;
            }
            if (find(list, "record_id", p[5]) == null) {
                reply(exchange, 404, error("no record " + p[5]));
                return;
            }
            mediaSizes.put(p[5], mediaPartSize(exchange, body));
            JsonObject media = new JsonObject();
            media.addProperty("id", "m" + p[5]);
            media.addProperty("url", "/v1/media/m" + p[5]);
            JsonObject answer = new JsonObject();
            answer.add("media", media);
            reply(exchange, 201, answer);
            return;
        }

        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement bodyToken = request.get("authentication_token");
        if (bodyToken == null || !token.equals(bodyToken.getAsString())) {
            reply(exchange, 401, error("invalid authentication token"));
            return;
        }
        JsonElement element = request.get(type);
        if (element == null || !element.isJsonObject()) {
            reply(exchange, 422, error("the body holds no " + type + " record"));
            return;
        }
        JsonObject record = element.getAsJsonObject();
        if (p.length == 5 && method.equals("POST")) {
            record.addProperty("record_id", String.valueOf(nextId++));
            list.add(record);
            reply(exchange, 201, wrap(type, record));
        } else if (p.length == 6 && method.equals("PUT")) {
            JsonObject old = find(list, "record_id", p[5]);
            if (old == null) {
                reply(exchange, 404, error("no record " + p[5]));
                return;
            }
            record.addProperty("record_id", p[5]);
            list.set(list.indexOf(old), record);
            reply(exchange, 200, wrap(type, record));
        } else if (p.length == 7 && p[5].equals("activity") && method.equals("PUT")) {
            JsonObject old = find(list, "activity_id", p[6]);
            record.addProperty("activity_id", p[6]);
            if (old == null) {
                record.addProperty("record_id", String.valueOf(nextId++));
                list.add(record);
                reply(exchange, 201, wrap(type, record));
            } else {
                record.add("record_id", old.get("record_id"));
                list.set(list.indexOf(old), record);
                reply(exchange, 200, wrap(type, record));
            }
        } else {
            reply(exchange, 405, error("method not allowed"));
        }
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject record : list) {
            if (record.has(key) && value.equals(record.get(key).getAsString())) {
                return record;
            }
        }
        return null;
    }

    private static String queryParameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }

    /** Size of the content of the form part named "media" in a multipart body. */
    private static int mediaPartSize(HttpExchange exchange, byte[] body) {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"media\"");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (part < 0 || end < start) {
            throw new IllegalArgumentException("no media part");
        }
        return end - start;
    }

    private static JsonObject wrap(String type, JsonObject record) {
        JsonObject answer = new JsonObject();
        answer.add(type, record);
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
