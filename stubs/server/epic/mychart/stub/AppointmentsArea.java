/*
 * The organization-server stand-in's visits, wait-list, scheduling, arrival, video-visit and visit-summary services (OrgServer hands them here),
 * computed from each patient's data in orgserver.json and the request.
 *
 * Data: the organization's "visitCatalog" (centers, departments, providers with their weekly hours, reasons for visit with their visit
 * type, cancel reasons, the cancel and booking settings) and each patient's "appointments" and "visitGuide". A visit's time is kept relative to the stand-in's start
 * ("day" days from that day at "time", or "inMinutes" from that moment, so that a run past midnight keeps each visit where it
 * was) and written in the forms the app parses; the free slots of a day are the provider's hours
 * less the visits already booked with the provider.
 */
package epic.mychart.stub;

import static epic.mychart.stub.OrgServer.element;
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;

final class AppointmentsArea implements OrgServer.Area {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final DateTimeFormatter PAGE_TIME = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy 'at' h:mm a", Locale.US);

    private final OrgServer server;
    /** When the stand-in started: the visits' days and minutes count from it. */
    private final ZonedDateTime started = ZonedDateTime.now();
    /** When each video visit's patient entered the waiting room, by CSN. */
    private final Map<String, Long> waitingSince = new HashMap<>();
    /** Documents handed out by ticket: the PDF's title and text. */
    private final Map<String, String[]> blobs = new HashMap<>();

    AppointmentsArea(OrgServer server) {
        this.server = server;
    }

    @Override
    public Reply answer(Call call) {
        switch (call.service) {
            case "visits/futureappointments":
                return upcoming(call);
            case "visits/futureappointmentdetails":
                return details(call);
            case "cancelappointment":
            case "cancelappointmentrequest":
                return cancel(call);
            case "visits/addappointmenttowaitlist":
                return waitList(call);
            case "visits/respondtooffer":
                return respondToOffer(call);
            case "visits/markoffersasviewed":
                return xml("<MarkOffersAsViewedResponse/>");
            case "scheduling/information":
                return schedulingInformation(call);
            case "scheduling/slots":
                return slots(call);
            case "scheduling/slotreview":
                return slotReview(call);
            case "scheduling/post":
                return book(call);
            case "visits/checkinappointment":
                return checkIn(call);
            case "telemedicine/getproviderstatus":
                return providerStatus(call);
            case "telemedicine/initialize":
                return initializeVideo(call);
            case "telemedicine/setconnectionstatus":
                return connectionStatus(call);
            case "extensibility/getextensiblelink":
                return videoLink(call);
            case "visits/guide":
                return visitGuide(call);
            case "utilities/getblobresource":
                return blob(call);
        }
        if (call.is("appointments/past")) {
            return past(call);
        }
        if (call.is("encounter")) {
            return encounter(call);
        }
        if (call.is("confirmappointment")) {
            return confirm(call);
        }
        if (call.is("linkedappointments")) {
            return linkedAppointments(call);
        }
        if (call.is("scheduling/visittypes")) {
            return visitTypes(call);
        }
        if (call.is("scheduling/providers")) {
            return schedulingProviders(call);
        }
        return null;
    }

    //region Visits
    /** The upcoming visits, soonest first, and the wait-list entries of those on the wait list. */
    private Reply upcoming(Call call) {
        StringBuilder visits = new StringBuilder();
        StringBuilder entries = new StringBuilder();
        List<JsonObject> upcoming = visits(call.patient());
        upcoming.sort((a, b) -> start(a).compareTo(start(b)));
        for (JsonObject visit : upcoming) {
            if (!isPast(visit) && !visit.has("canceled")) {
                visits.append(appointment(call, visit));
                if (visit.has("waitList") && visit.getAsJsonObject("waitList").get("on").getAsBoolean()) {
                    entries.append(waitListEntry(call, visit));
                }
            }
        }
        return xml("<GetFutureAppointmentsResponse><Appointments>" + visits + "</Appointments><WaitListEntries>" + entries
                + "</WaitListEntries></GetFutureAppointmentsResponse>");
    }

    /** The past visits, newest first, ten a page, after the visit the token names. */
    private Reply past(Call call) {
        List<JsonObject> past = new ArrayList<>();
        for (JsonObject visit : visits(call.patient())) {
            if (isPast(visit) && !visit.has("canceled")) {
                past.add(visit);
            }
        }
        past.sort((a, b) -> start(b).compareTo(start(a)));
        String after = call.segment(2);
        int from = 0;
        for (int i = 0; i < past.size(); i++) {
            if (str(past.get(i), "dat").equals(after)) {
                from = i + 1;
            }
        }
        StringBuilder page = new StringBuilder();
        int to = Math.min(past.size(), from + 10);
        for (JsonObject visit : past.subList(from, to)) {
            page.append(appointment(call, visit));
        }
        return xml("<PastAppointments><Appointments>" + page + "</Appointments>"
                + element("LoadMoreDAT", to < past.size() ? str(past.get(to - 1), "dat") : "") + "</PastAppointments>");
    }

