/*
 * The organization-server stand-in's messages, campaigns, documents, to-do, share and workflow-step services (OrgServer hands them here),
 * computed from each patient's data in orgserver.json and the request.
 */
package epic.mychart.stub;

import static epic.mychart.stub.OrgServer.element;
import static epic.mychart.stub.OrgServer.str;
import static epic.mychart.stub.OrgServer.xml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.stub.OrgServer.Call;
import epic.mychart.stub.OrgServer.Reply;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

final class MessagingArea implements OrgServer.Area {

    private static final DateTimeFormatter XML_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final OrgServer server;

    MessagingArea(OrgServer server) {
        this.server = server;
    }

    @Override
    public Reply answer(Call call) {
        switch (call.service) {
            case "deletemessages":
                return deleteMessage(call);
            case "message/checkreply":
                return checkReply(call);
            case "messages/getmessageattachments":
                return messageAttachments(call);
            case "medicaladvicerecipients":
                return recipients(call);
            case "message/replysettings":
                return xml(attachmentSettings());
            case "sendmessage":
                return sendMessage(call);
        }
        if (call.is("inboxlist")) {
            return inboxList(call);
        }
        if (call.is("messagedetail")) {
            return messageDetail(call);
        }
        return null;
    }

    //region Messages
    private static JsonArray list(JsonObject patient, String key) {
        if (!patient.has(key)) {
            patient.add(key, new JsonArray());
        }
        return patient.getAsJsonArray(key);
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String date(JsonObject item) {
        if (item.has("date")) {
            return str(item, "date");
        }
        LocalDateTime at = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).withHour(9).withMinute(30);
        return at.minusDays(item.has("daysAgo") ? item.get("daysAgo").getAsLong() : 0).format(XML_DATE);
    }

    /** A message recipient: one of the patient's care team by id, or the patient. */
    private static String recipient(String tag, JsonObject patient, String id) {
        JsonObject who = id == null ? null : find(list(patient, "messageRecipients"), "id", id);
        return "<" + tag + ">" + element("ID", who == null ? str(patient, "id") : id)
                + element("Name", who == null ? str(patient, "name") : str(who, "name")) + "</" + tag + ">";
    }

    private static String message(String tag, JsonObject patient, JsonObject m) {
        JsonArray attachments = m.has("attachments") ? m.getAsJsonArray("attachments") : new JsonArray();
        return "<" + tag + ">" + element("ObjectID", str(m, "id")) + element("Subject", str(m, "subject"))
                + element("Body", str(m, "body")) + element("Date", date(m)) + element("Read", str(m, "read"))
                + element("HasAttachments", String.valueOf(attachments.size() > 0))
                + element("AttachmentCount", String.valueOf(attachments.size()))
                + element("CanBeReplied", String.valueOf(str(m, "folder").equals("inbox")))
                + element("MessageType", m.has("type") ? str(m, "type") : "11")
                + recipient("From", patient, m.has("from") ? str(m, "from") : null)
                + recipient("To", patient, m.has("to") ? str(m, "to") : null) + "</" + tag + ">";
    }

    /** The legacy list carries no folder: it is the patient's inbox, newest first. */
    private Reply inboxList(Call call) {
        JsonObject patient = call.patient();
        StringBuilder xml = new StringBuilder("<ArrayOfMessage>");
        xml.append(element("PositionInfo", "-1")).append(element("LoadMore", "false"));
        for (JsonElement e : list(patient, "messages")) {
            if (str(e.getAsJsonObject(), "folder").equals("inbox")) {
                xml.append(message("Message", patient, e.getAsJsonObject()));
            }
        }
        return xml(xml.append("</ArrayOfMessage>").toString());
    }

    /** One message; serving it marks it read. */
    private Reply messageDetail(Call call) {
        JsonObject patient = call.patient();
        JsonObject m = find(list(patient, "messages"), "id", call.segment(1));
        if (m == null) {
            return OrgServer.notFound(call.service);
        }
        m.addProperty("read", true);
        return xml(message("MessageDetail", patient, m));
    }

