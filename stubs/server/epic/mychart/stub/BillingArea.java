/*
 * The organization-server stand-in's billing, insurance, infection-control and bedside services (OrgServer hands them here),
 * computed from each patient's data in orgserver.json and the request. Documents (statements, summaries, health
 * cards) are small real PDFs and images computed here from that data.
 */
package epic.mychart.stub;

import static epic.mychart.stub.OrgServer.element;
import static epic.mychart.stub.OrgServer.find;
import static epic.mychart.stub.OrgServer.esc;
import static epic.mychart.stub.OrgServer.str;
import static epic.mychart.stub.OrgServer.xml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.stub.OrgServer.Call;
import epic.mychart.stub.OrgServer.Reply;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers the billing, insurance, infection-control and bedside services by switching on the
 * call's service name and building each reply from the patient's JSON record. Some calls write
 * back into that record in place, so a later call sees the change: viewed statements, paperless
 * status, care-team status, the summary view log and the restricted-access token. Dates are not
 * stored. Each call works them out from "daysAgo", "hoursAgo" or "inHours" offsets against the
 * current clock, so the same record gives different dates on different days. answer returns null
 * for any service it does not match.
 */
final class BillingArea implements OrgServer.Area {

    private final OrgServer server;
    /** Documents handed out by blob ticket: the PDF's bytes. */
    private final Map<String, byte[]> blobs = new HashMap<>();

    BillingArea(OrgServer server) {
        this.server = server;
    }

    @Override
    public Reply answer(Call call) {
        switch (call.service) {
            case "billing/accountdetails":
                return accountDetails(call);
            case "billing/statement":
                return statementPdf(call);
            case "billing/statement/updateviewedstatus":
                return statementViewed(call);
            case "billing/paperless/signupsettings":
                return paperlessSettings(call);
            case "billing/paperless/updatestatus":
                return paperlessUpdate(call);
            case "insurance/getcoverages":
                return coverages(call);
            case "infectioncontrol/getcovidstatus":
                return covidStatus(call);
            case "infectioncontrol/getcovidpdf":
                return covidPdf(call);
            case "infectioncontrol/getcovidbarcode":
                return covidBarcode(call);
            case "auth/getrestrictedaccesstoken":
                return restrictedAccessToken(call);
            case "document/getdocument":
                return document(call);
            case "now/getcurrentcontext":
                return nowContext(call);
            case "now/getbadgecount":
                return badgeCount(call);
            case "encounterschedule/getinpatientschedule":
                return schedule(call);
            case "encounterschedule/getinpatientusereventdetails":
            case "encounterschedule/getinpatienttaskeventdetails":
            case "encounterschedule/getinpatientsurgeryeventdetails":
            case "encounterschedule/getinpatientappointmenteventdetails":
            case "encounterschedule/getinpatientmedadmineventdetails":
                return eventDetails(call);
            case "clinicalinfo/getproviders":
                return careTeam(call);
            case "clinicalinfo/updateprovidercareteamstatus":
                return careTeamStatus(call);
            case "clinicalinfo/getencounterspecificproviders":
            case "clinicalinfo/getencounterspecificproviderbiodetails":
                return encounterProviders(call);
            case "clinicalinfo/getencounterspecificmedications":
                return encounterMedications(call);
            case "clinicalinfo/getencounterspecificproblemlist":
                return encounterProblems(call);
            case "testresults/list":
                return encounterResults(call);
            case "appointments/getbedsideavs":
                return summaries(call);
            case "appointments/logviewavs":
                return summaryViewed(call);
            case "utilities/getblobresource":
                return blob(call);
            default:
                if (call.is("insurance/getidcard")) {
                    return idCard(call, call.segment(2));
                }
                return null;
        }
    }

    /** The Now context of the patient's bedside encounter ("1" inpatient, "2" emergency), or "" outside one. */
    static String nowContextId(JsonObject patient) {
        return patient != null && patient.has("bedside") ? str(patient.getAsJsonObject("bedside").getAsJsonObject("encounter"), "NowContextID") : "";
    }

    @Override
    public String page(String mode, JsonObject patient) {
        // The bedside-avs page (several summaries in the stay) lists the stay's summaries.
        if (mode.equalsIgnoreCase("bedside-avs") && patient != null) {
            StringBuilder html = new StringBuilder("<ul>");
            for (JsonElement e : list(patient.getAsJsonObject("bedside"), "summaries")) {
                html.append("<li>").append(esc(str(e.getAsJsonObject(), "title"))).append("</li>");
            }
            return html.append("</ul>").toString();
        }
        if (patient == null || !patient.has("billing")) {
            return "";
        }
        StringBuilder html = new StringBuilder();
        for (JsonElement e : patient.getAsJsonObject("billing").getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            String due = "<p>" + esc(str(account, "name")) + ": amount due $" + str(account, "amountDue") + "</p>";
            if (mode.equalsIgnoreCase("accounts")) {
                // The statements link the app opens natively (BillingWebLinkHandler), per account type.
                String type = str(account, "type");
                String linkMode = type.equals("0") ? "accountdetail" : type.equals("1") ? "hbstatementdetail" : "sbostatementdetail";
                html.append(due).append("<a href=\"page?mode=").append(linkMode).append("&amp;id=").append(esc(str(account, "webId")))
                        .append("&amp;context=").append(type).append("\">View statements for ").append(esc(str(account, "name"))).append("</a>");
            } else if (mode.equalsIgnoreCase("makepayment")) {
                html.append(due);
            }
        }
        return html.toString();
    }