    private Reply details(Call call) {
        JsonObject visit = visit(call.patient(), call.xml("CSN"));
        return xml("<GetFutureAppointmentDetailsResponse>" + (visit == null || visit.has("canceled") ? "<Appointment/>" : appointment(call, visit))
                + "</GetFutureAppointmentDetailsResponse>");
    }

    /** A visit as the app's Appointment element. */
    private String appointment(Call call, JsonObject visit) {
        ZonedDateTime start = start(visit);
        boolean past = isPast(visit);
        StringBuilder a = new StringBuilder("<Appointment>")
                .append(element("Csn", str(visit, "csn")))
                .append(element("Dat", str(visit, "dat")))
                .append(element("DateTime", ISO.format(start)))
                .append(element("VisitType", str(visit, "visitType")))
                .append(element("VisitCategory", past ? "3" : "1"))
                .append(element("Duration", str(visit, "minutes")))
                .append(element("CanDisplayDuration", "true"))
                .append(provider(call, str(visit, "provider")))
                .append("<PrimaryDepartment>").append(department(call, str(visit, "department"))).append("</PrimaryDepartment>")
                .append("<orgInfo>").append(element("OrganizationID", str(call.org, "orgId"))).append(element("OrganizationName", str(call.org, "name")))
                .append(element("IsExternal", "false")).append("</orgInfo>");
        if (past) {
            a.append(element("IsClinicalInformationAvailable", String.valueOf(visit.has("avs"))))
                    .append(element("HasMoPvd", String.valueOf(visit.has("pastVisitDetails"))));
        } else {
            a.append(element("ConfirmStatus", str(visit, "confirmStatus")))
                    .append(element("CancelDirectAllowed", String.valueOf(str(visit, "cancel").equals("direct"))))
                    .append(element("CancelRequestAllowed", String.valueOf(!str(visit, "cancel").isEmpty())))
                    .append(element("CancelRequestSent", String.valueOf(visit.has("cancelRequested"))))
                    .append(element("HasPVG", String.valueOf(call.patient().has("visitGuide"))));
        }
        if (visit.has("waitList")) {
            JsonObject waitList = visit.getAsJsonObject("waitList");
            a.append(element("CanAddToWaitlist", "true")).append(element("IsOnWaitList", str(waitList, "on")));
        }
        if (visit.has("video")) {
            boolean canJoin = canJoinVideo(visit);
            a.append(element("IsTelemedicine", "true")).append(element("TelehealthMode", "2")).append(element("CanJoinVideoVisit", String.valueOf(canJoin)))
                    .append(element("CannotJoinReason", canJoin ? "0" : "1")).append(element("EarlyStartDuration", str(visit.getAsJsonObject("video"), "earlyStartMinutes")))
                    .append(element("FdiId", str(visit.getAsJsonObject("video"), "fdiId")))
                    .append(element("WaitingRoomFdiId", str(visit.getAsJsonObject("video"), "waitingRoomFdiId")));
        }
        if (!past) {
            // The department's arrival window around the visit, and whether patients may tell the clinic they are here.
            JsonObject arrival = arrivalWindow(call, visit);
            a.append(element("ArrivalWindowStartDateTime", ISO.format(start.minusMinutes(arrival.get("minutesBefore").getAsLong()))))
                    .append(element("ArrivalWindowEndDateTime", ISO.format(start.plusMinutes(arrival.get("minutesAfter").getAsLong()))))
                    .append(element("IsUserInitiatedArrivalAllowed", String.valueOf(arrival.get("selfArrival").getAsBoolean() && inArrivalWindow(call, visit))))
                    .append(element("ArrivalStatus", visit.has("arrived") ? "2" : "0"));
        }
        return a.append("</Appointment>").toString();
    }

    private Reply confirm(Call call) {
        JsonObject visit = byDat(call.patient(), call.segment(1));
        if (visit == null || isPast(visit)) {
            return OrgServer.notFound(call.service);
        }
        visit.addProperty("confirmStatus", 1);
        return xml("<boolean>true</boolean>");
    }

    /** The visits cancelled together with this one (none are linked here) and the reasons a patient may give; a visit's own commentsAllowed comes first. */
    private Reply linkedAppointments(Call call) {
        JsonObject visit = byDat(call.patient(), call.segment(1));
        if (visit == null) {
            return OrgServer.notFound(call.service);
        }
        StringBuilder reasons = new StringBuilder();
        for (JsonElement r : catalog(call).getAsJsonArray("cancelReasons")) {
            reasons.append("<WPObject>").append(element("Name", str(r.getAsJsonObject(), "name")))
                    .append(element("ObjectID", str(r.getAsJsonObject(), "id"))).append("</WPObject>");
        }
        JsonObject settings = catalog(call).getAsJsonObject("cancelSettings");
        return xml("<LinkedAppointments>" + element("AllowComments", str(visit.has("commentsAllowed") ? visit : settings, "commentsAllowed")) + element("CancelReasonRequired", str(settings, "reasonRequired"))
                + "<Appointments/><CancelReasons>" + reasons + "</CancelReasons></LinkedAppointments>");
    }

