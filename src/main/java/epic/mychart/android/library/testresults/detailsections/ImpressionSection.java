/*
 * Shows the plain-text impression of a test result as one row under a localized impression title.
 * The HTML narrative/impression field takes priority: whenever it is non-blank this section hides
 * itself. Otherwise the section appears only when the plain impression text is non-blank.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

public class ImpressionSection extends TestResultDetailSection<TestResultDetail> {

	public ImpressionSection(TestResultDetail data, TestResultSectionListener listener) {
		super(data, listener);
	}

	@Override
	protected View createContentView(Context context) {
		TestResultDetailItemRow impressionRow = new TestResultDetailItemRow(context);
		impressionRow.setBody(data.getImpression());
		return impressionRow;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.wp_testdetail_impressiontitle);
	}

	@Override
	public boolean showsHeader() {
		return true;
	}

	@Override
	public boolean isAvailable() {
		// This check comes first, so a non-blank HTML narrative/impression hides the section even
		// when the plain impression is also filled.
		if (!StringUtils.isBlank(data.getHtmlNarrativeImpression())) return false;
		return !StringUtils.isBlank(data.getImpression());
	}

}
