/*
 * The organization-server stand-in's test-result, medication, health-summary, track-my-health, health-link, health-reminder and education services (OrgServer hands them here),
 * computed from each patient's data in orgserver.json and the request.
 */
package epic.mychart.stub;

import static epic.mychart.stub.OrgServer.element;
import static epic.mychart.stub.OrgServer.find;
import static epic.mychart.stub.OrgServer.json;
import static epic.mychart.stub.OrgServer.str;
import static epic.mychart.stub.OrgServer.xml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import epic.mychart.stub.OrgServer.Call;
import epic.mychart.stub.OrgServer.Reply;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Routes each call by its service name to a handler, or returns null for any other service. Each
 * handler reads the patient's JSON record arrays through list(), which adds an empty array where a
 * key is missing. Most handlers build an XML or JSON reply by string concatenation, with dates
 * counted from today by the record's day offsets. Refill requests and payments, flowsheet
 * readings, device links and completed reminders are written back into the same patient objects,
 * so later calls see those changes.
 */
final class ClinicalArea implements OrgServer.Area {

    private static final DateTimeFormatter INSTANT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Test results per page of the list. */
    private static final int RESULTS_PAGE = 2;

    @Override
    public Reply answer(Call call) {
        if (call.is("testlist")) {
            return testList(call);
        }
        if (call.is("testdetail")) {
            return testDetail(call);
        }
        switch (call.service) {
            case "medications":
            case "clinicalinfo/medications":
                return medications(call);
            case "preferredpharmacies":
            case "medications/getpreferredpharmacies":
                return pharmacies(call);
            case "medication/refillpaymentinformation":
                return refillPaymentInformation(call);
            case "medication/refillrequest":
                return refillRequest(call);
            case "allergies":
            case "clinicalinfo/allergies":
                return records(call, "allergies", "GetAllergiesResponse", "Allergies", "Allergy");
            case "currenthealthissues":
            case "clinicalinfo/currenthealthissues":
                return records(call, "healthIssues", "GetCurrentHealthIssuesResponse", "CurrentHealthIssues", "CurrentHealthIssue");
            case "immunizations":
                return records(call, "immunizations", "Immunizations", "Immunizations", "Immunization");
            case "screenings":
                return screenings(call);
            case "flowsheets":
                return flowsheets(call);
            case "flowsheetinfo":
                return flowsheetInfo(call);
            case "flowsheets/getreadings":
                return readings(call);
            case "flowsheets/addreadings":
                return addReadings(call);
            case "flowsheets/getexternalaccountinfo":
                return externalAccountInfo(call);
            case "flowsheets/linkexternalaccount":
                return linkExternalAccount(call);
            case "flowsheets/unlinkexternaldevice":
                return unlinkExternalDevice(call);
            case "flowsheets/addexternalreadings":
                return addExternalReadings(call);
            case "healthadvisories":
                return healthAdvisories(call);
            case "healthadvisories/markcomplete":
                return markComplete(call);
            case "education/geteducationtitles":
                return education(call);
            default:
                return null;
        }
    }

