/*
 * Lists a result's HTML transcriptions as formatted rows inside one multi-item container, under a
 * localized transcriptions title. isAvailable depends on hasHtmlTranscriptions, while
 * createContentView walks getHtmlTranscriptions and skips entries whose text is blank. A result
 * whose HTML transcriptions are all blank therefore still shows the section header above an empty
 * container.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import java.util.List;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.TestTranscription;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.testresults.views.TestResultDetailMultipleItemContainerView;

public class TranscriptionSection extends TestResultDetailSection<TestResultDetail> {

    public TranscriptionSection(TestResultDetail data, TestResultSectionListener listener) {
        super(data, listener);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailMultipleItemContainerView transcriptionsContainer = new TestResultDetailMultipleItemContainerView(context);
        // The raw list is cast to List<TestTranscription>, so each element must really be a
        // TestTranscription; otherwise the loop throws a ClassCastException.
        for (TestTranscription htmlTranscription : (List<TestTranscription>) data.getHtmlTranscriptions().getList()) {
            String text = htmlTranscription.getText();
            // A blank entry is skipped rather than given an empty row, so the container can end up
            // with fewer rows than the list has entries, or with none.
            if (StringUtils.isBlank(text)) {
                continue;
            }

            TestResultDetailItemRow row = new TestResultDetailItemRow(context);
            // setBodyWithFormat is called with true, unlike the plain setBody used by the other
            // single-row sections, because this text is an HTML transcription.
            row.setBodyWithFormat(text, true);

            transcriptionsContainer.addItemView(row);
        }
        return transcriptionsContainer;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_transcriptionstitle);
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return data.hasHtmlTranscriptions();
    }

}