    private Reply deleteMessage(Call call) {
        JsonArray messages = list(call.patient(), "messages");
        JsonObject m = find(messages, "id", String.valueOf(call.xml("MessageID")));
        if (m == null) {
            return OrgServer.notFound(call.service);
        }
        messages.remove(m);
        return xml("<boolean>true</boolean>");
    }

    /** Status 1 where the message may be replied to: a message the patient received. */
    private Reply checkReply(Call call) {
        JsonObject m = find(list(call.patient(), "messages"), "id", String.valueOf(call.xml("MessageID")));
        boolean allowed = m != null && str(m, "folder").equals("inbox");
        return xml("<CheckMessageReplyResponse>" + element("Status", allowed ? "1" : "2") + "</CheckMessageReplyResponse>");
    }

    private Reply messageAttachments(Call call) {
        JsonObject patient = call.patient();
        JsonObject m = find(list(patient, "messages"), "id", String.valueOf(call.xml("MessageID")));
        StringBuilder xml = new StringBuilder("<GetMessageAttachmentsResponse><Attachments>");
        for (JsonElement id : m == null || !m.has("attachments") ? new JsonArray() : m.getAsJsonArray("attachments")) {
            JsonObject doc = find(list(patient, "documents"), "dcsId", id.getAsString());
            xml.append("<Attachment>").append(element("Label", str(doc, "label"))).append(element("FileExtension", str(doc, "ext")))
                    .append(element("DcsId", str(doc, "dcsId"))).append(element("Base64Data", str(doc, "data"))).append("</Attachment>");
        }
        return xml(xml.append("</Attachments></GetMessageAttachmentsResponse>").toString());
    }

    private static String attachmentSettings() {
        return "<AttachmentSettings>" + element("MaximumAllowed", "3") + element("MaximumImageSize", "10485760")
                + element("MaximumVideoSize", "0") + "<AllowedImageExtensions><string>jpg</string><string>png</string></AllowedImageExtensions>"
                + "<AllowedVideoExtensions/></AttachmentSettings>";
    }

    /** Who the patient may write to: the providers and pools of the patient's own list, and the subjects. */
    private Reply recipients(Call call) {
        JsonObject patient = call.patient();
        StringBuilder providers = new StringBuilder();
        StringBuilder pools = new StringBuilder();
        for (JsonElement e : list(patient, "messageRecipients")) {
            JsonObject r = e.getAsJsonObject();
            (r.has("pool") ? pools : providers).append("<WPMessageRecipient>").append(element("ID", str(r, "id")))
                    .append(element("Name", str(r, "name"))).append("</WPMessageRecipient>");
        }
        StringBuilder subjects = new StringBuilder();
        for (JsonElement e : list(patient, "messageSubjects")) {
            subjects.append("<WPObject>").append(element("ID", str(e.getAsJsonObject(), "id")))
                    .append(element("Name", str(e.getAsJsonObject(), "name"))).append("</WPObject>");
        }
        return xml("<MedicalAdviceSettings>" + attachmentSettings() + "<ProviderList>" + providers + "</ProviderList><PoolList>" + pools
                + "</PoolList><SubjectList>" + subjects + "</SubjectList></MedicalAdviceSettings>");
    }

    /** A sent message joins the patient's sent folder (a reply names the message it answers). */
    private Reply sendMessage(Call call) {
        JsonObject patient = call.patient();
        JsonArray messages = list(patient, "messages");
        JsonObject m = new JsonObject();
        m.addProperty("id", "MSG-" + (400 + messages.size() + 1));
        m.addProperty("folder", "sent");
        String parent = call.xml("ParentMessageID");
        JsonObject original = parent == null ? null : find(messages, "id", parent);
        m.addProperty("to", original != null ? str(original, "from") : String.valueOf(call.xml("To")));
        m.addProperty("subject", String.valueOf(call.xml("Subject")));
        m.addProperty("body", String.valueOf(call.xml("Body")));
        m.addProperty("type", String.valueOf(call.xml("MessageType")));
        if (original != null) {
            m.addProperty("parent", parent);
        }
        m.addProperty("date", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(XML_DATE));
        m.addProperty("read", true);
        messages.add(m);
        return xml("<boolean>true</boolean>");
    }
    //endregion
}
