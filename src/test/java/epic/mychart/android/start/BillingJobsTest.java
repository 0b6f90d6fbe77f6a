package epic.mychart.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.google.gson.JsonObject;

import epic.mychart.android.library.utilities.Session;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The billing, insurance and infection-control jobs, each through the start program against the
 * organization-server stand-in: Alex Smith's accounts, statements and coverages in orgserver.json.
 */
@RunWith(StartProgram.Runner.class)
@Config(shadows = {DevicePdfRenderer.class, DevicePdfRenderer.DevicePage.class})
public class BillingJobsTest {

    private StartProgram app;

    @After
    public void stop() {
        if (app != null) {
            app.stop();
        }
    }

    /** Opens a menu entry's feature as the home page's menu does with its link. */
    private String open(String uri) throws InterruptedException {
        Map<DeepLinkParam, String> params = new HashMap<>();
        params.put(DeepLinkParam.WprId, Session.getCurrentPatientAccess().getAccountId());
        ComponentAPIProvider.getDefaultInstance().getApi(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class)
                .routeDeepLink(app.activity(), uri, params, EnumSet.of(DeepLinkOption.SwitchPersonContext, DeepLinkOption.AwaitSecurity));
        return app.settle();
    }

    private JsonObject patient(String id) {
        for (com.google.gson.JsonElement p : app.server().data().getAsJsonArray("organizations").get(0).getAsJsonObject().getAsJsonArray("patients")) {
            if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
                return p.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void billPaymentAndStatementsOpenFromTheBillingPages() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");

        open("epichttp://billingpayments");
        assertEquals("WebBillPaymentActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.page(), app.page().contains("<h1>makepayment</h1>") && app.page().contains("amount due $85.40"));
        app.back();

        open("epichttp://billing");
        assertTrue(app.page(), app.page().contains("<h1>accounts</h1>"));
        String statements = app.link("View statements");
        assertEquals("RecentStatementActivity", app.activity().getClass().getSimpleName());
        assertTrue(statements, statements.contains("$85.40") && statements.contains("$127.35"));

        app.clickRow(statements.split("\n")[0].replace("[button ", "").replace("]", ""));
        assertEquals("BillingStatementPdfActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screen(), app.awaitText("1 of 1").contains("1 of 1"));
        JsonObject latest = patient("Z1003").getAsJsonObject("billing").getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonArray("statements").get(0).getAsJsonObject();
        assertTrue(latest.toString(), latest.get("viewed").getAsBoolean());
    }

    @Test
    public void insuranceListsTheCoveragesAndOpensAnIdCard() throws Exception {
        app = StartProgram.start();
        app.logInAtNorthwind("asmith", "Maple-2026");

        String coverages = open("epichttp://legacyinsurancecards");
        assertTrue(coverages, coverages.contains("Lakeshore Health PPO") && coverages.contains("Harborview Dental"));
        assertTrue(coverages, coverages.contains("Member ID: HVD-77120"));

        app.click("Lakeshore Health PPO");
        assertEquals("CoverageDetailsActivity", app.activity().getClass().getSimpleName());
        String card = app.page();
        assertTrue(card, card.contains("data:image/png;base64,") && card.contains("Member ID LHP4402319"));
    }
}