    /** Cancels each visit the request names (directly, or as a request to the clinic that leaves the visit in place). */
    private Reply cancel(Call call) {
        boolean direct = call.service.equals("cancelappointment");
        List<JsonObject> named = new ArrayList<>();
        for (Element dat : OrgServer.xmlElements(call.body, "Dat")) {
            JsonObject visit = byDat(call.patient(), dat.getTextContent());
            if (visit == null || isPast(visit) || !(direct ? str(visit, "cancel").equals("direct") : !str(visit, "cancel").isEmpty())) {
                return xml("<boolean>false</boolean>");
            }
            named.add(visit);
        }
        String reason = call.xml("Reason");
        if (direct && catalog(call).getAsJsonObject("cancelSettings").get("reasonRequired").getAsBoolean() && (reason == null || reason.isEmpty())) {
            return xml("<boolean>false</boolean>");
        }
        for (JsonObject visit : named) {
            visit.addProperty(direct ? "canceled" : "cancelRequested", true);
            visit.addProperty("cancelReason", reason == null ? "" : reason);
            visit.addProperty("cancelComment", call.xml("Comment"));
        }
        return xml("<boolean>" + !named.isEmpty() + "</boolean>");
    }
    //endregion

    //region Wait list
    private String waitListEntry(Call call, JsonObject visit) {
        JsonObject waitList = visit.getAsJsonObject("waitList");
        StringBuilder offers = new StringBuilder();
        if (waitList.has("offer")) {
            JsonObject offer = waitList.getAsJsonObject("offer");
            offers.append("<Offer>").append(element("ID", str(offer, "id"))).append(element("Status", str(offer, "status")))
                    .append(element("SentInstantUTC", ISO.format(at(offer.getAsJsonObject("sent")))))
                    .append(element("ExpirationInstantUTC", ISO.format(at(offer.getAsJsonObject("expires")))))
                    .append("<OfferedAppointment>").append(element("CSN", str(visit, "csn")))
                    .append(element("DateTime", ISO.format(at(offer))))
                    .append("<VisitType>").append(element("Name", str(visit, "visitType"))).append("</VisitType>")
                    .append("<Providers>").append(provider(call, str(visit, "provider")))
                    .append("</Providers></OfferedAppointment></Offer>");
        }
        return "<WaitListEntry>" + element("CSN", str(visit, "csn")) + element("AppointmentRequestID", str(waitList, "requestId"))
                + "<Offers>" + offers + "</Offers><CurrentAppointment>" + element("CSN", str(visit, "csn"))
                + element("DateTime", ISO.format(start(visit))) + "<VisitType>" + element("Name", str(visit, "visitType")) + "</VisitType>"
                + "<Providers>" + provider(call, str(visit, "provider")) + "</Providers></CurrentAppointment></WaitListEntry>";
    }

    /** Joins (AddRemove 1) or leaves (2) the wait list for an earlier time. */
    private Reply waitList(Call call) {
        JsonObject visit = visit(call.patient(), call.xml("CSN"));
        boolean ok = visit != null && visit.has("waitList") && !isPast(visit);
        if (ok) {
            visit.getAsJsonObject("waitList").addProperty("on", "1".equals(call.xml("AddRemove")));
        }
        return xml("<AddAppointmentToWaitListResponse>" + element("Success", String.valueOf(ok)) + "</AddAppointmentToWaitListResponse>");
    }

    /** Accepting an active offer moves the visit to the offered time; declining keeps it. */
    private Reply respondToOffer(Call call) {
        JsonObject visit = visit(call.patient(), call.xml("WaitListCSN"));
        JsonObject offer = visit == null || !visit.has("waitList") ? null : visit.getAsJsonObject("waitList").getAsJsonObject("offer");
        if (offer == null || !str(offer, "id").equals(call.xml("ID")) || offer.get("status").getAsInt() != 0) {
            return xml("<RespondToOfferResponse>" + element("Status", "0") + "</RespondToOfferResponse>");
        }
        boolean accept = Boolean.parseBoolean(call.xml("IsAccept"));
        offer.addProperty("status", accept ? 1 : 2);
        if (accept) {
            visit.addProperty("day", offer.get("day").getAsInt());
            visit.addProperty("time", str(offer, "time"));
            visit.remove("inMinutes");
            visit.getAsJsonObject("waitList").addProperty("on", false);
        }
        return xml("<RespondToOfferResponse>" + element("Status", "1") + element("OfferStatus", str(offer, "status"))
                + element("CanRedirect", "false") + appointment(call, visit) + "</RespondToOfferResponse>");
    }
    //endregion