    //region Billing
    /** The patient a billing request names in BillingPatientIndex, else the call's. */
    private JsonObject billingPatient(Call call) {
        String index = call.xml("BillingPatientIndex");
        List<JsonObject> patients = server.patientsOf(call.session);
        // The index is used only when it is all digits and below the session's patient count;
        // anything else falls back to call.patient(). For example, with two patients "1" picks the
        // second and "5" picks the call's own.
        return index != null && index.matches("\\d+") && Integer.parseInt(index) < patients.size()
                ? patients.get(Integer.parseInt(index)) : call.patient();
    }

    private static List<JsonObject> accounts(JsonObject patient) {
        List<JsonObject> result = new ArrayList<>();
        if (patient != null && patient.has("billing")) {
            patient.getAsJsonObject("billing").getAsJsonArray("accounts").forEach(a -> result.add(a.getAsJsonObject()));
        }
        return result;
    }

    private static JsonObject statement(JsonObject account, String billNumber) {
        for (JsonElement s : account.getAsJsonArray("statements")) {
            if (str(s.getAsJsonObject(), "billNumber").equals(billNumber)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply accountDetails(Call call) {
        String webId = call.xml("EncryptedBillingAccountId");
        for (JsonObject account : accounts(billingPatient(call))) {
            if (str(account, "webId").equals(webId)) {
                StringBuilder statements = new StringBuilder();
                for (JsonElement e : account.getAsJsonArray("statements")) {
                    JsonObject s = e.getAsJsonObject();
                    statements.append("<Statement>").append(element("AccountID", str(account, "id")))
                            .append(element("AccountType", str(account, "type"))).append(element("BillNumber", str(s, "billNumber")))
                            .append(element("IsViewed", str(s, "viewed"))).append(element("Balance", str(s, "balance")))
                            .append(element("Date", LocalDate.now().minusDays(s.get("daysAgo").getAsLong()).toString()))
                            .append(element("ServiceAreaName", str(account, "name"))).append("</Statement>");
                }
                return xml("<BillingAccountDetailsResponse>" + element("AmountDue", str(account, "amountDue"))
                        + element("OutstandingBalance", str(account, "outstandingBalance"))
                        + element("RecentStatementsEnabled", "true") + element("UnviewableStatementsAvailable", "false")
                        + "<Statements>" + statements + "</Statements></BillingAccountDetailsResponse>");
            }
        }
        return OrgServer.notFound("billing account " + webId);
    }

    private Reply statementPdf(Call call) {
        for (JsonObject account : accounts(billingPatient(call))) {
            JsonObject s = str(account, "id").equals(call.xml("BillingAccountID")) ? statement(account, call.xml("BillNumber")) : null;
            if (s != null) {
                byte[] pdf = pdf(str(account, "name") + " statement " + str(s, "billNumber"), "Account " + str(account, "id"),
                        "Date " + LocalDate.now().minusDays(s.get("daysAgo").getAsLong()), "Balance $" + str(s, "balance"));
                return xml("<BillingStatementResponse>" + element("StatementBlob", Base64.getEncoder().encodeToString(pdf))
                        + "</BillingStatementResponse>");
            }
        }
        return OrgServer.notFound("statement " + call.xml("BillNumber"));
    }

    private Reply statementViewed(Call call) {
        JsonObject s = null;
        for (JsonObject account : accounts(billingPatient(call))) {
            // The first matching account wins: once s is set, later accounts leave it unchanged,
            // and a bill number that is not found gives status "0".
            s = s != null || !str(account, "id").equals(call.xml("BillingAccountId")) ? s : statement(account, call.xml("StatementRecordId"));
        }
        if (s != null) {
            s.addProperty("viewed", true);
        }
        return xml("<UpdateStatementViewedStatusResponse>" + element("Status", s != null ? "1" : "0") + "</UpdateStatementViewedStatusResponse>");
    }

    private Reply paperlessSettings(Call call) {
        JsonObject paperless = call.patient().getAsJsonObject("billing").getAsJsonObject("paperless");
        return xml("<PaperlessBillingSignupSettings>" + element("PaperlessStatus", str(paperless, "status"))
                + element("PatientEmail", str(paperless, "email")) + element("PatientPhone", str(paperless, "phone"))
                + element("TicklerSignupRequired", "false") + element("IsEmailAllowed", "true") + element("IsPhoneAllowed", "true")
                + "</PaperlessBillingSignupSettings>");
    }

    private Reply paperlessUpdate(Call call) {
        JsonObject paperless = call.patient().getAsJsonObject("billing").getAsJsonObject("paperless");
        paperless.addProperty("status", Integer.parseInt(call.xml("NewStatus")));
        paperless.addProperty("notifyByEmail", Boolean.parseBoolean(call.xml("NotifyByEmail")));
        paperless.addProperty("notifyByPhone", Boolean.parseBoolean(call.xml("NotifyByPhone")));
        // Signed up, the patient's paperless sign-up alert is done.
        if (call.patient().has("alerts")) {
            // Removing from asList() changes the stored alerts array itself, so every alert of
            // type 120 is gone for later calls.
            call.patient().getAsJsonArray("alerts").asList().removeIf(alert -> alert.getAsJsonObject().get("type").getAsInt() == 120);
        }
        return xml("<UpdatePaperlessStatusResponse>" + element("NewStatus", str(paperless, "status")) + element("ResultCode", "0")
                + "</UpdatePaperlessStatusResponse>");
    }
    //endregion

    //region Insurance
    private static JsonArray coverageList(Call call) {
        JsonObject patient = call.patient();
        return patient != null && patient.has("coverages") ? patient.getAsJsonArray("coverages") : new JsonArray();
    }

    private Reply coverages(Call call) {
        StringBuilder list = new StringBuilder();
        for (JsonElement e : coverageList(call)) {
            JsonObject c = e.getAsJsonObject();
            list.append("<Coverage>").append(element("CoverageID", str(c, "id"))).append(element("DisplayName", str(c, "name")))
                    .append(element("MemberID", str(c, "memberId"))).append("</Coverage>");
        }
        return xml("<CoveragesResponse><Coverages>" + list + "</Coverages></CoveragesResponse>");
    }

    /** The coverage's ID card: a page with the card as an image (a PNG drawn here) and its text. */
    private Reply idCard(Call call, String coverageId) {
        for (JsonElement e : coverageList(call)) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "id").equals(coverageId)) {
                String html = "<html><body><img alt=\"ID card\" src=\"data:image/png;base64," + Base64.getEncoder().encodeToString(png(0x1F5FA8))
                        + "\"/><p>" + esc(str(c, "payer")) + "</p><p>" + esc(str(c, "name")) + "</p><p>Member ID " + esc(str(c, "memberId"))
                        + "</p><p>Group " + esc(str(c, "group")) + "</p><p>" + esc(str(call.patient(), "legalName")) + "</p></body></html>";
                return xml("<IDCardResponse>" + element("HTMLString", html) + "</IDCardResponse>");
            }
        }
        return OrgServer.notFound("coverage " + coverageId);
    }
    //endregion

