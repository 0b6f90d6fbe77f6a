/*
 * The organization-server stand-in's alerts, deep-link, web-page, push, proxy, personalize, account-settings and linked-organization services (OrgServer hands them here),
 * computed from each patient's data in orgserver.json and the request.
 */
package epic.mychart.stub;

import static epic.mychart.stub.OrgServer.element;
import static epic.mychart.stub.OrgServer.str;
import static epic.mychart.stub.OrgServer.xml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import epic.mychart.stub.OrgServer.Call;
import epic.mychart.stub.OrgServer.Reply;

final class AccountArea implements OrgServer.Area {

    private static final String[] DEVICE_FIELDS = { "ID", "Name", "Model", "AppID", "Status", "OSVersion", "PNStatus", "PNToken", "SenderID" };

    private final OrgServer server;

    AccountArea(OrgServer server) {
        this.server = server;
    }

    @Override
    public Reply answer(Call call) {
        switch (call.service) {
            case "alerts":
                return alerts(call);
            case "auth/device/list":
                return devices(call);
            case "auth/device/remove":
                return removeDevice(call);
            case "auth/device/removeall":
                devicesOf(call).asList().clear();
                return xml("<RemoveDevicesResponse><Success>true</Success></RemoveDevicesResponse>");
            case "auth/device/save":
                return saveDevice(call);
            case "pushnotification/pushnotificationdetails":
                return pushNotificationDetails(call);
            case "auth/resetpassword":
            case "auth/setnewpassword":
                return changePassword(call);
            case "preferences/getpatientpreferences":
                return preferences(call);
            case "preferences/savepreferencesreview":
                return savePreferences(call);
            case "logaudit":
                return logAudit(call);
            case "preferences/setpatientdisplayname":
                return personalize(call, "nickname", call.xml("DisplayName"));
            case "preferences/setmychartpatientphoto":
                return personalize(call, "photo", call.xml("Data"));
            case "preferences/removemychartpatientphoto":
                return personalize(call, "photo", null);
            case "getcommunityupdatestatus":
                return communityUpdateStatus(call);
            default:
                return null;
        }
    }

    /** The page each mode of the app's hidden web session ends on, named as the app counts a success (WebSessionManager). */
    private static final Map<String, String> SESSION_PAGES = Map.of("keepalive", "keepalive", "keepaliveasp", "keepalive.asp", "logout", "default.asp");

    /** The name of the login-token page of this mode: a web session's own, or "page". */
    static String sessionPage(String mode) {
        return SESSION_PAGES.getOrDefault(mode == null ? "" : mode.toLowerCase(Locale.US), "page");
    }

    static boolean isSessionPage(String page) {
        return SESSION_PAGES.containsValue(page);
    }

    /** The name the app shows for a patient: the nickname given to it, else its name. */
    static String displayName(JsonObject patient) {
        return patient.has("nickname") ? str(patient, "nickname") : str(patient, "name");
    }

    /** A list the owner keeps under this key, made on first use. */
    private static JsonArray listOf(JsonObject owner, String key) {
        if (!owner.has(key)) {
            owner.add(key, new JsonArray());
        }
        return owner.getAsJsonArray(key);
    }

