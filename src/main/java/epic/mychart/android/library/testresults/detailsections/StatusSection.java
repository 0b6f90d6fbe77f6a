/*
 * Shows the result's status in a TestResultDetailItemStatus view, with no title and no section
 * header. The section is offered only when the status string is non-blank.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.views.TestResultDetailItemStatus;

public class StatusSection extends TestResultDetailSection<TestResultDetail> {

    public StatusSection(TestResultDetail data) {
        super(data);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailItemStatus statusRow = new TestResultDetailItemStatus(context);
        // The raw status string is passed straight through, and TestResultDetailItemStatus decides
        // how it looks.
        statusRow.setStatus(data.getStatus());
        return statusRow;
    }

    @Override
    public String getTitle(Context context) {
        // The status section doesn't display a title
        return null;
    }

    @Override
    public boolean showsHeader() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return !StringUtils.isBlank(data.getStatus());
    }

}