    //region Scheduling
    private Reply schedulingInformation(Call call) {
        StringBuilder reasons = new StringBuilder();
        for (JsonElement r : catalog(call).getAsJsonArray("reasons")) {
            reasons.append("<ReasonForVisit>").append(element("ID", str(r.getAsJsonObject(), "id")))
                    .append(element("Name", str(r.getAsJsonObject(), "name"))).append("</ReasonForVisit>");
        }
        return xml("<SchedulingInformation>" + element("Allowed", "true") + "<ReasonsForVisit>" + reasons
                + "</ReasonsForVisit>" + element("ShowTeamOptionBeforeSearch", "false") + "</SchedulingInformation>");
    }

    private Reply visitTypes(Call call) {
        JsonObject reason = find(catalog(call).getAsJsonArray("reasons"), "id", call.segment(2));
        if (reason == null) {
            return OrgServer.notFound(call.service);
        }
        JsonObject type = reason.getAsJsonObject("visitType");
        LocalDate today = started.toLocalDate();
        return xml("<VisitTypeInformation><VisitType>" + element("ID", str(type, "id")) + element("Name", str(type, "name"))
                + element("AllowedStartDate", DAY.format(today.plusDays(1)))
                + element("AllowedEndDate", DAY.format(today.plusDays(type.get("daysAhead").getAsLong())))
                + element("CanSchedule", "true") + "</VisitType></VisitTypeInformation>");
    }

    private Reply schedulingProviders(Call call) {
        JsonObject catalog = catalog(call);
        JsonObject reason = find(catalog.getAsJsonArray("reasons"), "id", call.segment(2));
        if (reason == null) {
            return OrgServer.notFound(call.service);
        }
        StringBuilder providers = new StringBuilder();
        List<String> departments = new ArrayList<>();
        for (JsonElement id : reason.getAsJsonArray("providers")) {
            JsonObject p = find(catalog.getAsJsonArray("providers"), "id", id.getAsString());
            providers.append("<SchedulingProvider>").append(element("ID", str(p, "id"))).append(element("Name", str(p, "name")))
                    .append(element("IsPCP", String.valueOf(p.has("pcp")))).append("<DepartmentIDs>");
            for (JsonElement d : p.getAsJsonArray("departments")) {
                providers.append(element("string", d.getAsString()));
                if (!departments.contains(d.getAsString())) {
                    departments.add(d.getAsString());
                }
            }
            providers.append("</DepartmentIDs></SchedulingProvider>");
        }
        StringBuilder depts = new StringBuilder();
        List<String> centers = new ArrayList<>();
        for (String d : departments) {
            depts.append("<SchedulingDepartment>").append(department(call, d)).append("</SchedulingDepartment>");
            String center = str(find(catalog.getAsJsonArray("departments"), "id", d), "center");
            if (!centers.contains(center)) {
                centers.add(center);
            }
        }
        StringBuilder centerList = new StringBuilder();
        for (String c : centers) {
            centerList.append(center(call, c));
        }
        return xml("<SchedulingProvidersInformation>" + element("CanSchedule", "true") + "<Centers>" + centerList + "</Centers>"
                + "<SchedulingDepartments>" + depts + "</SchedulingDepartments><SchedulingProviders>" + providers
                + "</SchedulingProviders></SchedulingProvidersInformation>");
    }

    /** The free slots of one day: each asked provider's hours in each asked department, less the visits booked with the provider. */
    private Reply slots(Call call) {
        JsonObject catalog = catalog(call);
        LocalDate day = LocalDate.parse(call.xml("StartDate"), DAY);
        JsonObject reason = reason(catalog, call.xml("ReasonForVisitIndex"));
        StringBuilder slots = new StringBuilder();
        for (String[] pd : providerDepartments(call)) {
            JsonObject provider = find(catalog.getAsJsonArray("providers"), "id", pd[0]);
            for (LocalTime time : freeTimes(call, provider, day)) {
                slots.append(slot(call, reason, provider, pd[1], day, time));
            }
        }
        return xml("<SlotsResponse><Slots>" + slots + "</Slots></SlotsResponse>");
    }

