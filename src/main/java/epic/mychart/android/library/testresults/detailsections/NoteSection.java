/*
 * Shows the result's note in one row under a localized note title, with a section header.
 * isAvailable shows the section only when the note is non-blank, so createContentView runs only
 * when there is text to put in the row.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

public class NoteSection extends TestResultDetailSection<TestResultDetail> {

	public NoteSection(TestResultDetail data, TestResultSectionListener listener) {
		super(data, listener);
	}

	@Override
	protected View createContentView(Context context) {
		TestResultDetailItemRow noteRow = new TestResultDetailItemRow(context);
		noteRow.setBody(data.getResultNote());
		return noteRow;
	}

	@Override
	public String getTitle(Context context) {
		// The title is read from resources on each call, so it follows the locale of the context
		// passed in.
		return context.getString(R.string.wp_testdetail_notetitle);
	}

	@Override
	public boolean showsHeader() {
		return true;
	}

	@Override
	public boolean isAvailable() {
		return !StringUtils.isBlank(data.getResultNote());
	}

}
