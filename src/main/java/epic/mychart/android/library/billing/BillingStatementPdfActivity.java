/*
 * Shows a billing statement as a PDF and marks it as viewed once the viewer is ready. A caller
 * builds the launch intent with createIntent, which stores the Statement as a parcelable extra.
 * onInitialize(Bundle) reads the extra back, and the no-argument onInitialize hands it to a
 * StatementPdfFragment placed in the frame. When the fragment reports that its viewer is ready,
 * the statement goes to BillingTasks.markStatementViewed, and the success callback sets the
 * activity result to 1. Scrolling the PDF collapses the app bar.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;

public class BillingStatementPdfActivity extends TitledMyChartActivity implements StatementPdfFragment.PdfViewListener, IOnPdfScrollChangeListener {
    private Statement statement;
    /**
     * Stays null until the no-argument onInitialize adds the fragment; the null check there keeps
     * a repeat call from adding a second one.
     */
    StatementPdfFragment fragment;

    /**
     * The callback listener that will be passed into a request to mark a {@link Statement} as viewed.
     */
    private BillingTasks.StatementViewedCallback statementListener = new BillingTasks.StatementViewedCallback() {
        @Override
        public void onViewed() {
            // Result code 1 reports a successful view back to the launching screen; the failure
            // callback leaves the result untouched.
            setResult(1);
        }

        @Override
        public void onNotViewed() {
            // If the statement could not be marked as viewed,
            // we just won't tell the activity that it has been viewed
        }
    };

    public static Intent createIntent(Context context, Statement statement) {
        Intent intent = new Intent(context, BillingStatementPdfActivity.class);

        if (statement != null) {
            // The key must match the one read in onInitialize(Bundle); a null statement adds no
            // extra, so the activity then reads null.
            intent.putExtra("epic.mychart.android.library.customactivities.WPPdfDisplayActivity#billingStatement", statement);
        }

        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_activity_frame;
    }

    @Override
    protected void onNoContent() {}

    @Override
    protected boolean hasRequiredData() {
        return false;
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            statement = intent.getParcelableExtra("epic.mychart.android.library.customactivities.WPPdfDisplayActivity#billingStatement");
        }
    }

    @Override
    protected void onInitialize() {
        if (fragment == null) {
            fragment = StatementPdfFragment.newInstance(statement);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.wp_frame, fragment);
            transaction.commit();
        }
    }

    @Override
    protected boolean onRetainedState(Object data) {
        return false;
    }

    @Override
    protected void onSaveContent(Bundle outState) {}

    @Override
    protected void onRestoreContent(Bundle savedInstanceState) {}

    @Override
    protected void onContentReady() {}

    @Override
    protected boolean isContentReady() {
        return false;
    }

    @Override
    protected Object getRetainedState() {
        return null;
    }

    @Override
    public void onViewerReady() {
        openStatementPdf();
    }

    /**
     * Marks the current {@link Statement} as viewed
     */
    private void openStatementPdf() {
        BillingTasks.markStatementViewed(statement, statementListener);
    }

    @Override
    public void onScrollChanged(int position) {
        // Collapses the app bar on the first scroll past position 0; setting suppressErrors first
        // makes later scroll events skip this while it stays true.
        if ((appBarLayout != null) && (toolbar != null) && (position > 0) && (!suppressErrors)) {
            suppressErrors = true;
            appBarLayout.setExpanded(false, true);
        }
    }
}