    private String slot(Call call, JsonObject reason, JsonObject provider, String departmentId, LocalDate day, LocalTime time) {
        JsonObject department = find(catalog(call).getAsJsonArray("departments"), "id", departmentId);
        String length = str(provider.getAsJsonObject("hours"), "slotMinutes");
        return "<Slot>" + element("Date", DAY.format(day)) + element("Time", TIME.format(time)) + element("Length", length)
                + "<Appointments><SlotAppointment>" + element("Index", "0") + "<Pools><SlotAppointmentPool>" + element("Index", "0")
                + "<Options><SlotAppointmentPoolOption>" + element("Line", "1") + element("VisitTypeID", str(reason.getAsJsonObject("visitType"), "id"))
                + element("Date", DAY.format(day)) + element("Time", TIME.format(time)) + element("Length", length)
                + "<Resource><Provider>" + element("ID", str(provider, "id")) + element("Name", str(provider, "name")) + "</Provider>"
                + "<Department>" + element("ID", departmentId) + element("Name", str(department, "name")) + "</Department>"
                + center(call, str(department, "center")) + "</Resource></SlotAppointmentPoolOption></Options>"
                + "</SlotAppointmentPool></Pools></SlotAppointment></Appointments></Slot>";
    }

    private Reply slotReview(Call call) {
        JsonObject catalog = catalog(call);
        JsonObject reason = reason(catalog, call.xml("ReasonForVisitIndex"));
        JsonObject provider = find(catalog.getAsJsonArray("providers"), "id", slotValue(call, "Provider"));
        String departmentId = slotValue(call, "Department");
        LocalDate day = LocalDate.parse(call.xml("Date"), DAY);
        LocalTime time = LocalTime.parse(call.xml("Time"), TIME);
        boolean free = reason != null && provider != null && freeTimes(call, provider, day).contains(time);
        return xml("<SlotReviewInformation>" + element("CommentsRequired", str(catalog.getAsJsonObject("bookingSettings"), "commentsRequired")) + element("Date", DAY.format(day))
                + element("Time", TIME.format(time)) + element("Length", call.xml("Length")) + element("ErrorCode", free ? "" : "slotunavailable")
                + element("IsRemote", "false") + (reason == null ? "" : "<ReasonForVisit>" + element("ID", str(reason, "id"))
                + element("Name", str(reason, "name")) + "</ReasonForVisit><VisitType>" + element("ID", str(reason.getAsJsonObject("visitType"), "id"))
                + element("Name", str(reason.getAsJsonObject("visitType"), "name")) + "</VisitType>")
                + "<Resources><AppointmentResourceWithDepartmentDetails><Department>" + department(call, departmentId) + "</Department>"
                + (provider == null ? "" : provider(call, str(provider, "id"))) + "</AppointmentResourceWithDepartmentDetails></Resources>"
                + "</SlotReviewInformation>");
    }

    /** Books the reviewed slot while it is still free: a new visit of the patient's, with the next CSN. */
    private Reply book(Call call) {
        JsonObject catalog = catalog(call);
        JsonObject reason = reason(catalog, call.xml("ReasonForVisitIndex"));
        JsonObject provider = find(catalog.getAsJsonArray("providers"), "id", slotValue(call, "Provider"));
        LocalDate day = LocalDate.parse(call.xml("Date"), DAY);
        LocalTime time = LocalTime.parse(call.xml("Time"), TIME);
        if (reason == null || provider == null || !freeTimes(call, provider, day).contains(time)) {
            return xml("<PostAppointmentInformation>" + element("Success", "false") + element("DidTimeout", "false") + "</PostAppointmentInformation>");
        }
        int next = 0;
        for (JsonElement p : call.org.getAsJsonArray("patients")) {
            for (JsonObject v : visits(p.getAsJsonObject())) {
                next = Math.max(next, Integer.parseInt(str(v, "csn")));
            }
        }
        JsonObject visit = new JsonObject();
        visit.addProperty("csn", String.valueOf(next + 1));
        visit.addProperty("dat", "D" + (next + 1));
        visit.addProperty("day", ChronoUnit.DAYS.between(started.toLocalDate(), day));
        visit.addProperty("time", time.toString());
        visit.addProperty("minutes", call.xml("Length"));
        visit.addProperty("visitType", str(reason.getAsJsonObject("visitType"), "name"));
        visit.addProperty("provider", str(provider, "id"));
        visit.addProperty("department", slotValue(call, "Department"));
        visit.addProperty("confirmStatus", 1);
        visit.addProperty("cancel", "direct");
        visit.addProperty("comments", call.xml("Comments"));
        if (!call.patient().has("appointments")) {
            call.patient().add("appointments", new JsonArray());
        }
        call.patient().getAsJsonArray("appointments").add(visit);
        return xml("<PostAppointmentInformation>" + element("Success", "true") + element("DidTimeout", "false")
                + element("CSN", str(visit, "csn")) + "</PostAppointmentInformation>");
    }

