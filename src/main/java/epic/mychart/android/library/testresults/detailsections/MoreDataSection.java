package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

/**
 * Placeholder telling the user more data exists that this screen cannot show.
 */
public class MoreDataSection extends TestResultDetailSection<TestResultDetail> {

    public MoreDataSection(TestResultDetail data, TestResultSectionListener listener) {
        super(data, listener);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailItemRow moreDataRow = new TestResultDetailItemRow(context);
        moreDataRow.setBody(context.getString(R.string.wp_testdetail_moredata));
        return moreDataRow;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_moredatatitle);
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        // If there are transcriptions but none of them are HTML, we have more data.
        if (data.hasTranscriptions() && !data.hasHtmlTranscriptions()) {
            return true;
        }

        // If this is an ECG, or it is flagged as having scans but none are loaded, we have more data.
        return data.isEcg() || (data.hasScans() && (data.getScans() == null || data.getScans().getList().isEmpty()));

    }

}
