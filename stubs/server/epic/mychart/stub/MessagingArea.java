/*
 * The organization-server stand-in's messages, campaigns, documents, to-do, share and workflow-step services (OrgServer hands them here),
 * computed from each patient's data in orgserver.json and the request.
 */
package epic.mychart.stub;

import static epic.mychart.stub.OrgServer.element;
import static epic.mychart.stub.OrgServer.esc;
import static epic.mychart.stub.OrgServer.find;
import static epic.mychart.stub.OrgServer.json;
import static epic.mychart.stub.OrgServer.str;
import static epic.mychart.stub.OrgServer.xml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.stub.OrgServer.Call;
import epic.mychart.stub.OrgServer.Reply;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MessagingArea implements OrgServer.Area {

    private static final DateTimeFormatter XML_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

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
            case "getcustomerservicesettings":
                return customerServiceSettings(call);
            case "sendmessage":
                return sendMessage(call);
            case "gettodos":
                return toDos(call);
            case "gettodochanges":
                return toDoChanges(call);
            case "logtaskinstances":
            case "putviewedtodochange":
                return success();
            case "puttaskstatus":
                return taskStatus(call);
            case "puttaskinstances":
                return taskInstances(call);
            case "submitpatientcreatedtask":
                return submitTask(call);
            case "getpatientcreatedtasks":
                return patientCreatedTasks(call);
            case "shareeverywhere/getsharetoken":
                return shareToken(call);
            case "document/getdocument":
                return document(call);
            case "utilities/getblobresource":
                return blob(call);
            case "campaigns/getcampaigns":
                return campaigns(call);
            case "campaigns/getcampaigndetail":
                return campaignDetail(call);
            case "campaigns/dismisscampaign":
                return dismissCampaign(call);
            case "campaigns/auditcampaigns":
                return auditCampaign(call);
            case "encounters/getcurrentworkflowstep":
                return workflowStep(call);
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
        List<JsonObject> inbox = new ArrayList<>();
        for (JsonElement e : list(patient, "messages")) {
            if (str(e.getAsJsonObject(), "folder").equals("inbox")) {
                inbox.add(e.getAsJsonObject());
            }
        }
        inbox.sort(Comparator.comparing(MessagingArea::date).reversed());
        inbox.forEach(m -> xml.append(message("Message", patient, m)));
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

    /** The organization's customer-service topics (its "customerServiceTopics"). */
    private Reply customerServiceSettings(Call call) {
        StringBuilder topics = new StringBuilder();
        for (JsonElement e : list(call.org, "customerServiceTopics")) {
            topics.append("<TopicOption>").append(element("Title", str(e.getAsJsonObject(), "title")))
                    .append(element("TopicID", str(e.getAsJsonObject(), "id"))).append("</TopicOption>");
        }
        return xml("<CustomerServiceSettings><TopicList>" + topics + "</TopicList></CustomerServiceSettings>");
    }

    /** A sent message joins the patient's sent folder (a reply names the message it answers). */
    private Reply sendMessage(Call call) {
        JsonObject patient = call.patient();
        JsonArray messages = list(patient, "messages");
        // A new id: one past the count, or the next one free where a deleted message left its number in use.
        int number = 400 + messages.size();
        while (find(messages, "id", "MSG-" + ++number) != null) {
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", "MSG-" + number);
        m.addProperty("folder", "sent");
        String parent = call.xml("ParentMessageID");
        JsonObject original = parent == null ? null : find(messages, "id", parent);
        m.addProperty("to", original != null ? str(original, "from") : String.valueOf(call.xml("To")));
        m.addProperty("subject", String.valueOf(call.xml("Subject")));
        m.addProperty("body", String.valueOf(call.xml("Body")));
        m.addProperty("type", String.valueOf(call.xml("MessageType")));
        if (call.xml("TopicID") != null) {
            m.addProperty("topic", call.xml("TopicID"));
        }
        if (original != null) {
            m.addProperty("parent", parent);
        }
        m.addProperty("date", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(XML_DATE));
        m.addProperty("read", true);
        messages.add(m);
        return xml("<boolean>true</boolean>");
    }
    //endregion

    //region Campaigns
    /** The patient's campaigns not dismissed, each card with its buttons (both button types always given). */
    private Reply campaigns(Call call) {
        StringBuilder xml = new StringBuilder("<GetCampaignsResponse><Campaigns>");
        for (JsonElement e : list(call.patient(), "campaigns")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("dismissed")) {
                continue;
            }
            xml.append("<CampaignCard>").append(element("CampaignID", str(c, "id"))).append(element("Title", str(c, "title")))
                    .append(element("Text", str(c, "text"))).append(element("WasRequested", "false")).append(element("WasScheduled", "false"));
            if (c.has("actionClicked")) {
                xml.append(element("ActionLinkLastClickedDate", str(c, "actionClicked")));
            }
            xml.append("<Buttons>");
            for (JsonElement b : c.getAsJsonArray("buttons")) {
                JsonObject button = b.getAsJsonObject();
                xml.append("<CampaignButton>").append(element("Label", str(button, "label")))
                        .append(element("ActionType", button.has("action") ? str(button, "action") : "0"))
                        .append(element("InfoType", button.has("info") ? str(button, "info") : "0"))
                        .append(element("DestinationURL", str(button, "url"))).append("</CampaignButton>");
            }
            xml.append("</Buttons></CampaignCard>");
        }
        return xml(xml.append("</Campaigns></GetCampaignsResponse>").toString());
    }

    private JsonObject campaign(Call call) {
        return find(list(call.patient(), "campaigns"), "id", String.valueOf(call.xml("CampaignID")));
    }

    private Reply campaignDetail(Call call) {
        JsonObject c = campaign(call);
        return c == null ? OrgServer.notFound(call.service)
                : xml("<GetCampaignDetailResponse>" + element("CampaignDetail", str(c, "detail")) + "</GetCampaignDetailResponse>");
    }

    /** A dismissed campaign no longer shows for the patient. */
    private Reply dismissCampaign(Call call) {
        JsonObject c = campaign(call);
        if (c == null) {
            return OrgServer.notFound(call.service);
        }
        c.addProperty("dismissed", true);
        return xml("<DismissCampaignResponse/>");
    }

    /** What the patient did with a campaign (4 seen, 5 info, 6 action); an action click is kept as its last. */
    private Reply auditCampaign(Call call) {
        JsonObject c = campaign(call);
        if (c == null) {
            return OrgServer.notFound(call.service);
        }
        JsonArray audit = c.has("audit") ? c.getAsJsonArray("audit") : new JsonArray();
        audit.add(String.valueOf(call.xml("CampaignAction")));
        c.add("audit", audit);
        if ("6".equals(call.xml("CampaignAction"))) {
            c.addProperty("actionClicked", OffsetDateTime.now().truncatedTo(ChronoUnit.MILLIS).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")));
        }
        return xml("<AuditCampaignsResponse/>");
    }
    //endregion

    //region Documents
    /** Files handed out by blob ticket: the document's record. */
    private final Map<String, JsonObject> blobs = new HashMap<>();

    /** The document center lists the patient's documents, each a link the app opens natively. */
    @Override
    public String page(String mode, JsonObject patient) {
        if (!mode.equalsIgnoreCase("documentcenter") || patient == null) {
            return "";
        }
        StringBuilder html = new StringBuilder();
        for (JsonElement e : list(patient, "documents")) {
            JsonObject doc = e.getAsJsonObject();
            html.append("<p><a href=\"page?dcsid=").append(esc(str(doc, "dcsId"))).append("&amp;docExt=").append(esc(str(doc, "ext")))
                    .append("\">").append(esc(str(doc, "label"))).append("</a></p>");
        }
        return html.toString();
    }

    /** A document of the patient's, handed out by a ticket for its bytes; null where it is not one of the patient's documents. */
    private Reply document(Call call) {
        JsonObject doc = find(list(call.patient(), "documents"), "dcsId", String.valueOf(OrgServer.optString(call.json(), "DcsId")));
        if (doc == null) {
            return null;
        }
        String ticket = "DOC-" + UUID.randomUUID();
        blobs.put(ticket, doc);
        JsonObject attachment = new JsonObject();
        attachment.addProperty("DcsId", str(doc, "dcsId"));
        attachment.addProperty("Label", str(doc, "label"));
        attachment.addProperty("FileExtension", str(doc, "ext"));
        attachment.addProperty("BlobResourceTicket", ticket);
        JsonObject response = new JsonObject();
        response.add("Attachment", attachment);
        return json(response);
    }

    private Reply blob(Call call) {
        JsonObject doc = blobs.get(OrgServer.optString(call.json(), "BlobResourceTicket"));
        if (doc == null) {
            return null;
        }
        byte[] bytes = Base64.getDecoder().decode(str(doc, "data"));
        return new Reply(200, str(doc, "ext").equals("pdf") ? "application/pdf" : "image/" + str(doc, "ext"),
                new String(bytes, StandardCharsets.ISO_8859_1));
    }
    //endregion

    //region Share my record
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final SecureRandom random = new SecureRandom();

    /** A share code for the one the patient names, good for the organization's minutes; the stand-in keeps who it is for. */
    private Reply shareToken(Call call) {
        String accessor = str(call.json(), "AccessorName");
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            code.append(i == 5 ? "-" : "").append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
        }
        LocalDateTime expires = LocalDateTime.now().plusMinutes(call.org.has("shareMinutes") ? call.org.get("shareMinutes").getAsLong() : 60);
        JsonObject share = new JsonObject();
        share.addProperty("accessor", accessor);
        share.addProperty("code", code.toString());
        share.addProperty("expires", expires.format(XML_DATE));
        list(call.patient(), "shareCodes").add(share);
        JsonObject response = new JsonObject();
        response.addProperty("ShareEverywhereToken", code.toString());
        response.addProperty("Expiration", jsonDate(expires));
        return json(response);
    }
    //endregion

    //region To-do
    private static Reply success() {
        JsonObject response = new JsonObject();
        response.addProperty("Success", true);
        return json(response);
    }

    private static String jsonDate(LocalDateTime at) {
        return "/Date(" + at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + ")/";
    }

    private static JsonObject category(int value) {
        JsonObject category = new JsonObject();
        category.addProperty("Value", value);
        return category;
    }

    /** A task of the patient's list, its instances due some days from today, at their own time (else in the morning group, 9:00). */
    private static JsonObject task(JsonObject t) {
        JsonObject task = new JsonObject();
        task.addProperty("TaskID", str(t, "id"));
        task.add("DocType", category(0));
        task.addProperty("Title", str(t, "title"));
        task.addProperty("TaskDescription", str(t, "description"));
        task.addProperty("FrequencyDescription", str(t, "frequency"));
        task.addProperty("IsPatientCreated", t.has("patientCreated"));
        JsonArray instances = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("instances")) {
            JsonObject i = e.getAsJsonObject();
            JsonObject instance = new JsonObject();
            instance.addProperty("TaskInstant", str(i, "instant"));
            instance.addProperty("GroupID", "1");
            instance.addProperty("IsActionable", true);
            instance.addProperty("DueTime", jsonDate(LocalDate.now().plusDays(i.get("dueDays").getAsLong())
                    .atTime(i.has("time") ? LocalTime.parse(str(i, "time")) : LocalTime.of(9, 0))));
            JsonObject bucket = new JsonObject();
            bucket.addProperty("Number", 1);
            bucket.addProperty("Title", "Morning");
            bucket.addProperty("Abbreviation", "AM");
            bucket.addProperty("DefaultTime", jsonDate(LocalDateTime.now().truncatedTo(ChronoUnit.DAYS).withHour(9)));
            instance.add("Bucket", i.has("time") ? null : bucket);
            instance.add("TaskStatus", category(i.get("status").getAsInt()));
            instances.add(instance);
        }
        task.add("TaskInstances", instances);
        return task;
    }

    /** The patient's own tasks, with the next instance due, their start, how often they repeat and how many times (Occurrences 1: once). */
    private Reply patientCreatedTasks(Call call) {
        JsonArray tasks = new JsonArray();
        for (JsonElement e : list(call.patient(), "tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (t.has("patientCreated")) {
                JsonObject task = task(t);
                JsonObject next = task.getAsJsonArray("TaskInstances").get(0).getAsJsonObject();
                task.add("NextDueInstance", next.get("DueTime"));
                task.add("FrequencyInfo", t.get("frequencyInfo"));
                task.add("Occurrences", t.get("occurrences"));
                task.add("StartInstant", t.get("startInstant"));
                tasks.add(task);
            }
        }
        JsonObject response = new JsonObject();
        response.add("Tasks", tasks);
        return json(response);
    }

    /** A task the patient writes: new ones join the patient's tasks, first due on their start day at the time picked. */
    private Reply submitTask(Call call) {
        JsonObject sent = call.json().getAsJsonObject("Task");
        JsonArray tasks = list(call.patient(), "tasks");
        JsonObject task = find(tasks, "id", str(sent, "TaskID"));
        if (task == null) {
            task = new JsonObject();
            task.addProperty("id", "PT-" + (tasks.size() + 1));
            task.addProperty("patientCreated", true);
            tasks.add(task);
        }
        task.addProperty("title", str(sent, "Title"));
        task.addProperty("description", str(sent, "TaskDescription"));
        task.add("frequencyInfo", sent.get("FrequencyInfo"));
        task.add("occurrences", sent.get("Occurrences"));
        task.add("startInstant", sent.get("StartInstant"));
        JsonObject instance = new JsonObject();
        instance.addProperty("instant", str(task, "id") + "-1");
        instance.addProperty("dueDays", ChronoUnit.DAYS.between(LocalDate.now(), startDay(str(sent, "StartInstant"))));
        instance.addProperty("time", LocalTime.ofSecondOfDay(sent.getAsJsonObject("FrequencyInfo").get("DueTimeInSeconds").getAsInt()).toString());
        instance.addProperty("status", 0);
        JsonArray instances = new JsonArray();
        instances.add(instance);
        task.add("instances", instances);
        return success();
    }

    /** A JSON date of the app: "/Date(ms[+zone])/" or ISO with an offset; today where there is none. */
    private static LocalDate startDay(String date) {
        Matcher ms = Pattern.compile("/Date\\((-?\\d+).*").matcher(date);
        if (ms.find()) {
            return Instant.ofEpochMilli(Long.parseLong(ms.group(1))).atZone(ZoneId.systemDefault()).toLocalDate();
        }
        return date.length() >= 10 ? LocalDate.parse(date.substring(0, 10)) : LocalDate.now();
    }

    private Reply toDos(Call call) {
        JsonArray tasks = new JsonArray();
        for (JsonElement t : list(call.patient(), "tasks")) {
            tasks.add(task(t.getAsJsonObject()));
        }
        JsonObject settings = new JsonObject();
        settings.addProperty("AlertWhenTimeZoneDiffers", false);
        settings.add("AvailableTimeZones", new JsonArray());
        JsonObject response = new JsonObject();
        response.add("Appointments", new JsonArray());
        response.add("HealthAdvisories", new JsonArray());
        response.add("Tasks", tasks);
        response.addProperty("IsNotifOn", false);
        response.add("AdditionalTimeZoneSettings", settings);
        return json(response);
    }

    private Reply toDoChanges(Call call) {
        JsonObject response = new JsonObject();
        response.add("ToDoChanges", new JsonArray());
        return json(response);
    }

    /** Sets the status of one instance of one of the patient's tasks; false where there is none. */
    private static boolean setStatus(JsonObject patient, String taskId, String instant, int status) {
        JsonObject task = find(list(patient, "tasks"), "id", taskId);
        JsonObject instance = task == null ? null : find(task.getAsJsonArray("instances"), "instant", instant);
        if (instance != null) {
            instance.addProperty("status", status);
        }
        return instance != null;
    }

    private Reply taskStatus(Call call) {
        JsonObject request = call.json();
        JsonObject response = new JsonObject();
        response.addProperty("Success", setStatus(call.patient(), str(request, "TaskID"), str(request, "TaskInstant"),
                request.get("Status").getAsInt()));
        return json(response);
    }

    private Reply taskInstances(Call call) {
        JsonArray saved = new JsonArray();
        boolean all = true;
        for (JsonElement e : call.json().getAsJsonArray("TaskInstances")) {
            JsonObject instance = e.getAsJsonObject().deepCopy();
            boolean done = setStatus(call.patient(), str(instance, "TaskID"), str(instance, "TaskInstant"), instance.get("Status").getAsInt());
            instance.addProperty("Success", done);
            all &= done;
            saved.add(instance);
        }
        JsonObject response = new JsonObject();
        response.add("TaskInstances", saved);
        response.addProperty("AllSuccess", all);
        return json(response);
    }
    //endregion

    //region Workflow step
    /** Where the patient is in the bedside encounter the app names (its contact serial number). */
    private Reply workflowStep(Call call) {
        JsonObject step = find(list(call.patient(), "workflowSteps"), "csn", str(call.json(), "NowEncounterCSN"));
        if (step == null) {
            return OrgServer.notFound(call.service);
        }
        JsonObject current = new JsonObject();
        current.addProperty("TitleText", str(step, "title"));
        current.addProperty("DetailsText", str(step, "details"));
        current.addProperty("StepCategoryValue", str(step, "category"));
        JsonObject details = new JsonObject();
        details.add("CurrentStep", current);
        details.add("WorkflowStepWidgets", step.has("widgets") ? step.get("widgets") : new JsonArray());
        JsonObject response = new JsonObject();
        response.add("CurrentWorkflowStepDetails", details);
        return json(response);
    }
    //endregion
}