    /** The provider's free times of a day: the slots of the provider's hours that no booked visit with the provider overlaps. */
    private List<LocalTime> freeTimes(Call call, JsonObject provider, LocalDate day) {
        JsonObject hours = provider.getAsJsonObject("hours");
        List<LocalTime> free = new ArrayList<>();
        boolean works = false;
        for (JsonElement d : hours.getAsJsonArray("weekdays")) {
            works |= d.getAsInt() == day.getDayOfWeek().getValue();
        }
        int length = hours.get("slotMinutes").getAsInt();
        LocalTime end = LocalTime.parse(str(hours, "to"));
        for (LocalTime t = LocalTime.parse(str(hours, "from")); works && !t.plusMinutes(length).isAfter(end); t = t.plusMinutes(length)) {
            ZonedDateTime slotStart = day.atTime(t).atZone(ZoneId.systemDefault());
            boolean taken = slotStart.isBefore(ZonedDateTime.now());
            for (JsonElement p : call.org.getAsJsonArray("patients")) {
                for (JsonObject v : visits(p.getAsJsonObject())) {
                    if (str(v, "provider").equals(str(provider, "id")) && !v.has("canceled")) {
                        ZonedDateTime vs = start(v);
                        taken |= vs.isBefore(slotStart.plusMinutes(length)) && slotStart.isBefore(vs.plusMinutes(v.get("minutes").getAsLong()));
                    }
                }
            }
            if (!taken) {
                free.add(t);
            }
        }
        return free;
    }

    /** The (provider, department) pairs of the request's ProviderDepartments. */
    private static List<String[]> providerDepartments(Call call) {
        List<String[]> pairs = new ArrayList<>();
        String body = call.body;
        for (int p = body.indexOf("<SlotRequestProvider>"); p >= 0; p = body.indexOf("<SlotRequestProvider>", p + 1)) {
            String provider = between(body.substring(p), "<ProviderID>", "</ProviderID>");
            String block = between(body.substring(p), "<Departments>", "</Departments>");
            for (String d : block.split("<SlotDepartment>")) {
                if (d.contains("<ID>")) {
                    pairs.add(new String[] {provider, between(d, "<ID>", "</ID>")});
                }
            }
        }
        return pairs;
    }

    /** The ID of the slot's provider or department (within its Resource). */
    private static String slotValue(Call call, String resource) {
        String r = between(call.body, "<Resource>", "</Resource>");
        return between(between(r, "<" + resource + ">", "</" + resource + ">"), "<ID>", "</ID>");
    }

    private static String between(String s, String open, String close) {
        int a = s.indexOf(open);
        int b = a < 0 ? -1 : s.indexOf(close, a);
        return b < 0 ? "" : s.substring(a + open.length(), b);
    }

    /** The reason for visit the index names (the reasons' order, as the app's list shows them). */
    private static JsonObject reason(JsonObject catalog, String index) {
        return find(catalog.getAsJsonArray("reasons"), "id", index);
    }
    //endregion

    //region Arrival and check-in
    /** Marks the visit arrived (and how) when it is in its arrival window. */
    private Reply checkIn(Call call) {
        List<JsonObject> patients = server.patientsOf(call.session);
        String index = call.xml("PatientIndex");
        int i = index == null || index.isEmpty() ? 0 : Integer.parseInt(index);
        JsonObject visit = i < patients.size() ? visit(patients.get(i), call.xml("CSN")) : null;
        if (visit == null || visit.has("canceled") || !inArrivalWindow(call, visit)) {
            return xml("<CheckInAppointmentResponse>" + element("PatientNextStep", "-1") + "</CheckInAppointmentResponse>");
        }
        visit.addProperty("arrived", true);
        // How the check-in came, as the app tells it (3: the patient's own "I'm here").
        visit.addProperty("arrivedBy", call.xml("SelfArrivalMechanism"));
        JsonObject department = find(catalog(call).getAsJsonArray("departments"), "id", str(visit, "department"));
        return xml("<CheckInAppointmentResponse>" + element("PromptForECheckIn", "false") + element("PatientNextStep", "1")
                + element("PatientNextStepInstructions", str(department, "arrivalInstructions")) + "</CheckInAppointmentResponse>");
    }
    //endregion

    //region Video visits
    private Reply providerStatus(Call call) {
        JsonObject visit = visit(call.patient(), call.xml("CSN"));
        if (visit == null || !visit.has("video")) {
            return OrgServer.notFound(call.service);
        }
        Long since = waitingSince.get(str(visit, "csn"));
        long wait = visit.getAsJsonObject("video").get("providerJoinsAfterSeconds").getAsLong() * 1000;
        boolean connected = since != null && System.currentTimeMillis() - since >= wait;
        return xml("<GetProviderStatusResponse>" + element("IsProviderConnected", String.valueOf(connected)) + "</GetProviderStatusResponse>");
    }

    private Reply initializeVideo(Call call) {
        JsonObject visit = byDat(call.patient(), call.xml("Dat"));
        if (visit == null || !visit.has("video")) {
            return xml("<InitializeResponse>" + element("Status", "0") + element("CanJoinVideoVisit", "false") + "</InitializeResponse>");
        }
        boolean canJoin = canJoinVideo(visit);
        return xml("<InitializeResponse>" + element("VideoVisitKey", "VV-" + str(visit, "csn")) + element("Status", "1")
                + element("CanJoinVideoVisit", String.valueOf(canJoin)) + element("CannotJoinReason", canJoin ? "0" : "1") + "</InitializeResponse>");
    }