    //region Infection control
    private static JsonObject covid(Call call) {
        JsonObject patient = call.patient();
        return patient != null && patient.has("covid") ? patient.getAsJsonObject("covid") : new JsonObject();
    }

    private Reply covidStatus(Call call) {
        JsonObject covid = covid(call);
        JsonObject status = new JsonObject();
        status.addProperty("VaccineStatus", covid.has("vaccineStatus") ? str(covid, "vaccineStatus") : "0");
        status.addProperty("TestingStatus", covid.has("testingStatus") ? str(covid, "testingStatus") : "0");
        JsonArray vaccines = new JsonArray();
        String lastDose = null;
        for (JsonElement e : covid.has("doses") ? covid.getAsJsonArray("doses") : new JsonArray()) {
            JsonObject dose = e.getAsJsonObject();
            JsonObject v = new JsonObject();
            lastDose = LocalDate.now().minusDays(dose.get("daysAgo").getAsLong()).toString();
            v.addProperty("Name", str(dose, "name"));
            v.addProperty("DoseNumber", vaccines.size() + 1);
            v.addProperty("AdministrationDate", lastDose);
            v.addProperty("Manufacturer", str(dose, "manufacturer"));
            v.addProperty("LotNumber", str(dose, "lot"));
            v.addProperty("GivenBy", str(dose, "givenBy"));
            v.addProperty("Location", str(dose, "location"));
            v.addProperty("IsReconciled", true);
            v.addProperty("IsHealthWalletSupported", true);
            vaccines.add(v);
        }
        JsonArray tests = new JsonArray();
        for (JsonElement e : covid.has("tests") ? covid.getAsJsonArray("tests") : new JsonArray()) {
            JsonObject test = e.getAsJsonObject();
            JsonObject t = new JsonObject();
            String day = LocalDate.now().minusDays(test.get("daysAgo").getAsLong()).toString();
            t.addProperty("Id", str(test, "id"));
            t.addProperty("Key", str(test, "id"));
            t.addProperty("Name", str(test, "name"));
            t.addProperty("Status", str(test, "status"));
            t.addProperty("ResultDate", day);
            t.addProperty("CollectInstISO", day + "T09:00:00Z");
            t.addProperty("ResultingInstISO", day + "T15:00:00Z");
            t.addProperty("ResultingLabName", str(test, "lab"));
            t.addProperty("IsHealthWalletSupported", true);
            tests.add(t);
        }
        status.add("AdministeredVaccines", vaccines);
        status.addProperty("VaccineDosesAdministered", vaccines.size());
        status.addProperty("VaccineDosesRequired", covid.has("dosesRequired") ? covid.get("dosesRequired").getAsInt() : 0);
        if (lastDose != null) {
            status.addProperty("LastDoseReceivedDate", lastDose);
        }
        status.add("SupportingTestResults", tests);
        status.add("VaccineStatusOrganizationInfo", orgInfo(call));
        status.add("OrganizationInfo", orgInfo(call));
        status.addProperty("VaccinationHealthCardAvailable", vaccines.size() > 0);
        status.addProperty("TestResultHealthCardAvailable", tests.size() > 0);
        status.addProperty("CanDownloadPDF", vaccines.size() > 0);
        status.addProperty("PatientDisplayName", str(call.patient(), "name"));
        status.addProperty("PatientDOB", str(covid, "dob"));
        for (String list : new String[]{"ResourceLinks", "PreviousScreeningSubmissions", "VaccineSyncEnabledOrganizations"}) {
            status.add(list, new JsonArray());
        }
        return OrgServer.json(status);
    }