    //region Test results
    private Reply testList(Call call) {
        // The first page's token is "(null)"; a later page's is the position its first result has.
        JsonArray results = list(call.patient(), "testResults");
        String token = call.segment(1);
        int from = token == null || !token.matches("\\d+") ? 0 : Integer.parseInt(token);
        int to = Math.min(results.size(), from + RESULTS_PAGE);
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject r = results.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("ObjectID", str(r, "id"));
            item.addProperty("Name", str(r, "name"));
            item.addProperty("OrderedBy", str(r, "orderedBy"));
            item.addProperty("Status", "Final");
            item.addProperty("Read", false);
            item.addProperty("ResultDate", "/Date(" + day(r.get("daysAgo").getAsInt() * -1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + ")/");
            item.addProperty("IsAbnormal", abnormal(r));
            item.addProperty("ResultType", 1);
            item.addProperty("IsResultTimeNull", true);
            item.add("Organization", organization(call));
            page.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("TestList", page);
        response.addProperty("NextLabLink", to < results.size() ? String.valueOf(to) : "");
        return json(response);
    }

    private Reply testDetail(Call call) {
        // GET testDetail/<ObjectID>, or the H2G POST with <TestDetailID>
        String id = call.segment(1) != null ? call.segment(1) : call.xml("TestDetailID");
        JsonObject r = find(list(call.patient(), "testResults"), "id", id);
        if (r == null) {
            return new Reply(500, "text/plain", "No such result");
        }
        StringBuilder components = new StringBuilder();
        for (JsonElement e : r.getAsJsonArray("components")) {
            JsonObject c = e.getAsJsonObject();
            components.append("<Component>").append(element("Name", str(c, "name"))).append(element("Value", str(c, "value")))
                    .append(element("Unit", str(c, "unit"))).append(element("Low", str(c, "low"))).append(element("High", str(c, "high")))
                    .append(element("RefRange", str(c, "low") + " - " + str(c, "high") + " " + str(c, "unit")))
                    .append(element("Flag", str(c, "flag"))).append("</Component>");
        }
        return xml("<TestDetail>" + element("ObjectID", str(r, "id")) + element("Name", str(r, "name"))
                + element("IsAbnormal", String.valueOf(abnormal(r))) + element("ShowFlag", "true") + element("IsResultTimeNull", "true")
                + element("OrderedBy", str(r, "orderedBy")) + element("ResultDate", day(-r.get("daysAgo").getAsInt()).toString())
                + element("Status", "Final") + element("Read", "true") + element("Impression", str(r, "impression"))
                + "<Organization>" + element("OrganizationID", str(call.org, "orgId")) + element("OrganizationName", str(call.org, "name"))
                + element("IsExternal", "false") + "</Organization><Components>" + components + "</Components></TestDetail>");
    }

    private static boolean abnormal(JsonObject result) {
        for (JsonElement c : result.getAsJsonArray("components")) {
            if (!str(c.getAsJsonObject(), "flag").isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject organization(Call call) {
        JsonObject org = new JsonObject();
        org.addProperty("IsExternal", false);
        org.addProperty("OrganizationID", str(call.org, "orgId"));
        org.addProperty("OrganizationName", str(call.org, "name"));
        return org;
    }
    //endregion

    //region Medications
    private Reply medications(Call call) {
        // One document serves each form the app reads: every <Medication>, or the <MedicationListResponse>.
        StringBuilder meds = new StringBuilder();
        for (JsonElement e : list(call.patient(), "medications")) {
            meds.append(medication("Medication", e.getAsJsonObject(), call.patient()));
        }
        return xml("<MedicationListResponse>" + element("PossiblyFiltered", "false") + "<Medications>" + meds
                + "</Medications></MedicationListResponse>");
    }

    private String medication(String tag, JsonObject m, JsonObject patient) {
        JsonObject pharmacy = find(list(patient, "pharmacies"), "id", str(m, "pharmacy"));
        return "<" + tag + ">" + element("ID", str(m, "id")) + element("OrderID", str(m, "orderId")) + element("Name", str(m, "name"))
                + element("Dosage", str(m, "dosage")) + element("Instructions", str(m, "instructions"))
                + element("PrescriptionNumber", str(m, "prescriptionNumber")) + element("RefillsRemaining", str(m, "refillsRemaining"))
                + element("AuthorName", str(m, "prescriber")) + element("StartDate", day(-m.get("startedDaysAgo").getAsInt()).toString())
                + element("LastUpdateInstant", str(m, "lastUpdate")) + element("IsActive", "true")
                + element("IsRefillable", String.valueOf(m.get("refillable").getAsBoolean()))
                + element("IsRefillRequested", String.valueOf(m.has("refillRequested") && m.get("refillRequested").getAsBoolean()))
                + (pharmacy == null ? "" : pharmacy(pharmacy)) + "</" + tag + ">";
    }

    private static String pharmacy(JsonObject p) {
        // Every pharmacy offers pick-up (type 1); one that mails (2) or sends a courier (3) names those methods and their payment methods.
        StringBuilder methods = new StringBuilder("<DeliveryMethod>" + element("Type", "1") + "</DeliveryMethod>");
        for (JsonElement d : list(p, "deliveryMethods")) {
            methods.append("<DeliveryMethod>").append(element("Type", str(d.getAsJsonObject(), "type"))).append("<PaymentMethods>");
            for (JsonElement m : list(d.getAsJsonObject(), "paymentMethods")) {
                methods.append("<WPObject>").append(element("ID", str(m.getAsJsonObject(), "id"))).append(element("Name", str(m.getAsJsonObject(), "name"))).append("</WPObject>");
            }
            methods.append("</PaymentMethods></DeliveryMethod>");
        }
        return "<Pharmacy>" + element("ID", str(p, "id")) + element("Name", str(p, "name")) + element("Address", str(p, "address"))
                + element("Phone", str(p, "phone")) + element("IsIntegrated", "true")
                + "<DeliveryMethods>" + methods + "</DeliveryMethods></Pharmacy>";
    }

    /** The price of each order sent (its medication's), what is held on the card for it, and their totals. */
    private Reply refillPaymentInformation(Call call) {
        StringBuilder orders = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        for (Element order : OrgServer.xmlElements(call.body, "OrderID")) {
            JsonObject med = find(list(call.patient(), "medications"), "orderId", order.getTextContent());
            String price = med == null ? "" : str(med, "price");
            total = price.isEmpty() ? total : total.add(new BigDecimal(price));
            orders.append("<MedicationRefillPaymentInformation>").append(element("OrderID", order.getTextContent()))
                    .append(element("CanOrder", String.valueOf(med != null && med.get("refillable").getAsBoolean())))
                    .append(price.isEmpty() ? "" : element("EstimatedPrice", price) + element("PreauthorizationAmount", price))
                    .append("</MedicationRefillPaymentInformation>");
        }
        return xml("<RefillPaymentInformationResponse><MedicationsRefillPaymentInformation>" + orders + "</MedicationsRefillPaymentInformation>"
                + element("GatewayConfigured", "true") + element("TotalEstimatedPrice", total.toPlainString())
                + element("TotalPreauthorizationAmount", total.toPlainString()) + "</RefillPaymentInformationResponse>");
    }

    private Reply pharmacies(Call call) {
        StringBuilder list = new StringBuilder();
        for (JsonElement p : list(call.patient(), "pharmacies")) {
            list.append(pharmacy(p.getAsJsonObject()));
        }
        return xml("<PreferredPharmaciesResponse>" + element("IntegratedOnly", "false") + element("AllowFreeTextPharmacy", "false")
                + element("IncludeOwningPharmacy", "false") + element("ShowPickupDateTime", "false")
                + "<PreferredPharmacies>" + list + "</PreferredPharmacies></PreferredPharmaciesResponse>");
    }

    private Reply refillRequest(Call call) {
        // Each order sent is kept with its delivery method; an unknown or unrefillable one keeps none. An amount due (a delivered
        // refill with the organization's direct refill) is charged to the patient's card that CardID names; another card is declined.
        JsonObject patient = call.patient();
        JsonObject pharmacy = find(list(patient, "pharmacies"), "id", call.xml("PharmacyID"));
        JsonArray meds = new JsonArray();
        for (Element order : OrgServer.xmlElements(call.body, "OrderID")) {
            JsonObject med = find(list(patient, "medications"), "orderId", order.getTextContent());
            meds.add(med != null && med.get("refillable").getAsBoolean() ? med : JsonNull.INSTANCE);
        }
        if (meds.isEmpty() || meds.contains(JsonNull.INSTANCE) || pharmacy == null) {
            return xml("<MedicationRefillResponse>" + element("Status", "Error") + "</MedicationRefillResponse>");
        }
        String amount = call.xml("Amount") == null ? "0" : call.xml("Amount");
        JsonObject card = find(list(patient, "cards"), "id", call.xml("CardID"));
        boolean paid = new BigDecimal(amount).signum() > 0;
        if (paid && card == null) {
            return xml("<MedicationRefillResponse>" + element("Status", "Error") + "<PaymentResponse>" + element("ResultCode", "2")
                    + "</PaymentResponse></MedicationRefillResponse>");
        }
        StringBuilder refilled = new StringBuilder();
        for (JsonElement m : meds) {
            JsonObject med = m.getAsJsonObject();
            med.addProperty("refillRequested", true);
            JsonObject request = new JsonObject();
            request.addProperty("orderId", str(med, "orderId"));
            request.addProperty("pharmacy", str(pharmacy, "id"));
            request.addProperty("comments", call.xml("Comments") == null ? "" : call.xml("Comments"));
            request.addProperty("delivery", call.xml("DeliveryMethod") == null ? "1" : call.xml("DeliveryMethod"));
            list(patient, "refillRequests").add(request);
            refilled.append(medication("RefillMedication", med, patient));
        }
        String payment = "";
        if (paid) {
            JsonObject charge = new JsonObject();
            charge.addProperty("amount", amount);
            charge.addProperty("card", str(card, "id"));
            charge.addProperty("paymentMethod", call.xml("PaymentMethod"));
            charge.addProperty("authorizationCode", "RX" + (list(patient, "refillPayments").size() + 7301));
            list(patient, "refillPayments").add(charge);
            payment = "<PaymentResponse>" + element("ResultCode", "1") + element("Amount", amount)
                    + element("AuthorizationCode", str(charge, "authorizationCode")) + "</PaymentResponse>";
        }
        return xml("<MedicationRefillResponse>" + element("Status", "Success") + "<RefilledMedications>"
                + refilled + "</RefilledMedications>" + payment + "</MedicationRefillResponse>");
    }
    //endregion

    //region Health summary
    /** The patient's allergies, health issues or immunizations, in the list's own XML (the H2G form wraps the same items). */
    private Reply records(Call call, String key, String response, String listTag, String itemTag) {
        StringBuilder items = new StringBuilder();
        for (JsonElement e : list(call.patient(), key)) {
            JsonObject r = e.getAsJsonObject();
            items.append("<").append(itemTag).append(">").append(element("ID", str(r, "id"))).append(element("Name", str(r, "name")));
            if (r.has("type")) {
                items.append(element("Type", str(r, "type"))).append(element("Status", "0")).append("<Reactions>");
                for (JsonElement reaction : r.getAsJsonArray("reactions")) {
                    items.append(element("string", reaction.getAsString()));
                }
                items.append("</Reactions>");
            }
            if (r.has("notedDaysAgo")) {
                items.append(element("DateNoted", day(-r.get("notedDaysAgo").getAsInt()).toString())).append(element("Status", "0"));
            }
            if (r.has("givenDaysAgo")) {
                items.append(element("ImmID", str(r, "id"))).append("<Dates>");
                for (JsonElement d : r.getAsJsonArray("givenDaysAgo")) {
                    items.append(element("dateTime", day(-d.getAsInt()) + "T09:00:00"));
                }
                items.append("</Dates>");
            }
            items.append("</").append(itemTag).append(">");
        }
        return xml("<" + response + "><" + listTag + ">" + items + "</" + listTag + "></" + response + ">");
    }

    private Reply screenings(Call call) {
        JsonArray screenings = new JsonArray();
        for (JsonElement e : list(call.patient(), "screenings")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("DisplayName", str(s, "name"));
            item.addProperty("Instructions", str(s, "instructions"));
            item.addProperty("Status", str(s, "status"));
            item.addProperty("TemplateID", str(s, "id"));
            item.addProperty("Type", "0");
            screenings.add(item);
        }
        JsonObject response = new JsonObject();
        response.add("Screenings", screenings);
        return json(response);
    }
    //endregion

    //region Track my health
    private Reply flowsheets(Call call) {
        StringBuilder list = new StringBuilder();
        for (JsonElement e : list(call.patient(), "flowsheets")) {
            list.append(flowsheet(e.getAsJsonObject()));
        }
        return xml("<GetFlowsheetsResponse>" + element("Status", "SUCCESS") + "<Flowsheets>" + list + "</Flowsheets></GetFlowsheetsResponse>");
    }

    private Reply flowsheetInfo(Call call) {
        JsonObject flowsheet = find(list(call.patient(), "flowsheets"), "id", call.xml("EpisodeID"));
        return xml("<GetFlowsheetInfoResponse>" + element("Status", flowsheet == null ? "FAILURE" : "SUCCESS")
                + (flowsheet == null ? "" : flowsheet(flowsheet)) + "</GetFlowsheetInfoResponse>");
    }

    private static String flowsheet(JsonObject f) {
        StringBuilder rows = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        for (JsonElement e : f.getAsJsonArray("rows")) {
            JsonObject r = e.getAsJsonObject();
            ids.append(element("string", str(r, "id")));
            rows.append("<FlowsheetRow>").append(element("ID", str(r, "id"))).append(element("Name", str(r, "name")))
                    .append(element("Unit", str(r, "unit"))).append(element("ValueType", str(r, "valueType")))
                    .append(element("DataType", str(r, "dataType"))).append(element("Decimals", str(r, "decimals")))
                    .append(r.has("min") ? element("MinValue", str(r, "min")) + element("MaxValue", str(r, "max")) : "")
                    .append("</FlowsheetRow>");
        }
        return "<Flowsheet>" + element("EpisodeID", str(f, "id")) + element("EntryMode", "1") + element("EntryType", "1")
                + element("Name", str(f, "name")) + element("Status", "1") + element("StartDate", day(-f.get("startedDaysAgo").getAsInt()).toString())
                + element("Instructions", str(f, "instructions")) + "<RowGroups><FlowsheetRowGroup>" + element("ID", str(f, "id") + "-G")
                + element("Name", str(f, "name")) + "<RowIDs>" + ids + "</RowIDs></FlowsheetRowGroup></RowGroups><Rows>" + rows
                + "</Rows></Flowsheet>";
    }

    private Reply readings(Call call) {
        JsonObject flowsheet = find(list(call.patient(), "flowsheets"), "id", call.xml("EpisodeID"));
        if (flowsheet == null) {
            return xml("<GetReadingsResponse>" + element("Status", "FAILURE") + "</GetReadingsResponse>");
        }
        LocalDateTime from = LocalDateTime.parse(call.xml("StartInstant"));
        LocalDateTime to = LocalDateTime.parse(call.xml("EndInstant"));
        StringBuilder readings = new StringBuilder();
        for (JsonElement e : list(flowsheet, "readings")) {
            JsonObject r = e.getAsJsonObject();
            LocalDateTime taken = taken(r);
            JsonObject row = find(flowsheet.getAsJsonArray("rows"), "id", str(r, "row"));
            if (!taken.isBefore(from) && !taken.isAfter(to) && row != null) {
                boolean numeric = "1".equals(str(row, "valueType"));
                readings.append("<FlowsheetReading>").append(element("RowID", str(r, "row")))
                        .append(element("ValueType", str(row, "valueType")))
                        .append(element(numeric ? "NumericValue" : "StringValue", str(r, "value")))
                        .append(element("InstantTaken", taken.format(INSTANT))).append(element("OriginalInstantTaken", taken.format(INSTANT)))
                        .append(element("Line", str(r, "line"))).append(element("IsEditable", String.valueOf(!r.has("source"))))
                        .append(element("ExternalSource", r.has("source") ? str(r, "source") : "0"))
                        .append(element("DataType", str(row, "dataType"))).append("</FlowsheetReading>");
            }
        }
        return xml("<GetReadingsResponse>" + element("Status", "SUCCESS") + element("HasMoreData", "false")
                + "<Readings>" + readings + "</Readings></GetReadingsResponse>");
    }

    /** A reading's time: kept as it was written, or days before today for the data file's own. */
    private static LocalDateTime taken(JsonObject reading) {
        return reading.has("taken") ? LocalDateTime.parse(str(reading, "taken"))
                : day(-reading.get("daysAgo").getAsInt()).atTime(LocalTime.parse(str(reading, "time")));
    }

    private Reply addReadings(Call call) {
        // Each NewFlowsheetReading adds a reading; with a Line it changes that reading, and with a nil value removes it.
        JsonObject flowsheet = find(list(call.patient(), "flowsheets"), "id", call.xml("EpisodeID"));
        if (flowsheet == null) {
            return xml("<AddReadingsResponse>" + element("Status", "FAILURE") + "</AddReadingsResponse>");
        }
        JsonArray readings = list(flowsheet, "readings");
        for (Element e : OrgServer.xmlElements(call.body, "NewFlowsheetReading")) {
            String row = text(e, "RowID");
            String value = text(e, "NumericValue") != null ? text(e, "NumericValue") : text(e, "StringValue") != null ? text(e, "StringValue") : text(e, "Value");
            JsonObject reading = null;
            for (JsonElement r : readings) {
                if (str(r.getAsJsonObject(), "row").equals(row) && str(r.getAsJsonObject(), "line").equals(text(e, "Line"))) {
                    reading = r.getAsJsonObject();
                }
            }
            if (value == null || value.isEmpty()) {
                readings.remove(reading);
                continue;
            }
            if (reading == null) {
                reading = new JsonObject();
                reading.addProperty("row", row);
                reading.addProperty("line", nextLine(readings));
                readings.add(reading);
            }
            reading.remove("daysAgo");
            reading.addProperty("taken", LocalDateTime.parse(text(e, "InstantTaken")).format(INSTANT));
            reading.addProperty("value", value);
        }
        return xml("<AddReadingsResponse>" + element("Status", "SUCCESS") + "</AddReadingsResponse>");
    }
    /** The line number a new reading gets: one past the highest in use. */
    private static String nextLine(JsonArray readings) {
        int line = 0;
        for (JsonElement r : readings) {
            line = Math.max(line, Integer.parseInt(str(r.getAsJsonObject(), "line")));
        }
        return String.valueOf(line + 1);
    }
    //endregion

    //region Health links
    /** The external account links of the patient the ticket names (these calls carry no index), this device's own among its linked devices. */
    private Reply externalAccountInfo(Call call) {
        JsonObject patient = call.patient();
        JsonObject link = link(patient, call.xml("DeviceID"), call.xml("DevicePlatform"));
        StringBuilder types = new StringBuilder();
        StringBuilder units = new StringBuilder();
        for (JsonElement f : list(patient, "flowsheets")) {
            for (JsonElement r : f.getAsJsonObject().getAsJsonArray("rows")) {
                if (r.getAsJsonObject().has("dataType")) {
                    types.append(element("string", str(r.getAsJsonObject(), "dataType")));
                    units.append("<Unit>").append(element("DataType", str(r.getAsJsonObject(), "dataType")))
                            .append(element("Name", str(r.getAsJsonObject(), "unit"))).append("</Unit>");
                }
            }
        }
        StringBuilder devices = new StringBuilder();
        for (JsonElement l : list(patient, "externalLinks")) {
            devices.append("<LinkedDevice>").append(element("ID", str(l.getAsJsonObject(), "device")))
                    .append(element("Name", str(l.getAsJsonObject(), "name"))).append(element("Info", str(l.getAsJsonObject(), "name")))
                    .append(element("DevicePlatform", str(l.getAsJsonObject(), "platform"))).append("</LinkedDevice>");
        }
        return xml("<GetExternalAccountInfoResponse>" + element("Success", "true") + element("RequiresRelink", "false")
                + element("ExternalSource", call.xml("DevicePlatform")) + element("MaxSyncDays", "30")
                + "<LinkInformation>" + element("IsDeviceLinked", String.valueOf(link != null))
                + element("IsPatientLinked", String.valueOf(devices.length() > 0)) + "</LinkInformation>"
                + "<DataTypes>" + types + "</DataTypes><Units>" + units + "</Units><LinkedDevices>" + devices
                + "</LinkedDevices></GetExternalAccountInfoResponse>");
    }

    private static JsonObject link(JsonObject patient, String device, String platform) {
        for (JsonElement l : list(patient, "externalLinks")) {
            if (str(l.getAsJsonObject(), "device").equals(device) && str(l.getAsJsonObject(), "platform").equals(platform)) {
                return l.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply linkExternalAccount(Call call) {
        JsonObject patient = call.patient();
        JsonObject link = link(patient, call.xml("DeviceID"), call.xml("DevicePlatform"));
        if (link == null) {
            link = new JsonObject();
            link.addProperty("device", call.xml("DeviceID"));
            link.addProperty("platform", call.xml("DevicePlatform"));
            link.addProperty("name", "This device");
            link.addProperty("id", "XL-" + UUID.randomUUID());
            list(patient, "externalLinks").add(link);
        }
        return xml("<LinkExternalAccountResponse>" + element("ExternalLinkID", str(link, "id")) + "</LinkExternalAccountResponse>");
    }

    private Reply unlinkExternalDevice(Call call) {
        JsonObject link = link(call.patient(), call.xml("DeviceID"), call.xml("DevicePlatform"));
        list(call.patient(), "externalLinks").remove(link);
        return xml("<UnlinkExternalDeviceResponse>" + element("Success", String.valueOf(link != null)) + "</UnlinkExternalDeviceResponse>");
    }

    /** The device's upload: it comes without a session, so the link of its device id and link id names the patient. */
    private Reply addExternalReadings(Call call) {
        String device = call.exchange.getRequestHeaders().getFirst("X-Epic-DeviceID");
        for (JsonElement p : call.org.getAsJsonArray("patients")) {
            JsonObject patient = p.getAsJsonObject();
            JsonObject link = find(list(patient, "externalLinks"), "id", call.xml("ExternalLinkID"));
            if (link != null && str(link, "device").equals(device)) {
                StringBuilder results = new StringBuilder();
                for (Element e : OrgServer.xmlElements(call.body, "NewFlowsheetReading")) {
                    String type = text(e, "DataType");
                    for (JsonElement f : list(patient, "flowsheets")) {
                        for (JsonElement r : f.getAsJsonObject().getAsJsonArray("rows")) {
                            if (str(r.getAsJsonObject(), "dataType").equals(type)) {
                                JsonObject reading = new JsonObject();
                                reading.addProperty("row", str(r.getAsJsonObject(), "id"));
                                reading.addProperty("line", nextLine(list(f.getAsJsonObject(), "readings")));
                                reading.addProperty("taken", LocalDateTime.parse(text(e, "InstantTaken").substring(0, 19)).format(INSTANT));
                                reading.addProperty("value", text(e, "NumericValue") != null ? text(e, "NumericValue") : text(e, "StringValue"));
                                reading.addProperty("source", text(e, "ExternalSource"));
                                list(f.getAsJsonObject(), "readings").add(reading);
                            }
                        }
                    }
                    if (results.indexOf(">" + type + "<") < 0) {
                        results.append("<Result>").append(element("DataType", type)).append(element("Status", "SUCCESS")).append("</Result>");
                    }
                }
                return xml("<AddExternalReadingsResponse><Results>" + results + "</Results></AddExternalReadingsResponse>");
            }
        }
        return xml("<AddExternalReadingsResponse>" + element("Status", "DISCONNECTED") + "</AddExternalReadingsResponse>");
    }
    //endregion

    //region Health reminders
    private Reply healthAdvisories(Call call) {
        StringBuilder list = new StringBuilder();
        for (JsonElement e : list(call.patient(), "healthReminders")) {
            JsonObject r = e.getAsJsonObject();
            boolean done = r.has("completed");
            list.append("<HealthAdvisory>").append(element("TopicId", str(r, "id"))).append(element("Name", str(r, "name")))
                    .append(element("DueDate", day(r.get("dueInDays").getAsInt()).toString()))
                    .append(done ? element("LastDoneDate", str(r, "completed")) : "")
                    .append(element("Status", done ? "600_ADDRESSED" : r.get("dueInDays").getAsInt() < 0 ? "100_OVERDUE" : "300_DUESOON"))
                    .append("<UpdateInformation>").append(element("IsUpdatePending", String.valueOf(done)))
                    .append(element("CanMarkAsComplete", String.valueOf(!done))).append("</UpdateInformation></HealthAdvisory>");
        }
        return xml("<GetHealthAdvisoriesResponse><HealthAdvisories>" + list + "</HealthAdvisories></GetHealthAdvisoriesResponse>");
    }

    private Reply markComplete(Call call) {
        // The app sends no patient index here: the ticket's own patient is meant.
        JsonObject reminder = find(list(call.patient(), "healthReminders"), "id", call.xml("TopicID"));
        String date = call.xml("CompletedDate");
        boolean ok = reminder != null && date != null && !LocalDate.parse(date.substring(0, 10)).isAfter(day(0));
        if (ok) {
            reminder.addProperty("completed", date.substring(0, 10));
        }
        return xml("<MarkHealthAdvisoryCompleteResponse>" + element("Success", String.valueOf(ok)) + "</MarkHealthAdvisoryCompleteResponse>");
    }

    /**
     * The area's web pages, each from the patient's data: the preventive care page (the home page's way to health reminders)
     * lists the reminders, the medications page the medications, an education page the point of the book its iedID names, the
     * refill payment page the patient's cards, each a link that hands the card back to the app at the address it reads.
     */
    @Override
    public String page(String mode, Map<String, String> parameters, JsonObject patient) {
        if (patient == null) {
            return "";
        }
        StringBuilder page = new StringBuilder("<ul>");
        switch (mode.toLowerCase(Locale.US)) {
            case "preventivecare":
                for (JsonElement e : list(patient, "healthReminders")) {
                    page.append("<li>").append(OrgServer.esc(str(e.getAsJsonObject(), "name"))).append("</li>");
                }
                break;
            case "medslist":
                for (JsonElement e : list(patient, "medications")) {
                    page.append("<li>").append(OrgServer.esc(str(e.getAsJsonObject(), "name"))).append(": ")
                            .append(OrgServer.esc(str(e.getAsJsonObject(), "instructions"))).append("</li>");
                }
                break;
            case "rxrefillpayment":
                for (JsonElement e : list(patient, "cards")) {
                    JsonObject c = e.getAsJsonObject();
                    // The app decodes the cardholder's name once more than the address is.
                    String name = URLEncoder.encode(URLEncoder.encode(str(c, "name"), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
                    page.append("<li><a href=\"page?moworkflow=completeandclose&amp;success=true&amp;evpid=").append(str(c, "id"))
                            .append("&amp;brand=").append(str(c, "brand")).append("&amp;expmm=").append(str(c, "expMonth"))
                            .append("&amp;expyy=").append(str(c, "expYear")).append("&amp;name=").append(name).append("\">Pay with the card ending in ")
                            .append(OrgServer.esc(str(c, "lastFour"))).append("</a></li>");
                }
                break;
            case "patienteducation":
                // The point's key: title id ^ topic number ^ point number.
                String[] key = parameters.getOrDefault("iedID", "").split("\\^");
                JsonObject title = find(list(patient, "education"), "id", key[0]);
                JsonObject topic = title.getAsJsonArray("topics").get(Integer.parseInt(key[1]) - 1).getAsJsonObject();
                return "<h2>" + OrgServer.esc(str(topic, "name")) + "</h2><p>"
                        + OrgServer.esc(topic.getAsJsonArray("points").get(Integer.parseInt(key[2]) - 1).getAsString()) + "</p>";
            default:
                return "";
        }
        return page.append("</ul>").toString();
    }
    //endregion

    //region Education
    private Reply education(Call call) {
        // One path serves both: a blank TitleId asks for the titles, a title's id for its book.
        String titleId = OrgServer.optString(call.json(), "TitleId");
        JsonArray elements = new JsonArray();
        for (JsonElement e : list(call.patient(), "education")) {
            JsonObject t = e.getAsJsonObject();
            if (titleId == null || titleId.isEmpty()) {
                JsonObject title = new JsonObject();
                title.addProperty("ElementId", str(t, "id"));
                title.addProperty("DisplayName", str(t, "name"));
                title.addProperty("TitleAssignedAt", "/Date(" + day(-t.get("assignedDaysAgo").getAsInt()).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + ")/");
                title.addProperty("IsTitleComplete", false);
                elements.add(title);
            } else if (str(t, "id").equals(titleId)) {
                JsonArray topics = new JsonArray();
                int topicIndex = 0;
                for (JsonElement topic : t.getAsJsonArray("topics")) {
                    String topicKey = str(t, "id") + "^" + ++topicIndex;
                    JsonArray points = new JsonArray();
                    int pointIndex = 0;
                    for (JsonElement point : topic.getAsJsonObject().getAsJsonArray("points")) {
                        points.add(educationElement(topicKey + "^" + ++pointIndex, point.getAsString(), new JsonArray()));
                    }
                    topics.add(educationElement(topicKey, str(topic.getAsJsonObject(), "name"), points));
                }
                elements.addAll(topics);
            }
        }
        JsonObject list = new JsonObject();
        list.add("ChildEducationElements", elements);
        JsonObject response = new JsonObject();
        response.add("PatientEducationList", list);
        return json(response);
    }

    private static JsonObject educationElement(String key, String name, JsonArray children) {
        JsonObject element = new JsonObject();
        element.addProperty("ElementId", key);
        element.addProperty("ElementKey", key);
        element.addProperty("DisplayName", name);
        element.add("ChildEducationElements", children);
        return element;
    }
    //endregion

    //region Data
    /** The text of the element's first descendant of that local name, or null where it has none or it is nil. */
    private static String text(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        Element e = nodes.getLength() == 0 ? null : (Element) nodes.item(0);
        return e == null || "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")) ? null : e.getTextContent();
    }

    /** The patient's records of this kind (made empty where the patient has none). */
    static JsonArray list(JsonObject patient, String key) {
        if (!patient.has(key)) {
            patient.add(key, new JsonArray());
        }
        return patient.getAsJsonArray(key);
    }

    /** Today, or that many days from it. */
    private static LocalDate day(int daysFromNow) {
        return LocalDate.now().plusDays(daysFromNow);
    }
    //endregion
}