    private static String text(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    /**
     * The patient's alerts: each of its "alerts" with its type code, count and key, a date kept as days from today
     * (DATETIME_ISO) and the alert's other options by their codes.
     */
    private Reply alerts(Call call) {
        StringBuilder xml = new StringBuilder("<ArrayOfAlert>");
        JsonObject patient = call.patient();
        for (JsonElement a : patient == null || !patient.has("alerts") ? new JsonArray() : patient.getAsJsonArray("alerts")) {
            JsonObject alert = a.getAsJsonObject();
            StringBuilder options = new StringBuilder();
            if (alert.has("daysFromNow")) {
                options.append(option(3, LocalDate.now().plusDays(alert.get("daysFromNow").getAsLong()).atTime(9, 0)
                        .atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"))));
            }
            if (alert.has("options")) {
                for (Map.Entry<String, JsonElement> o : alert.getAsJsonObject("options").entrySet()) {
                    options.append(option(Integer.parseInt(o.getKey()), o.getValue().getAsString()));
                }
            }
            xml.append("<Alert>").append(element("Count", alert.has("count") ? str(alert, "count") : "1"))
                    .append(element("Key", str(alert, "key"))).append(element("Type", str(alert, "type")))
                    .append(element("PatientIndex", String.valueOf(Math.max(call.patientIndex, 0))))
                    .append("<Options>").append(options).append("</Options>")
                    .append(element("IsPersistent", "false")).append(element("Priority", "0")).append("</Alert>");
        }
        return xml(xml.append("</ArrayOfAlert>").toString());
    }

    private static String option(int key, String value) {
        return "<KeyValueOfintstring>" + element("Key", String.valueOf(key)) + element("Value", value) + "</KeyValueOfintstring>";
    }

    //region Linked organizations
    /** The manage-accounts page links each linked organization's refresh, as the organization's page does. */
    @Override
    public String page(String mode, JsonObject patient) {
        StringBuilder links = new StringBuilder();
        if (mode.equals("communitymanage") && patient != null && patient.has("linkedOrgs")) {
            for (JsonElement o : patient.getAsJsonArray("linkedOrgs")) {
                links.append("<p><a href=\"communitymanage?linkedFhirOrgId=").append(OrgServer.esc(str(o.getAsJsonObject(), "dxoId")))
                        .append("\">Refresh ").append(OrgServer.esc(str(o.getAsJsonObject(), "name"))).append("</a></p>");
            }
        }
        return links.toString();
    }

    /**
     * How the updates of the linked organizations asked about stand: each takes its "updatePolls" polls (still
     * running, 0), then is done (1); one the session's patients don't link is an error (-1).
     */
    private Reply communityUpdateStatus(Call call) {
        JsonArray statuses = new JsonArray();
        JsonObject request = call.json();
        for (JsonElement id : request.has("DxoIds") ? request.getAsJsonArray("DxoIds") : new JsonArray()) {
            JsonObject org = null;
            for (JsonObject p : server.patientsOf(call.session)) {
                for (JsonElement o : p.has("linkedOrgs") ? p.getAsJsonArray("linkedOrgs") : new JsonArray()) {
                    org = str(o.getAsJsonObject(), "dxoId").equals(id.getAsString()) ? o.getAsJsonObject() : org;
                }
            }
            JsonObject status = new JsonObject();
            status.addProperty("DxoId", id.getAsString());
            status.addProperty("OrganizationName", org == null ? "" : str(org, "name"));
            int polls = org == null || !org.has("polls") ? 0 : org.get("polls").getAsInt();
            status.addProperty("Success", org == null ? -1 : polls < org.get("updatePolls").getAsInt() ? 0 : 1);
            if (org != null) {
                org.addProperty("polls", polls + 1);
            }
            statuses.add(status);
        }
        JsonObject response = new JsonObject();
        response.add("CommunityUpdateStatuses", statuses);
        return OrgServer.json(response);
    }
    //endregion

    /** The audit entries the app logs (switching patients among them), kept on the account. */
    private Reply logAudit(Call call) {
        for (Element log : OrgServer.xmlElements(call.body, "WPLog")) {
            JsonObject entry = new JsonObject();
            for (String field : new String[] { "AccountID", "Type", "Action", "Comment" }) {
                entry.addProperty(field, text(log, field));
            }
            listOf(call.session.account, "audit").add(entry);
        }
        return xml("<boolean>true</boolean>");
    }

    //region Devices
    private static JsonArray devicesOf(Call call) {
        return listOf(call.session.account, "devices");
    }

    private Reply devices(Call call) {
        StringBuilder xml = new StringBuilder("<ArrayOfDevice>");
        for (JsonElement d : devicesOf(call)) {
            xml.append("<Device>");
            for (String field : DEVICE_FIELDS) {
                xml.append(element(field, str(d.getAsJsonObject(), field)));
            }
            xml.append("</Device>");
        }
        return xml(xml.append("</ArrayOfDevice>").toString());
    }

    private Reply removeDevice(Call call) {
        String id = call.xml("ID");
        boolean removed = devicesOf(call).asList().removeIf(d -> str(d.getAsJsonObject(), "ID").equals(id));
        return xml("<RemoveDevicesResponse>" + element("Success", String.valueOf(removed)) + "</RemoveDevicesResponse>");
    }

    /** This device's push token and status: kept on the device the account has; a device unknown here is linked unless the app suppresses it. */
    private Reply saveDevice(Call call) {
        String id = call.xml("ID");
        JsonObject device = null;
        for (JsonElement d : devicesOf(call)) {
            device = str(d.getAsJsonObject(), "ID").equals(id) ? d.getAsJsonObject() : device;
        }
        if (device == null && !"true".equals(call.xml("SuppressDeviceCreation"))) {
            device = new JsonObject();
            device.addProperty("ID", id);
            device.addProperty("Status", "1");
            devicesOf(call).add(device);
        }
        if (device != null) {
            device.addProperty("Name", call.xml("DeviceName"));
            for (String field : new String[] { "AppID", "PNToken", "PNStatus", "OSVersion", "SenderID" }) {
                device.addProperty(field, call.xml(field));
            }
        }
        return xml("<SaveDeviceResponse>" + element("Success", String.valueOf(device != null)) + "</SaveDeviceResponse>");
    }

    /** A push notification's details: the deep link it opens, for the patient it was sent about. */
    private Reply pushNotificationDetails(Call call) {
        String id = OrgServer.optString(call.json(), "PushNotificationID");
        JsonObject details = null;
        for (JsonObject p : server.patientsOf(call.session)) {
            for (JsonElement n : p.has("pushNotifications") ? p.getAsJsonArray("pushNotifications") : new JsonArray()) {
                if (str(n.getAsJsonObject(), "id").equals(id)) {
                    details = new JsonObject();
                    details.addProperty("PushNotificationID", id);
                    details.addProperty("FocusWPR", str(p, "id"));
                    details.addProperty("DeepLinkURL", str(n.getAsJsonObject(), "deepLinkUrl"));
                    details.addProperty("Payload", "");
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("PushNotification", details);
        return OrgServer.json(response);
    }
    //endregion

    //region Password and contact preferences
    private static final int MIN_PASSWORD = 8;
    private static final int MAX_PASSWORD = 20;

    /** The statuses are the app's: 1 changed, 2 wrong old password, 3 length, 10 the same again. */
    private Reply changePassword(Call call) {
        String old = call.xml("OldPassword");
        String password = call.xml("NewPassword");
        String current = str(call.session.account, "password");
        int status = old != null && !old.equals(current) ? 2
                : password == null || password.length() < MIN_PASSWORD || password.length() > MAX_PASSWORD ? 3
                : password.equals(current) ? 10 : 1;
        if (status == 1) {
            call.session.account.addProperty("password", password);
        }
        return xml("<SetPasswordResponse>" + element("PasswordStatus", String.valueOf(status))
                + element("MinPasswordLength", String.valueOf(MIN_PASSWORD)) + element("MaxPasswordLength", String.valueOf(MAX_PASSWORD))
                + "</SetPasswordResponse>");
    }

    /** Where the contact details of the call's patient are kept (the account's own where it has no record). */
    private static JsonObject contactOf(Call call) {
        JsonObject owner = call.patient() != null ? call.patient() : call.session.account;
        if (!owner.has("contact")) {
            owner.add("contact", new JsonObject());
        }
        return owner.getAsJsonObject("contact");
    }

    private Reply preferences(Call call) {
        JsonObject contact = contactOf(call);
        return xml("<GetPrefsResponse>" + element("EmailAddress", str(contact, "email"))
                + element("PhoneNumber", str(contact, "phone")) + "</GetPrefsResponse>");
    }

    private Reply savePreferences(Call call) {
        String email = call.xml("Email");
        String phone = call.xml("Phone");
        // A phone number is ten digits or more, written with any separators.
        boolean phoneValid = phone == null || phone.isEmpty() || phone.replaceAll("\\D", "").length() >= 10;
        if (phoneValid) {
            JsonObject contact = contactOf(call);
            contact.addProperty("email", email == null ? "" : email);
            contact.addProperty("phone", phone == null ? "" : phone);
        }
        return xml("<PreferencesReviewAlertResponse>" + element("Success", String.valueOf(phoneValid))
                + element("IsPhoneValid", String.valueOf(phoneValid)) + element("HasMismatchedEmail", "false")
                + element("HasMismatchedPhone", "false") + element("ContactVerificationDisabled", "true")
                + "</PreferencesReviewAlertResponse>");
    }
    //endregion

    //region Personalize
    /** Sets (or with null removes) a personal detail of the patient the request's index names among the account's. */
    private Reply personalize(Call call, String key, String value) {
        String index = call.xml("PatientIndex");
        List<JsonObject> patients = server.patientsOf(call.session);
        int i = index == null ? -1 : Integer.parseInt(index.trim());
        boolean known = i >= 0 && i < patients.size() && (value == null || !value.trim().isEmpty());
        if (known && value == null) {
            patients.get(i).remove(key);
        } else if (known) {
            patients.get(i).addProperty(key, value.trim());
        }
        return xml("<Response>" + element("Status", known ? "1" : "0") + "</Response>");
    }
    //endregion
}