    /** The vaccine record's PDF: ready at once, under a document id of the patient's. */
    private Reply covidPdf(Call call) {
        JsonObject info = new JsonObject();
        info.addProperty("DocumentID", "COVID-" + str(call.patient(), "id"));
        info.addProperty("DocumentStatus", covid(call).has("doses") ? "2" : "0");
        JsonObject response = new JsonObject();
        response.add("VaccinePdfInfo", info);
        return OrgServer.json(response);
    }

    /** One barcode image per kind of card: bars drawn from the record it carries. */
    private Reply covidBarcode(Call call) {
        JsonObject covid = covid(call);
        JsonObject response = new JsonObject();
        response.add("VaccineBarcodes", barcodes(covid.has("doses") ? covid.getAsJsonArray("doses").toString() : null));
        response.add("TestResultsBarcodes", barcodes(covid.has("tests") ? covid.getAsJsonArray("tests").toString() : null));
        return OrgServer.json(response);
    }

    /** A token that shows the account's own record's status before login on the device named; the record keeps it. */
    private Reply restrictedAccessToken(Call call) {
        JsonObject token = new JsonObject();
        token.addProperty("Token", UUID.randomUUID().toString());
        token.addProperty("UserId", str(call.patient(), "id"));
        token.addProperty("TokenType", call.json().get("TokenType").getAsInt());
        token.addProperty("DeviceName", OrgServer.optString(call.json(), "DeviceName"));
        call.patient().add("restrictedAccessToken", token);
        return OrgServer.json(token);
    }

    private static JsonArray barcodes(String record) {
        JsonArray list = new JsonArray();
        if (record != null) {
            JsonArray bytes = new JsonArray();
            for (byte b : barcode(record)) {
                bytes.add(b);
            }
            list.add(bytes);
        }
        return list;
    }

    /** A document of the patient's by its id: the vaccine record's PDF or a bedside summary's. */
    private Reply document(Call call) {
        String id = OrgServer.optString(call.json(), "DcsId");
        JsonObject summary = find(list(bedside(call), "summaries"), "id", id);
        if (summary != null) {
            byte[] pdf = pdf(str(summary, "title"), str(call.patient(), "legalName"), str(summary, "text"));
            if (call.json().has("UseBlobResourceTicket") && call.json().get("UseBlobResourceTicket").getAsBoolean()) {
                String ticket = "BLOB-" + UUID.randomUUID();
                blobs.put(ticket, pdf);
                JsonObject attachment = new JsonObject();
                attachment.addProperty("DcsId", id);
                attachment.addProperty("Label", str(summary, "title"));
                attachment.addProperty("FileExtension", "pdf");
                attachment.addProperty("BlobResourceTicket", ticket);
                JsonObject response = new JsonObject();
                response.add("Attachment", attachment);
                return OrgServer.json(response);
            }
            return attachment(id, str(summary, "title"), pdf);
        }
        JsonObject covid = covid(call);
        if (!("COVID-" + str(call.patient(), "id")).equals(id) || !covid.has("doses")) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        lines.add("COVID-19 vaccination record: " + str(call.patient(), "legalName"));
        for (JsonElement e : covid.getAsJsonArray("doses")) {
            JsonObject dose = e.getAsJsonObject();
            lines.add(LocalDate.now().minusDays(dose.get("daysAgo").getAsLong()) + " " + str(dose, "name") + " lot " + str(dose, "lot"));
        }
        return attachment(id, "COVID-19 vaccination record", pdf(lines.toArray(new String[0])));
    }
    //endregion

