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
import java.security.SecureRandom;
import java.util.Locale;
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
            case "auth/twofactor/sendcode":
            case "twofactorauthentication/sendcode":
                return sendCode(call);
            case "auth/twofactor/validatecode":
            case "twofactorauthentication/validatecode":
                return validateCode(call);
            case "twofactorauthentication/getinfo":
                return json(twoFactorInformation(call.session.account));
            case "twofactorauthentication/verifycontactinfo":
                return verifyContactInfo(call);
            case "twofactorauthentication/updateoptinstatus":
                return updateOptInStatus(call);
            case "preferences/savepersonalpreferences":
                return savePersonalPreferences(call);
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
        String username = OrgServer.optString(request, "Username");
        JsonObject account = findAccount(call.org, username == null ? "" : username);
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
    private static final String EMAIL = "1";
    private static final String SMS = "2";
    private static final String OPT_IN = "3";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The account's two-factor settings: "optedIn", its "email" and "phone", and the code last sent (kept on the account). */
    private static JsonObject twoFactorOf(JsonObject account) {
        if (!account.has("twoFactor")) {
            account.add("twoFactor", new JsonObject());
        }
        return account.getAsJsonObject("twoFactor");
    }

    /** Where the account can get a code: by email where it has an address, by text message where it has a phone. */
    private static JsonArray destinations(JsonObject twoFactor) {
        JsonArray to = new JsonArray();
        if (!str(twoFactor, "email").isEmpty()) {
            to.add(EMAIL);
        }
        if (!str(twoFactor, "phone").isEmpty()) {
            to.add(SMS);
        }
        return to;
    }

    /** What authenticate adds about the account's two-factor authentication; an opted-in account's ticket waits for its code. */
    static void twoFactorAtLogin(OrgServer.Session session, JsonObject response) {
        JsonObject twoFactor = session.account.has("twoFactor") ? session.account.getAsJsonObject("twoFactor") : new JsonObject();
        JsonArray to = destinations(twoFactor);
        if (!twoFactor.has("optedIn") || !twoFactor.get("optedIn").getAsBoolean() || to.isEmpty()) {
            response.addProperty("TwoFactorStatus", 2);
            return;
        }
        session.twoFactorPending = true;
        // With one way to reach the user the code goes out now; with more, once the user picks one.
        if (to.size() == 1) {
            send(twoFactor, to.get(0).getAsString());
        }
        response.addProperty("TwoFactorStatus", to.size() == 1 ? 1 : 6);
        response.addProperty("TwoFactorAllowedDestinations", String.join(",", to.asList().stream().map(JsonElement::getAsString).toArray(String[]::new)));
        response.addProperty("AllowTrustedDevices", false);
        response.addProperty("MaskedEmail", mask(str(twoFactor, "email")));
        response.addProperty("MaskedPhone", mask(str(twoFactor, "phone")));
    }

    /** The services a ticket opens while its two-factor code is pending. */
    static boolean isTwoFactorService(Call call) {
        return call.is("auth/twofactor") || call.is("twofactorauthentication");
    }

    /** A new code to the user's email or phone: the stand-in keeps it on the account, as the user's mailbox would. */
    private static void send(JsonObject twoFactor, String destination) {
        twoFactor.addProperty("code", String.format("%06d", RANDOM.nextInt(1_000_000)));
        twoFactor.addProperty("sentTo", destination);
    }

    private static String mask(String address) {
        int at = address.indexOf('@');
        return address.isEmpty() ? "" : at > 0 ? address.charAt(0) + "***" + address.substring(at)
                : "***-" + address.substring(Math.max(0, address.length() - 4));
    }

    /** The statuses are the app's: 1 sent, 99 another failure (no such way to reach the user). */
    private Reply sendCode(Call call) {
        JsonObject request = call.json();
        JsonObject twoFactor = twoFactorOf(call.session.account);
        String destination = OrgServer.optString(request, "Destination");
        boolean known = destination != null && destinations(twoFactor).contains(new JsonPrimitive(destination));
        if (known) {
            send(twoFactor, destination);
            if (request.has("Workflow")) {
                twoFactor.addProperty("workflow", request.get("Workflow").getAsString());
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("SendCodeStatus", known ? "1" : "99");
        return json(response);
    }

    /** The statuses are the app's: 1 the code is the one sent (the ticket opens fully), 2 it is not. */
    private Reply validateCode(Call call) {
        JsonObject twoFactor = twoFactorOf(call.session.account);
        String code = OrgServer.optString(call.json(), "Code");
        boolean right = code != null && !code.isEmpty() && code.equals(str(twoFactor, "code"));
        if (right) {
            twoFactor.remove("code");
            call.session.twoFactorPending = false;
        }
        JsonObject response = new JsonObject();
        response.addProperty("ValidateCodeStatus", right ? "1" : "2");
        return json(response);
    }

    /** The account's two-factor information (TwoFactorInformation), for opting in or out and for the code screens. */
    private static JsonObject twoFactorInformation(JsonObject account) {
        JsonObject twoFactor = twoFactorOf(account);
        JsonObject info = new JsonObject();
        info.addProperty("AllowOptIn", true);
        info.addProperty("AllowOptInTOTP", false);
        info.addProperty("CanUpdateDemographics", false);
        info.addProperty("IsOptedIn", twoFactor.has("optedIn") && twoFactor.get("optedIn").getAsBoolean());
        info.addProperty("IsOptedInTOTP", false);
        info.addProperty("Email", str(twoFactor, "email"));
        info.addProperty("Phone", str(twoFactor, "phone"));
        info.addProperty("MaskedEmail", mask(str(twoFactor, "email")));
        info.addProperty("MaskedPhone", mask(str(twoFactor, "phone")));
        info.add("UserDeliveryMethods", destinations(twoFactor));
        JsonArray system = new JsonArray();
        system.add(EMAIL);
        system.add(SMS);
        info.add("SystemDeliveryMethods", system);
        info.addProperty("CanTrustDevice", false);
        return info;
    }

    /** Before opting in or out: the account's password, and the email or phone to use where one is given. */
    private Reply verifyContactInfo(Call call) {
        JsonObject request = call.json();
        JsonObject twoFactor = twoFactorOf(call.session.account);
        boolean verified = str(call.session.account, "password").equals(OrgServer.optString(request, "Password"));
        if (verified) {
            for (String field : new String[] { "Email", "Phone" }) {
                String value = OrgServer.optString(request, field);
                if (value != null && !value.isEmpty()) {
                    twoFactor.addProperty(field.toLowerCase(Locale.US), value);
                }
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("Success", verified);
        response.addProperty("PasswordVerified", verified);
        response.addProperty("EmailInvalid", false);
        response.addProperty("PhoneInvalid", false);
        response.addProperty("MustLogout", false);
        return json(response);
    }

    /** Opting in or out takes effect once the code of that workflow was validated. */
    private Reply updateOptInStatus(Call call) {
        JsonObject twoFactor = twoFactorOf(call.session.account);
        if (twoFactor.has("workflow") && !twoFactor.has("code")) {
            twoFactor.addProperty("optedIn", OPT_IN.equals(twoFactor.get("workflow").getAsString()));
            twoFactor.remove("workflow");
        }
        JsonObject response = new JsonObject();
        response.addProperty("OptInStatus", twoFactor.has("optedIn") && twoFactor.get("optedIn").getAsBoolean());
        return json(response);
    }
    //endregion

    //region The host API's personal preferences (WPAPIPersonManager)
    /** Nicknames and colours the embedding app sets for the session's people, kept on each patient as the personalize screens keep them. */
    private Reply savePersonalPreferences(Call call) {
        JsonElement list = call.json().get("UpdatedPersonalPreferencesList");
        boolean saved = list != null && list.isJsonArray();
        for (JsonElement e : saved ? list.getAsJsonArray() : new JsonArray()) {
            JsonObject update = e.getAsJsonObject();
            JsonObject patient = server.patientsOf(call.session).stream()
                    .filter(p -> str(p, "id").equals(str(update, "AccountID"))).findFirst().orElse(null);
            saved &= patient != null;
            if (patient != null && update.has("DisplayName")) {
                patient.addProperty("nickname", update.get("DisplayName").getAsString());
            }
            if (patient != null && update.has("ColorIndex")) {
                patient.addProperty("colorIndex", update.get("ColorIndex").getAsInt());
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("Success", saved);
        return json(response);
    }
    //endregion

    private static Reply status(int status) {
        JsonObject response = new JsonObject();
        response.addProperty("Status", status);
        return json(response);
    }
}