    /** A video visit can be joined from its early start before the visit until its end. */
    private boolean canJoinVideo(JsonObject visit) {
        ZonedDateTime now = ZonedDateTime.now();
        return !now.isBefore(start(visit).minusMinutes(visit.getAsJsonObject("video").get("earlyStartMinutes").getAsLong())) && !isPast(visit);
    }

    /** The patient's connection: 3 waiting room (the provider is told and joins after a while), 2 hung up. */
    private Reply connectionStatus(Call call) {
        JsonObject visit = byDat(call.patient(), call.xml("Dat"));
        if (visit != null && "3".equals(call.xml("ConnectionStatus"))) {
            waitingSince.putIfAbsent(str(visit, "csn"), System.currentTimeMillis());
        }
        return xml("<SetConnectionStatusResponse/>");
    }

    /** The links of a video visit: its waiting-room page and the visit itself, on the organization's website. */
    private Reply videoLink(Call call) {
        JsonObject request = call.json();
        String fdi = OrgServer.optString(request, "fdiID");
        for (JsonObject visit : visits(call.patient())) {
            JsonObject video = visit.has("video") ? visit.getAsJsonObject("video") : null;
            if (video != null && (str(video, "fdiId").equals(fdi) || str(video, "waitingRoomFdiId").equals(fdi))) {
                JsonObject response = new JsonObject();
                response.addProperty("Url", server.orgUrl(call.org) + "mychart/videovisit?fdi=" + fdi + "&csn=" + str(visit, "csn"));
                JsonArray hosts = new JsonArray();
                hosts.add("127.0.0.1");
                response.add("allowedHosts", hosts);
                response.addProperty("launchMode", 2);
                response.addProperty("isWebRTC", true);
                return json(response);
            }
        }
        return null;
    }

    /** A video visit's page on the organization's website (its waiting room or the visit), named by fdi and csn; the fdi matches in any case (the waiting room lower-cases its link). */
    Reply videoVisitPage(JsonObject org, Map<String, String> query) {
        String fdi = query.getOrDefault("fdi", "");
        for (JsonElement p : org.getAsJsonArray("patients")) {
            JsonObject visit = visit(p.getAsJsonObject(), query.get("csn"));
            JsonObject video = visit == null ? null : visit.getAsJsonObject("video");
            if (video != null && (fdi.equalsIgnoreCase(str(video, "fdiId")) || fdi.equalsIgnoreCase(str(video, "waitingRoomFdiId")))) {
                JsonObject catalog = org.getAsJsonObject("visitCatalog");
                String provider = str(find(catalog.getAsJsonArray("providers"), "id", str(visit, "provider")), "name");
                return new Reply(200, "text/html", "<html><head><title>" + OrgServer.esc(str(org, "brandName")) + "</title></head><body><h1>"
                        + (fdi.equalsIgnoreCase(str(video, "fdiId")) ? "Video visit" : "Waiting room") + "</h1><p>" + OrgServer.esc(str(visit, "visitType"))
                        + " with " + OrgServer.esc(provider) + "</p><p>" + PAGE_TIME.format(start(visit)) + "</p><p>"
                        + OrgServer.esc(str(find(catalog.getAsJsonArray("departments"), "id", str(visit, "department")), "name")) + "</p></body></html>");
            }
        }
        return OrgServer.notFound("mychart/videovisit");
    }
    //endregion

    //region Visit summary and guide
    private Reply encounter(Call call) {
        JsonObject visit = byDat(call.patient(), call.segment(1));
        if (visit == null || !isPast(visit)) {
            return OrgServer.notFound(call.service);
        }
        StringBuilder pdfs = new StringBuilder();
        if (visit.has("avs")) {
            JsonObject avs = visit.getAsJsonObject("avs");
            pdfs.append("<AvsPdfs><AvsPdf>").append(element("FileName", str(avs, "title"))).append(element("DocumentID", "AVS" + str(visit, "csn")))
                    .append(element("FileBlob", Base64.getEncoder().encodeToString(BillingArea.pdf(str(avs, "title"), str(avs, "text"))))).append("</AvsPdf></AvsPdfs>");
        }
        return xml("<Encounter>" + element("Dat", str(visit, "dat")) + element("Csn", str(visit, "csn"))
                + element("Date", DAY.format(start(visit))) + element("VisitType", str(visit, "visitType")) + provider(call, str(visit, "provider"))
                + element("IsClinicalInformationAvailable", String.valueOf(visit.has("avs"))) + pdfs + "</Encounter>");
    }

