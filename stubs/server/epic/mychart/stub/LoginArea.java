/*
 * The organization-server stand-in's secondary-login, token, SAML, two-factor and device services (OrgServer hands them here),
 * computed from each patient's data in orgserver.json and the request.
 */
package epic.mychart.stub;

import static epic.mychart.stub.OrgServer.element;
import static epic.mychart.stub.OrgServer.findAccount;
import static epic.mychart.stub.OrgServer.json;
import static epic.mychart.stub.OrgServer.str;
import static epic.mychart.stub.OrgServer.xml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import epic.mychart.stub.OrgServer.Call;
import epic.mychart.stub.OrgServer.Reply;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

final class LoginArea implements OrgServer.Area {

    /** Login statuses the app reads (LoginStatus). */
    private static final int INVALID_TOKEN = 4002;
    /** Add-device statuses the app reads (AddDeviceResponse.Status). */
    private static final int DEVICE_ADDED = 300;
    private static final int USER_MISMATCH = 303;

    private final OrgServer server;

    LoginArea(OrgServer server) {
        this.server = server;
    }

    @Override
    public Reply answer(Call call) {
        switch (call.service) {
            case "auth/device/add":
                return addDevice(call);
            case "auth/device/authenticate":
                return deviceLogin(call);
            case "token/authenticate":
            case "oauthtoken/authenticate":
                return tokenLogin(call);
            default:
                return null;
        }
    }

    //region Devices: passcode and biometric login
    /** The devices linked to an account (kept on the account, made on first use). */
    private static JsonArray devicesOf(JsonObject account) {
        if (!account.has("devices")) {
            account.add("devices", new JsonArray());
        }
        return account.getAsJsonArray("devices");
    }

    /**
     * Links this device to the session's account and issues the token it logs in with from now on. A password, where one
     * is sent, must be the account's; an empty one is taken on the strength of the session (the app's onboarding sends none).
     */
    private Reply addDevice(Call call) {
        String username = call.xml("Username");
        String password = call.xml("Password");
        int status;
        String token = "";
        if (username == null || !username.equalsIgnoreCase(str(call.session.account, "username"))) {
            status = USER_MISMATCH;
        } else if (password != null && !password.isEmpty() && !password.equals(str(call.session.account, "password"))) {
            status = 2;
        } else {
            String id = call.xml("ID");
            JsonArray devices = devicesOf(call.session.account);
            devices.asList().removeIf(d -> str(d.getAsJsonObject(), "ID").equals(id));
            token = UUID.randomUUID().toString();
            JsonObject device = new JsonObject();
            device.addProperty("ID", id);
            device.addProperty("Name", call.xml("Name"));
            device.addProperty("Model", call.xml("Model"));
            device.addProperty("AppID", call.xml("AppID"));
            device.addProperty("Status", "1");
            device.addProperty("Token", token);
            devices.add(device);
            status = DEVICE_ADDED;
        }
        return xml("<AddDeviceResponse>" + element("AuthenticationToken", token) + element("Status", String.valueOf(status))
                + "</AddDeviceResponse>");
    }

    /** A log in with the token a linked device keeps (behind its passcode or biometrics). */
    private Reply deviceLogin(Call call) {
        JsonObject request = call.json();
        JsonObject account = findAccount(call.org, OrgServer.optString(request, "Username") == null ? "" : request.get("Username").getAsString());
        String token = OrgServer.optString(request, "AuthenticationToken");
        if (account != null && token != null) {
            for (JsonElement d : devicesOf(account)) {
                if (token.equals(str(d.getAsJsonObject(), "Token"))) {
                    return json(server.login(call.org, account));
                }
            }
        }
        return status(INVALID_TOKEN);
    }
    //endregion

    //region One-time login tokens: the organization's sign-in pages (SAML, external sign-in) issue them
    /** Where the organization's sign-in pages are, after the organization's address. */
    static final String SAML_PAGES = "mychart/authentication/saml/";

    /**
     * The organization's sign-in page. Its form, posted with the account's username and password, sends the browser on with
     * a one-time token: to ShowMobileLoginPage, whose address the app's SAML web view reads, or, for a sign-in the app opened
     * in the phone's browser (a "scheme" was given), back into the app with a tokenlogin link. Its Logout page signs out.
     */
    static Reply samlPage(OrgServer server, JsonObject org, String page, Map<String, String> query) {
        if (page.equalsIgnoreCase("logout")) {
            return new Reply(200, "text/html", "<html><body>You are signed out of " + OrgServer.esc(str(org, "name")) + ".</body></html>");
        }
        if (!page.equalsIgnoreCase("login")) {
            return page.equalsIgnoreCase("showmobileloginpage") ? new Reply(200, "text/html", "<html><body>Logging in...</body></html>")
                    : OrgServer.notFound(page);
        }
        String username = query.getOrDefault("username", "");
        JsonObject account = findAccount(org, username);
        if (account == null || !str(account, "password").equals(query.get("password"))) {
            return new Reply(200, "text/html", "<html><head><title>" + OrgServer.esc(str(org, "name")) + "</title></head><body>"
                    + (query.containsKey("password") ? "<p>The username or password is not right.</p>" : "")
                    + "<form method=\"post\" action=\"\"><input name=\"username\"><input name=\"password\" type=\"password\">"
                    + "<button type=\"submit\">Log in</button></form></body></html>");
        }
        String token = UUID.randomUUID().toString();
        if (!account.has("loginTokens")) {
            account.add("loginTokens", new JsonArray());
        }
        account.getAsJsonArray("loginTokens").add(token);
        String name = enc(str(account, "username"));
        Reply next = new Reply(302, "text/html", "");
        next.location = query.containsKey("scheme")
                ? query.get("scheme") + "://tokenlogin?orgid=" + enc(str(org, "orgId")) + "&username=" + name + "&authtoken=" + enc(token)
                : server.orgUrl(org) + "mychart/Authentication/SAML/ShowMobileLoginPage?token=" + enc(token) + "&username=" + name;
        return next;
    }

    /** A log in with a one-time token: it opens a session once, and is refused after. */
    private Reply tokenLogin(Call call) {
        JsonObject request = call.json();
        String token = OrgServer.optString(request, "Token");
        String username = OrgServer.optString(request, "Username");
        for (JsonElement a : call.org.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            if (token != null && account.has("loginTokens") && account.getAsJsonArray("loginTokens").remove(new JsonPrimitive(token))
                    && (username == null || username.isEmpty() || username.equalsIgnoreCase(str(account, "username")))) {
                return json(server.login(call.org, account));
            }
        }
        return status(INVALID_TOKEN);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
    //endregion

    //region Two-factor authentication
    /** What authenticate adds about the account's two-factor authentication. */
    static void twoFactorAtLogin(OrgServer.Session session, JsonObject response) {
        response.addProperty("TwoFactorStatus", 2);
    }

    /** The services a ticket opens while its two-factor code is pending. */
    static boolean isTwoFactorService(Call call) {
        return call.is("auth/twofactor") || call.is("twofactorauthentication");
    }
    //endregion

    private static Reply status(int status) {
        JsonObject response = new JsonObject();
        response.addProperty("Status", status);
        return json(response);
    }
}
