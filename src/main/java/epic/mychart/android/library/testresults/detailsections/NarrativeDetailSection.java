/*
 * Shows a result's narrative impression, stored as HTML, as one row under a headed section; the
 * section is offered only when that HTML is nonblank.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

public class NarrativeDetailSection extends TestResultDetailSection {

    public NarrativeDetailSection(TestResultDetail data, TestResultSectionListener listener) {
        super(data, listener);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailItemRow view = new TestResultDetailItemRow(context);
        // true tells the row that the body is HTML.
        view.setBodyWithFormat(((TestResultDetail)data).getHtmlNarrativeImpression(), true);
        return view;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_htmlnarrativeimpressiontitle);
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        // createContentView reads the same value, so an available section always has nonblank HTML
        // to show.
        return !StringUtils.isBlank(((TestResultDetail)data).getHtmlNarrativeImpression());
    }
}
