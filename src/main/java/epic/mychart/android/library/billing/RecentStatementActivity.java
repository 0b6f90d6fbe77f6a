package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServerResponse;
import epic.mychart.android.library.utilities.Session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Activity showing a list of the most recent statements
 */
public class RecentStatementActivity extends TitledMyChartActivity {
    /**
     * Set from the first statement in the list, whether the statements come from the intent extras
     * or from the web bill detail load.
     */
    private String accountId;
    private BillSummary.BillingAccountType accountType;
    private String webAccountId;
    private String webAccountIdType;
    /**
     * Chosen in onCreate from the "ShouldLoadStatementsFromWeb" extra; decides whether onNoContent
     * fetches bill details or shows the statements passed in.
     */
    private boolean shouldLoadFromWeb;
    private ArrayList statements;
    private boolean hasUnviewableStatements;
    private BillingStatementListAdapter statementAdapter;
    private Statement selectedStatement;
    private int selectedIndex;
    private boolean statementsLoaded;
    private boolean pdfAvailable;

    /**
     * Accumulator set from the return of view-statement-pdf attempts so that we can represent status visually
     */
    private final Set readStatementIds = new HashSet();

    private BillingTasks.BillDetailCallback detailListener = new BillingTasks.BillDetailCallback() {
        @Override
        public void onError(ServerResponse errorResponse) {
            onDeviceLoadFailed(errorResponse, true);
        }

        @Override
        public void onDetailLoaded(BillDetail detail) {
            // A null list is treated as a failed load. An empty list still reaches showStatements
            // and gets an empty list view.
            statements = detail.getStatements().getList();
            hasUnviewableStatements = detail.isUnviewableStatementsAvailable();
            if (statements != null)
            {
                if (statements.size() > 0)
                {
                    accountId = ((Statement)statements.get(0)).getAccountId();
                    accountType = ((Statement)statements.get(0)).getAccountType();
                    // Every statement is assumed to share the first statement's account, so only
                    // element 0 is checked for an account ID and type.
                    if (accountId == null || accountType == null)
                    {
                        onDeviceLoadFailed(null, true);
                        return;
                    }
                }

                showStatements();
            }
            else
            {
                onDeviceLoadFailed(null, true);
            }
        }
    };

