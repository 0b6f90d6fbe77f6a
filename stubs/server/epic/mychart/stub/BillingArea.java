/*
 * The organization-server stand-in's billing, insurance, infection-control and bedside services (OrgServer hands them here),
 * computed from each patient's data in orgserver.json and the request. Documents (statements, summaries, health
 * cards) are small real PDFs and images computed here from that data.
 */
package epic.mychart.stub;

import static epic.mychart.stub.OrgServer.element;
import static epic.mychart.stub.OrgServer.esc;
import static epic.mychart.stub.OrgServer.str;
import static epic.mychart.stub.OrgServer.xml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import epic.mychart.stub.OrgServer.Call;
import epic.mychart.stub.OrgServer.Reply;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class BillingArea implements OrgServer.Area {

    private final OrgServer server;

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
                        .append("&amp;context=").append(type).append("\">View statements</a>");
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

    //region Documents
    /** A one-page PDF with these lines of text. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 72 720 Td 16 TL");
        for (String line : lines) {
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
        try {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(24, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 24; x++) {
                for (int y = 0; y < 16; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
    //endregion
}
