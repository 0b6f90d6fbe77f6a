/*
 * Opens the recent statements screen with an encrypted account id and type, as a billing web page
 * would, and a stubbed server answers the account details request. With two statements the screen
 * lists them and starts nothing. With exactly one it skips the list and starts the PDF activity.
 */
package epic.mychart.android.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import epic.mychart.android.library.LoggedInServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recent statements opened from a billing web page: the account's statements, listed or opened. */
@RunWith(RobolectricTestRunner.class)
public class RecentStatementsTest {
    /**
     * The four format slots are the bill number, the viewed flag, the balance and a single
     * trailing digit of the date's day.
     */
    private static final String STATEMENT = "<Statement><BillNumber>%s</BillNumber><AccountID>A1</AccountID>"
            + "<AccountType>1</AccountType><IsViewed>%s</IsViewed><Balance>%s</Balance><Date>2026-03-0%s</Date></Statement>";

    @Rule
    public final LoggedInServerRule server = new LoggedInServerRule();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void statementsOfTheLinkedAccountAreListedWithTheirBalances() throws Exception {
        server.reply("<BillingAccountDetailsResponse><AmountDue>40.00</AmountDue><Statements>"
                + String.format(STATEMENT, "B1", "false", "125.5", "1")
                + String.format(STATEMENT, "B2", "true", "0", "2")
                + "</Statements></BillingAccountDetailsResponse>");
        RecentStatementActivity activity = open();
        ListView list = activity.findViewById(R.id.RecentStatments_HeaderList);
        // Loading is asynchronous, so the test waits until the list has an adapter before reading
        // rows.
        LoggedInServerRule.idleUntil(() -> list.getAdapter() != null);

        assertTrue(server.path().endsWith("/billing/accountdetails"));
        // The id and type given to createIntent reach the request body unchanged, ENC1 as the
        // account id and 2 as the type.
        assertTrue(server.body().contains("<EncryptedBillingAccountId>ENC1</EncryptedBillingAccountId>"));
        assertTrue(server.body().contains("<EncryptedBillingAccountType>2</EncryptedBillingAccountType>"));
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        TextView amount = adapter.getView(0, null, list).findViewById(R.id.StatementListItem_Amount);
        // The first statement's balance of 125.5 is shown as $125.50.
        assertEquals("$125.50", amount.getText().toString());
        // Two statements must not trigger the single-statement shortcut, so no activity has been
        // started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSingleStatementOpensItsPdfStraightAway() throws Exception {
        server.reply("<BillingAccountDetailsResponse><Statements>" + String.format(STATEMENT, "B1", "false", "12", "1")
                + "</Statements></BillingAccountDetailsResponse>");
        RecentStatementActivity activity = open();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        LoggedInServerRule.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillingStatementPdfActivity.class.getName(), pdf.getComponent().getClassName());
    }

    private RecentStatementActivity open() {
        return Robolectric.buildActivity(RecentStatementActivity.class,
                RecentStatementActivity.createIntent(context, "ENC1", "2")).setup().get();
    }
}