    //region Bedside
    /** The patient's bedside records (encounter, schedule, care team, lists, summaries), or null outside a bedside encounter. */
    private static JsonObject bedside(Call call) {
        JsonObject patient = call.patient();
        return patient != null && patient.has("bedside") ? patient.getAsJsonObject("bedside") : null;
    }

    private static JsonArray list(JsonObject bedside, String name) {
        return bedside != null && bedside.has(name) ? bedside.getAsJsonArray(name) : new JsonArray();
    }

    static String jsonDate(Instant instant) {
        return "/Date(" + instant.toEpochMilli() + ")/";
    }

    private static Instant hoursFromNow(double hours) {
        // Truncating to the minute makes calls within the same minute agree on times, so an
        // event's start in schedule matches its start in eventDetails.
        return Instant.now().truncatedTo(ChronoUnit.MINUTES).plusSeconds(Math.round(hours * 3600));
    }

    /** The encounter the patient is in now, as the app reads it; its start is kept relative to today. */
    private Reply nowContext(Call call) {
        JsonObject bedside = bedside(call);
        JsonObject response = new JsonObject();
        response.addProperty("OnboardingMessage", "");
        if (bedside != null) {
            JsonObject encounter = bedside.getAsJsonObject("encounter").deepCopy();
            encounter.addProperty("StartInstant", jsonDate(hoursFromNow(-24 * encounter.remove("admittedDaysAgo").getAsDouble())));
            encounter.addProperty("EncounterURI", "");
            response.add("Encounter", encounter);
        }
        return OrgServer.json(response);
    }