    /**
     * Simple helper method to init a statement list adapter and assign it to a ListView
     *
     * @param isPDFAvailable flag indicating if statement PDFs really are available
     */
    private void setupStatementList(final boolean isPDFAvailable) {
        // init a statement adapter for the given statement data
        statementAdapter = new BillingStatementListAdapter(
            this,
            R.layout.wp_bil_recent_statement_list_item,
            statements,
            isPDFAvailable);

        // find the list view in the content and assign
        // the adapter we just built to it
        final ListView statementsList = (ListView) this.findViewById(R.id.RecentStatments_HeaderList);
        statementsList.setAdapter(statementAdapter);

        //Set a click listener on the items
        statementsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // selectedIndex is kept so onStatementViewed can mark the same row once the PDF
                // activity returns.
                selectedIndex = position;
                selectedStatement = (Statement) statements.get(selectedIndex);
                launchStatementPdf(selectedStatement);
            }
        });

        //Enable nested scrolling on the list
        statementsList.setNestedScrollingEnabled(true);
        // Nested scrolling is switched on so the list can scroll inside the activity's scrolling
        // container.
        statementsList.startNestedScroll(View.SCROLL_AXIS_NONE);

        statementsLoaded = true;
    }

    /**
     * Creates an intent that launches RecentStatementActivity from the web
     *
     * @param context Android context
     * @return An intent that can be used to launch RecentStatementActivity from the web
     */
    public static Intent createIntent(Context context, String accountId, String accountIdType) {
        Intent result = new Intent(context, RecentStatementActivity.class);
        // With this flag set, onCreate reads the account ID and type from the extras instead of a
        // "Statements" list, and onNoContent loads the statements from the server.
        result.putExtra("ShouldLoadStatementsFromWeb", true);
        result.putExtra("AccountID", accountId);
        result.putExtra("AccountIdType", accountIdType);
        return result;
    }

    private void finishIfSingleStatement() {
        // Closes the screen only when it was skipped straight to a single PDF: one statement and
        // nothing unviewable, matching the auto-launch case in showStatements.
        if (statements != null && statements.size() == 1 && !hasUnviewableStatements)
        {
            finish();
        }
    }

    /**
     * Lays out a list of the user's recent statements
     */
    private void showStatements() {
        // The list is shown unless there is exactly one viewable statement and PDFs are allowed.
        // For example, 1 statement, no unviewable ones and a PDF available opens the PDF directly.
        // Without PDFs, even a single statement is listed so it stays visible.
        if (statements.size() != 1 || hasUnviewableStatements || !pdfAvailable)
        {
            setupStatementList(pdfAvailable);
        }
        else
        {
            //There's only a single statement, show it
            selectedIndex = 0;
            selectedStatement = (Statement)statements.get(selectedIndex);
        }

        if (hasUnviewableStatements)
        {
            TextView notViewableText = findViewById(R.id.RecentStatements_NonPDFAvailable);
            notViewableText.setVisibility(View.VISIBLE);
            notViewableText.setText(R.string.wp_billing_morewebstatements);
        }

        // Same condition as the else branch above, so selectedStatement is always set before this
        // launch.
        if (statements.size() == 1 && !hasUnviewableStatements && pdfAvailable)
        {
            launchStatementPdf(selectedStatement);
        }
        statementsLoaded = true;
    }

    /**
     * Opens the PDF of the given statement.
     */
    private void launchStatementPdf(Statement stmt) {
        // Request code 1 is what onActivityResultHandled checks to recognise the return from the
        // PDF screen.
        startActivityForResult(BillingStatementPdfActivity.createIntent(this, stmt), 1);
    }

    private void onStatementViewed(){
        // mark the statement as viewed locally
        if(statements != null) {
            ((Statement)statements.get(selectedIndex)).setViewed(true);
            // The viewed flag and the read ID both use selectedIndex, so it must still point at
            // the row that was opened.
            if(readStatementIds != null) {
                readStatementIds.add(((Statement)statements.get(selectedIndex)).getBillNumber());
            }
        }
        // this notifies the adapter so that the adapter will redraw the list
        if(statementAdapter != null) {
            statementAdapter.notifyDataSetChanged();
        }
        finishIfSingleStatement();
    }


    /**
     * Callback that gets executed once we have successfully loaded our pre-requisite content
     */
    @Override
    protected void onContentReady() {
        // Throws if statements is null, which happens when the intent carried no "Statements"
        // extra.
        if (statements.size() > 0) {

            // redraw the list if it has been set up
            if(statementAdapter != null) {
                statementAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {

    }

    @Override
    protected boolean onRetainedState(Object retainedObject) {
        return false;
    }

    @Override
    protected void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHandled(requestCode, resultCode, data);
        // A result code of 1 means the PDF was opened. Any other result still closes the screen in
        // the single-statement case, so the user does not land on an empty screen.
        if (requestCode == 1) //Came back from BillingStatementPdfActivity
        {
            // if the user triggered the action to open the PDF then we assume that the statement was
            // viewed client-side and update our model
            if(resultCode == 1) {
                onStatementViewed();
            }
            else {
                // depending on how the user got to this screen it may or may not need to remain open
                finishIfSingleStatement();
            }
        }
    }

    @Override
    protected void onNoContent() {
        if(shouldLoadFromWeb)
        {
            // Passes the account ID and type taken from the web-launch extras in onCreate.
            BillingTasks.loadBillDetails(detailListener, true, "000", 0, webAccountId, webAccountIdType);
        }
        else
        {
            //end the activity if we were started with data but didn't get any
            if (accountId == null || accountType == null) {
                onDeviceLoadFailed(null, true);
                return;
            }
            // Only reached when the extras supplied statements with an account ID and type.
            showStatements();
        }
    }

    @Override
    protected boolean isContentReady() {
        // Always false, so the base activity always takes the onNoContent path to load or show
        // statements.
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_bil_recent_statements;
    }

    @Override
    protected boolean hasRequiredData() {
        return statementsLoaded;
    }

    @Override
    public void finish() {
        //Return the IDs of the statements that were read
        Intent result = getIntent();
        // Puts the read IDs on the launching intent, so the caller gets them back whether the
        // screen closed by itself or the user closed it.
        result.putExtra("readIDs", (String[]) readStatementIds.toArray(new String[readStatementIds.size()]));

        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    protected void onSaveContent(Bundle outState) {

    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            shouldLoadFromWeb = extras.getBoolean("ShouldLoadStatementsFromWeb", false);
            if (shouldLoadFromWeb)
            {
                webAccountId = extras.getString("AccountID");
                webAccountIdType = extras.getString("AccountIdType");
            }
            else
            {
                statements = extras.getParcelableArrayList("Statements");
                hasUnviewableStatements = extras.getBoolean("HasUnviewableStatements");

                if (statements != null && statements.size() > 0)
                {
                    accountId = ((Statement) statements.get(0)).getAccountId();
                    accountType = ((Statement) statements.get(0)).getAccountType();
                }
            }
        }
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    protected void onInitialize() {
        setTitle(getString(R.string.wp_billing_recentstatementstitle));

        // PDFs of PB statements are only available with the PBSTMTDTL security point
        pdfAvailable = true;
        // Other account types always get PDFs. PB accounts need the patient to match the
        // "PBSTMTDTL" point.
        if (accountType == BillSummary.BillingAccountType.PB
                && !Session.matchesPatient("PBSTMTDTL", Session.getUserAsPatient())) {
            pdfAvailable = false;
        }

        // Set the appropriate background color
        IPETheme theme = ContextProvider.getCurrentTheme();
        if (theme != null)
        {
            findViewById(R.id.RecentStatements_Container).setBackgroundColor(
                    theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }
}
