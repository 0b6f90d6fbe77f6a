/*
 * Shows the plain-text narrative of a test result as one row under a localized narrative title.
 * The section stands aside whenever the HTML narrative/impression field is non-blank. Otherwise it
 * appears only when the plain narrative is non-blank.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

public class NarrativeSection extends TestResultDetailSection<TestResultDetail> {

	public NarrativeSection(TestResultDetail data, TestResultSectionListener listener) {
		super(data, listener);
	}

	@Override
	protected View createContentView(Context context) {
		TestResultDetailItemRow narrativeRow = new TestResultDetailItemRow(context);
		narrativeRow.setBody(data.getNarrative());
		return narrativeRow;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.wp_testdetail_narrativetitle);
	}

	@Override
	public boolean showsHeader() {
		return true;
	}

	@Override
	public boolean isAvailable() {
		// This check comes first, so a result with both HTML and plain narrative content shows
		// only the HTML form and never this row.
		if (!StringUtils.isBlank(data.getHtmlNarrativeImpression())) return false;
		return !StringUtils.isBlank(data.getNarrative());
	}

}