    /** How many entries of an activity are new to the patient: the summaries not yet viewed. */
    private Reply badgeCount(Call call) {
        JsonObject bedside = bedside(call);
        int count = 0;
        if ("WB_AVS".equals(OrgServer.optString(call.json(), "Name"))) {
            for (JsonElement avs : list(bedside, "summaries")) {
                count += list(bedside, "viewLog").contains(avs.getAsJsonObject().get("id")) ? 0 : 1;
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("BadgeCount", count);
        return OrgServer.json(response);
    }

    private static String iso(Instant instant) {
        return OffsetDateTime.ofInstant(instant, ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"));
    }

    /** The encounter's events between the request's Start and End, with times kept relative to now. */
    private Reply schedule(Call call) {
        JsonObject request = call.json();
        long from = instantOf(request.get("Start"), Long.MIN_VALUE), to = instantOf(request.get("End"), Long.MAX_VALUE);
        JsonArray events = new JsonArray();
        for (JsonElement e : list(bedside(call), "schedule")) {
            JsonObject event = e.getAsJsonObject();
            Instant start = hoursFromNow(event.get("inHours").getAsDouble());
            // The window is half-open: an event starting exactly at End is left out, and an absent
            // Start or End leaves that side open.
            if (start.toEpochMilli() >= from && start.toEpochMilli() < to) {
                Instant end = start.plusSeconds(60L * event.get("minutes").getAsLong());
                JsonObject out = new JsonObject();
                out.addProperty("EventId", str(event, "id"));
                out.addProperty("DisplayName", str(event, "name"));
                out.addProperty("Type", str(event, "type"));
                out.addProperty("Precision", "1");
                out.addProperty("StartISOTime", iso(start));
                out.addProperty("EndISOTime", iso(end));
                out.addProperty("StartInstant", jsonDate(start));
                out.addProperty("EndInstant", jsonDate(end));
                out.addProperty("IsPtEditedEvent", false);
                events.add(out);
            }
        }
        JsonObject schedule = new JsonObject();
        schedule.add("Events", events);
        JsonObject response = new JsonObject();
        response.add("Schedule", schedule);
        return OrgServer.json(response);
    }

    /** "/Date(ms)/" as the app writes dates; an absent date bounds nothing. */
    private static long instantOf(JsonElement date, long otherwise) {
        Matcher m = Pattern.compile("Date\\((-?\\d+)").matcher(date == null ? "" : date.getAsString());
        return m.find() ? Long.parseLong(m.group(1)) : otherwise;
    }

    /** One event's details, as its kind (the service called) shows them. */
    private Reply eventDetails(Call call) {
        JsonObject event = find(list(bedside(call), "schedule"), "id", OrgServer.optString(call.json(), "EventID"));
        if (event == null) {
            return OrgServer.notFound("event");
        }
        JsonObject details = new JsonObject();
        Instant start = hoursFromNow(event.get("inHours").getAsDouble());
        details.addProperty("Comments", str(event, "comments"));
        details.addProperty("Frequency", str(event, "frequency"));
        if (call.service.endsWith("taskeventdetails")) {
            boolean complete = event.has("complete") && event.get("complete").getAsBoolean();
            details.addProperty("IsComplete", complete);
            details.addProperty("Status", complete ? "1" : "0");
            if (complete) {
                details.addProperty("CompletedInstantISO", iso(start));
                details.addProperty("CompletedInstant", jsonDate(start));
            }
        } else if (call.service.endsWith("medadmineventdetails")) {
            details.addProperty("Name", str(event, "name"));
            details.addProperty("Dose", str(event, "dose"));
            details.addProperty("DoseUnit", str(event, "unit"));
            details.addProperty("Route", str(event, "route"));
            details.addProperty("AdminStatus", "0");
            details.addProperty("InstantDueISO", iso(start));
        } else if (!call.service.endsWith("usereventdetails")) {
            details.addProperty("InstructionsPlainText", str(event, "instructions"));
            details.add("Procedures", new JsonArray());
            details.add("Providers", new JsonArray());
            JsonArray visitTypes = new JsonArray();
            visitTypes.add(str(event, "name"));
            details.add("VisitTypeNames", visitTypes);
        }
        JsonObject response = new JsonObject();
        response.add("EventDetails", details);
        return OrgServer.json(response);
    }

    private static JsonObject orgInfo(Call call) {
        JsonObject org = new JsonObject();
        org.addProperty("OrganizationID", "");
        org.addProperty("OrganizationName", str(call.org, "name"));
        org.addProperty("IsExternal", false);
        return org;
    }

    private static JsonObject valueName(String value, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("Value", value);
        o.addProperty("Name", name);
        return o;
    }

    /** The patient's care team (outpatient providers), with whether each is hidden from it. */
    private Reply careTeam(Call call) {
        JsonObject patient = call.patient();
        JsonArray providers = new JsonArray();
        for (JsonElement e : patient.has("careTeam") ? patient.getAsJsonArray("careTeam") : new JsonArray()) {
            JsonObject p = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("ObjectID", str(p, "id"));
            out.addProperty("ID", str(p, "id"));
            out.addProperty("Name", str(p, "name"));
            out.addProperty("HasPhotoOnBlob", false);
            JsonArray orgs = new JsonArray();
            orgs.add(orgInfo(call));
            out.add("orgInfo", orgs);
            JsonObject role = new JsonObject();
            role.add("Relationship", valueName(str(p, "relationship"), str(p, "relationship").equals("PCP") ? "Primary Care Provider" : str(p, "relationship")));
            role.add("Specialty", valueName(str(p, "specialty"), str(p, "specialty")));
            JsonArray roles = new JsonArray();
            roles.add(role);
            out.add("ProviderRoles", roles);
            JsonArray specialties = new JsonArray();
            specialties.add(valueName(str(p, "specialty"), str(p, "specialty")));
            out.add("Specialties", specialties);
            JsonObject department = new JsonObject();
            department.addProperty("ID", str(p, "department"));
            department.addProperty("Name", str(p, "department"));
            JsonArray departments = new JsonArray();
            departments.add(department);
            out.add("Departments", departments);
            out.addProperty("CanViewProviderDetails", true);
            out.addProperty("CanHideProvider", true);
            out.addProperty("ProviderCareTeamStatus", str(p, "status"));
            providers.add(out);
        }
        JsonObject response = new JsonObject();
        response.add("Providers", providers);
        return OrgServer.json(response);
    }

    private Reply careTeamStatus(Call call) {
        JsonObject patient = call.patient();
        JsonObject provider = find(patient.has("careTeam") ? patient.getAsJsonArray("careTeam") : new JsonArray(), "id",
                OrgServer.optString(call.json(), "ProviderID"));
        if (provider != null) {
            provider.addProperty("status", OrgServer.optString(call.json(), "ProviderCareTeamStatus"));
        }
        JsonObject response = new JsonObject();
        response.addProperty("Success", provider != null);
        return provider != null ? OrgServer.json(response) : OrgServer.notFound("provider");
    }

    /** The encounter's treatment team, or one member of it with the bio (ProviderID). */
    private Reply encounterProviders(Call call) {
        String wanted = OrgServer.optString(call.json(), "ProviderID");
        JsonArray providers = new JsonArray();
        for (JsonElement e : list(bedside(call), "providers")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("ObjectID", str(p, "id"));
            out.addProperty("Name", str(p, "name"));
            out.addProperty("HasPhotoOnBlob", false);
            JsonArray orgs = new JsonArray();
            orgs.add(orgInfo(call));
            out.add("orgInfo", orgs);
            out.add("Roles", p.getAsJsonArray("roles").deepCopy());
            out.addProperty("IsAttending", p.has("attending") && p.get("attending").getAsBoolean());
            out.addProperty("TimeFrame", "1");
            out.addProperty("IsThereNow", false);
            out.addProperty("AboutMeStatement", str(p, "about"));
            out.addProperty("RoleDescription", p.getAsJsonArray("roles").get(0).getAsString());
            out.add("AboutMeQuestions", new JsonArray());
            if (str(p, "id").equals(wanted)) {
                JsonObject response = new JsonObject();
                response.add("Provider", out);
                return OrgServer.json(response);
            }
            providers.add(out);
        }
        if (wanted != null) {
            return OrgServer.notFound("provider " + wanted);
        }
        JsonObject response = new JsonObject();
        response.add("Providers", providers);
        return OrgServer.json(response);
    }

    private Reply encounterMedications(Call call) {
        JsonArray scheduled = new JsonArray(), prn = new JsonArray(), given = new JsonArray();
        for (JsonElement e : list(bedside(call), "medications")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("ID", str(m, "id"));
            out.addProperty("Name", str(m, "name"));
            out.addProperty("IsPRN", m.has("prn") && m.get("prn").getAsBoolean());
            out.addProperty("Dose", str(m, "dose"));
            out.addProperty("DoseUnits", str(m, "units"));
            out.addProperty("Route", str(m, "route"));
            out.addProperty("Frequency", str(m, "frequency"));
            if (m.has("givenHoursAgo")) {
                Instant last = hoursFromNow(-m.get("givenHoursAgo").getAsDouble());
                // Characters 11 to 16 of the ISO string are the HH:mm after the 'T', so the label
                // reads like "Last given 14:30".
                out.addProperty("LastAdminDetails", "Last given " + iso(last).substring(11, 16));
                out.addProperty("LastAdminSortInst", iso(last));
                given.add(out);
            } else {
                (m.has("prn") && m.get("prn").getAsBoolean() ? prn : scheduled).add(out);
            }
        }
        JsonObject response = new JsonObject();
        response.add("Medications", scheduled);
        response.add("PRNMedications", prn);
        response.add("GivenMedications", given);
        response.add("LinkedMedications", new JsonArray());
        response.add("LinkedPRNMedications", new JsonArray());
        return OrgServer.json(response);
    }

    private Reply encounterProblems(Call call) {
        JsonArray problems = new JsonArray();
        for (JsonElement e : list(bedside(call), "problems")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("ID", str(p, "id"));
            out.addProperty("Name", str(p, "name"));
            out.addProperty("IsPrincipal", p.has("principal") && p.get("principal").getAsBoolean());
            out.addProperty("IsResolved", false);
            problems.add(out);
        }
        JsonObject response = new JsonObject();
        response.add("ProblemList", problems);
        return OrgServer.json(response);
    }

    /** The encounter's results (the bedside list asks with the encounter's CSN), newest first. */
    private Reply encounterResults(Call call) {
        JsonObject bedside = bedside(call);
        if (bedside == null || !str(bedside.getAsJsonObject("encounter"), "ContactSerialNumber").equals(OrgServer.optString(call.json(), "NowEncounterCSN"))) {
            return null;
        }
        List<JsonObject> results = new ArrayList<>();
        list(bedside, "results").forEach(r -> results.add(r.getAsJsonObject()));
        // Sorting by ascending hoursAgo puts the most recent result first.
        results.sort((a, b) -> Double.compare(a.get("hoursAgo").getAsDouble(), b.get("hoursAgo").getAsDouble()));
        // Ten a page, after the item the request's tracker names.
        JsonArray trackers = call.json().has("nextLabMaps") ? call.json().getAsJsonArray("nextLabMaps") : new JsonArray();
        String after = trackers.size() > 0 ? str(trackers.get(0).getAsJsonObject(), "NextItemID") : "";
        int from = 0;
        for (int i = 0; i < results.size(); i++) {
            // Trace with 12 results: with no tracker, from stays 0, the page is items 0 to 9,
            // NextItemID is item 9's id and Done is false. A second call that names that id gives
            // from 10, a page of items 10 and 11, NextItemID "" and Done true. An id that is not
            // found leaves from at 0.
            from = str(results.get(i), "id").equals(after) ? i + 1 : from;
        }
        List<JsonObject> page = results.subList(from, Math.min(results.size(), from + 10));
        JsonObject tracker = new JsonObject();
        tracker.addProperty("NextItemID", from + 10 < results.size() ? str(page.get(page.size() - 1), "id") : "");
        tracker.add("Organization", orgInfo(call));
        tracker.addProperty("Done", from + 10 >= results.size());
        JsonArray nextLabMap = new JsonArray();
        nextLabMap.add(tracker);
        JsonArray tests = new JsonArray();
        for (JsonObject r : page) {
            JsonObject out = new JsonObject();
            out.addProperty("ObjectID", str(r, "id"));
            out.addProperty("Name", str(r, "name"));
            out.addProperty("OrderedBy", str(r, "orderedBy"));
            out.addProperty("Status", "Final");
            out.addProperty("Read", true);
            out.addProperty("ResultDate", jsonDate(hoursFromNow(-r.get("hoursAgo").getAsDouble())));
            out.addProperty("IsAbnormal", r.has("abnormal") && r.get("abnormal").getAsBoolean());
            out.addProperty("ResultType", "1");
            out.addProperty("PreviewBody", str(r, "preview"));
            out.add("Organization", orgInfo(call));
            tests.add(out);
        }
        JsonObject response = new JsonObject();
        response.add("TestList", tests);
        response.add("nextLabMap", nextLabMap);
        response.addProperty("NextLabLink", "");
        return OrgServer.json(response);
    }

    /** The encounter's after-visit summaries; ones not yet viewed are unread. */
    private Reply summaries(Call call) {
        JsonObject bedside = bedside(call);
        JsonArray snapshots = new JsonArray();
        for (JsonElement e : list(bedside, "summaries")) {
            JsonObject avs = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("DcsID", str(avs, "id"));
            out.addProperty("OrgID", "");
            out.addProperty("Title", str(avs, "title"));
            out.addProperty("IsUnread", !list(bedside, "viewLog").contains(avs.get("id")));
            snapshots.add(out);
        }
        JsonObject response = new JsonObject();
        response.add("AvsSnapshots", snapshots);
        return OrgServer.json(response);
    }

    /** Records that the patient viewed a summary (the audit the app asks for). */
    private Reply summaryViewed(Call call) {
        JsonObject bedside = bedside(call);
        JsonElement id = call.json().get("DcsID");
        if (bedside == null || id == null || find(list(bedside, "summaries"), "id", id.getAsString()) == null) {
            return OrgServer.notFound("summary");
        }
        if (!list(bedside, "viewLog").contains(id)) {
            bedside.getAsJsonArray("viewLog").add(id);
        }
        return OrgServer.json(new JsonObject());
    }

    private Reply blob(Call call) {
        byte[] pdf = blobs.get(OrgServer.optString(call.json(), "BlobResourceTicket"));
        // ISO-8859-1 maps each byte to exactly one char, so the PDF's bytes pass through the
        // String without change.
        return pdf == null ? null : new Reply(200, "application/pdf", new String(pdf, StandardCharsets.ISO_8859_1));
    }
    //endregion

    //region Documents
    /** A document attachment as getDocument answers it, the file's bytes as numbers. */
    static Reply attachment(String id, String label, byte[] data) {
        JsonArray bytes = new JsonArray();
        for (byte b : data) {
            bytes.add(b);
        }
        JsonObject attachment = new JsonObject();
        attachment.addProperty("DcsId", id);
        attachment.addProperty("Label", label);
        attachment.addProperty("FileExtension", "pdf");
        attachment.add("Data", bytes);
        JsonObject response = new JsonObject();
        response.add("Attachment", attachment);
        return OrgServer.json(response);
    }

    /** A black-and-white bar image: one bar per bit of the record's bytes. */
    static byte[] barcode(String record) {
        byte[] data = record.getBytes(StandardCharsets.UTF_8);
        int width = Math.min(data.length, 40) * 8;
        BufferedImage image = new BufferedImage(width, 24, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            // Bits are read most significant first, one pixel column each, and black marks a 1.
            // For example, a byte 1000 0001 gives a black column, six white columns, then a black
            // one. Only the first 40 bytes are drawn, so the image is at most 320 pixels wide. The
            // callers pass a JSON array's text, which is at least "[]", so the width is never 0.
            int rgb = (data[x / 8] >> (7 - x % 8) & 1) == 1 ? 0x000000 : 0xFFFFFF;
            for (int y = 0; y < 24; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        return encode(image);
    }

    /** A one-page PDF with these lines of text. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 72 720 Td 16 TL");
        for (String line : lines) {
            // Backslashes are escaped before parentheses, so the backslashes added for "(" and ")"
            // are not doubled. Each ' operator moves down 16 points, the TL leading, from the
            // start at (72, 720) and then shows its line.
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each object's offset is recorded before the object is appended. The char count
            // equals the byte count because the output is US-ASCII, and getBytes turns any
            // non-ASCII character into a single '?'. The stream's /Length stays right for the same
            // reason.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A small PNG of one colour (an image the stand-in draws: a card, a barcode's place). */
    static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 24; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        return encode(image);
    }

    private static byte[] encode(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
    //endregion
}
