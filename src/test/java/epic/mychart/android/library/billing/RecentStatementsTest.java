package epic.mychart.android.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.TicketEncryptionMethod;
import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.sun.net.httpserver.HttpServer;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.AppPreferences;
import epic.mychart.android.library.utilities.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Recent statements opened from a billing web page: the account's statements, listed or opened. */
@RunWith(RobolectricTestRunner.class)
public class RecentStatementsTest {
    private static final String STATEMENT = "<Statement><BillNumber>%s</BillNumber><AccountID>A1</AccountID>"
            + "<AccountType>1</AccountType><IsViewed>%s</IsViewed><Balance>%s</Balance><Date>2026-03-0%s</Date></Statement>";

    private HttpServer server;
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private volatile String reply = "";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("path", exchange.getRequestURI().getPath());
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        });
        server.start();
        AppPreferences.init(context);
        MyChartManager.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/MyChart");
        Session.clearValues();
        Session.put("keep_sPatientUsername", "amy");
        Session.put("keep_sTicket", new SessionTicket("ticket-1", TicketEncryptionMethod.NO_ENCRYPTION));
    }

    @After
    public void tearDown() {
        server.stop(0);
        Session.clearValues();
    }

    @Test
    public void statementsOfTheLinkedAccountAreListedWithTheirBalances() throws Exception {
        reply = "<BillingAccountDetailsResponse><AmountDue>40.00</AmountDue><Statements>"
                + String.format(STATEMENT, "B1", "false", "125.5", "1")
                + String.format(STATEMENT, "B2", "true", "0", "2")
                + "</Statements></BillingAccountDetailsResponse>";
        RecentStatementActivity activity = open();
        ListView list = activity.findViewById(R.id.RecentStatments_HeaderList);
        await(() -> list.getAdapter() != null);

        assertTrue(seen.get("path").endsWith("/billing/accountdetails"));
        assertTrue(seen.get("body").contains("<EncryptedBillingAccountId>ENC1</EncryptedBillingAccountId>"));
        assertTrue(seen.get("body").contains("<EncryptedBillingAccountType>2</EncryptedBillingAccountType>"));
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        TextView amount = adapter.getView(0, null, list).findViewById(R.id.StatementListItem_Amount);
        assertEquals("$125.50", amount.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSingleStatementOpensItsPdfStraightAway() throws Exception {
        reply = "<BillingAccountDetailsResponse><Statements>" + String.format(STATEMENT, "B1", "false", "12", "1")
                + "</Statements></BillingAccountDetailsResponse>";
        RecentStatementActivity activity = open();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingStatementPdfActivity.class.getName(), pdf.getComponent().getClassName());
    }

    private RecentStatementActivity open() {
        return Robolectric.buildActivity(RecentStatementActivity.class,
                RecentStatementActivity.createIntent(context, "ENC1", "2")).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
