/*
 * Renders the test's header block by passing the result detail, component host, host activity,
 * header text and patient context to a TestResultDetailItemTestHeader, along with the section
 * listener. The constructor only stores the four extra values, and they are used later when
 * createContentView runs, so they must still be valid then. The section has no title or section
 * header and always reports itself as available, so every result shows it.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemTestHeader;

public class HeaderSection extends TestResultDetailSection<TestResultDetail> {

    private IComponentHost componentHost;
    private FragmentActivity hostActivity;
    private String headerText;
    private PatientContext patientContext;

    public HeaderSection(
            TestResultDetail data,
            TestResultSectionListener listener,
            IComponentHost componentHost,
            FragmentActivity hostActivity,
            String headerText,
            PatientContext patientContext) {
        super(data, listener);
        this.componentHost = componentHost;
        this.hostActivity = hostActivity;
        this.headerText = headerText;
        this.patientContext = patientContext;
	}

	@Override
	protected View createContentView(final Context context) {
        // getListener() returns the listener that the super constructor stored, so the header view
        // can report actions through the same listener the other sections use.
        TestResultDetailItemTestHeader headerView = new TestResultDetailItemTestHeader(context, getListener());
        headerView.bind(data, componentHost, hostActivity, headerText, patientContext);
        return headerView;
	}

	@Override
	public String getTitle(Context context) {
		// The header section doesn't display a title
		return null;
	}

	@Override
	public boolean showsHeader() {
		return false;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

}