    /** The patient's visit guide, handed out by ticket. */
    private Reply visitGuide(Call call) {
        JsonObject guide = call.patient().has("visitGuide") ? call.patient().getAsJsonObject("visitGuide") : null;
        if (guide == null) {
            return xml("<GetPatientVisitGuideResponse>" + element("FileStatus", "3") + "</GetPatientVisitGuideResponse>");
        }
        String ticket = "PVG-" + UUID.randomUUID();
        blobs.put(ticket, new String[] {str(guide, "title"), str(guide, "text")});
        return xml("<GetPatientVisitGuideResponse>" + element("FileStatus", "1") + element("BlobResourceTicket", ticket)
                + "</GetPatientVisitGuideResponse>");
    }

    private Reply blob(Call call) {
        String[] doc = blobs.get(OrgServer.optString(call.json(), "BlobResourceTicket"));
        return doc == null ? null : new Reply(200, "application/pdf", new String(BillingArea.pdf(doc[0], doc[1]), StandardCharsets.ISO_8859_1));
    }
    //endregion

    //region Data
    private static JsonObject catalog(Call call) {
        return call.org.getAsJsonObject("visitCatalog");
    }

    private static List<JsonObject> visits(JsonObject patient) {
        List<JsonObject> visits = new ArrayList<>();
        if (patient != null && patient.has("appointments")) {
            for (JsonElement v : patient.getAsJsonArray("appointments")) {
                visits.add(v.getAsJsonObject());
            }
        }
        return visits;
    }

    private static JsonObject visit(JsonObject patient, String csn) {
        for (JsonObject v : visits(patient)) {
            if (str(v, "csn").equals(csn)) {
                return v;
            }
        }
        return null;
    }

    private static JsonObject byDat(JsonObject patient, String dat) {
        for (JsonObject v : visits(patient)) {
            if (str(v, "dat").equals(dat)) {
                return v;
            }
        }
        return null;
    }

    /** When a visit starts: "inMinutes" from the stand-in's start, or "day" days from its day at "time". */
    private ZonedDateTime start(JsonObject visit) {
        return visit.has("inMinutes") ? started.plusMinutes(visit.get("inMinutes").getAsLong()).truncatedTo(ChronoUnit.MINUTES) : at(visit);
    }

    private ZonedDateTime at(JsonObject o) {
        return LocalDateTime.of(started.toLocalDate().plusDays(o.get("day").getAsLong()), LocalTime.parse(str(o, "time"))).atZone(ZoneId.systemDefault());
    }

    private boolean isPast(JsonObject visit) {
        return start(visit).plusMinutes(visit.get("minutes").getAsLong()).isBefore(ZonedDateTime.now());
    }

    /** Whether now is in the visit's arrival window and the patient has not arrived yet. */
    private boolean inArrivalWindow(Call call, JsonObject visit) {
        JsonObject arrival = arrivalWindow(call, visit);
        ZonedDateTime now = ZonedDateTime.now();
        return !visit.has("arrived") && !now.isBefore(start(visit).minusMinutes(arrival.get("minutesBefore").getAsLong()))
                && !now.isAfter(start(visit).plusMinutes(arrival.get("minutesAfter").getAsLong()));
    }

    private static JsonObject arrivalWindow(Call call, JsonObject visit) {
        return find(catalog(call).getAsJsonArray("departments"), "id", str(visit, "department")).getAsJsonObject("arrivalWindow");
    }

    private String provider(Call call, String id) {
        JsonObject p = find(catalog(call).getAsJsonArray("providers"), "id", id);
        return p == null ? "" : "<Provider>" + element("ID", id) + element("Name", str(p, "name")) + "</Provider>";
    }

    /** A department's elements (the caller names the element). */
    private String department(Call call, String id) {
        JsonObject d = find(catalog(call).getAsJsonArray("departments"), "id", id);
        if (d == null) {
            return "";
        }
        StringBuilder address = new StringBuilder("<Address><Lines>");
        for (JsonElement line : d.getAsJsonArray("address")) {
            address.append(element("string", line.getAsString()));
        }
        address.append("</Lines>").append(element("City", str(d, "city"))).append("<State>").append(element("Name", str(d, "state")))
                .append("</State>").append(element("ZIP", str(d, "zip"))).append("</Address>");
        return element("ID", id) + element("Name", str(d, "name")) + address + element("Phone", str(d, "phone"))
                + element("Latitude", str(d, "latitude")) + element("Longitude", str(d, "longitude")) + element("Radius", str(d, "radius"))
                + element("ArrivalInstructions", str(d, "arrivalInstructions")) + center(call, str(d, "center"));
    }

    private String center(Call call, String id) {
        JsonObject c = find(catalog(call).getAsJsonArray("centers"), "id", id);
        return c == null ? "" : "<Center>" + element("ID", id) + element("Name", str(c, "name")) + "</Center>";
    }
    //endregion
}
