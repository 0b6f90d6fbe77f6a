/*
 * Builds the warning banner for a test result detail: a single row that pairs a black-tinted info
 * icon with the result's warning message, on the theme's warning background color. The section has
 * no title and no section header. It is offered only when the warning message is non-blank, so a
 * caller that checks isAvailable before createContentView never renders an empty banner.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

public class DisclaimerSection extends TestResultDetailSection<TestResultDetail> {

    public DisclaimerSection(TestResultDetail data, TestResultSectionListener sectionListener) {
        super(data, sectionListener);
    }

    @Override
    protected View createContentView(Context context) {

        // The theme is read when the view is built, so the background follows whichever theme is
        // current at that moment.
        IPETheme theme = ContextProvider.getCurrentTheme();

        TestResultDetailItemRow disclaimerRow = new TestResultDetailItemRow(context);
        ImageView ivWarning = new ImageView(context);
        // setPadding takes raw pixels, so this 8-pixel icon spacing does not scale with screen
        // density.
        ivWarning.setPadding(8, 0, 8, 0);
        ivWarning.setImageResource(R.drawable.wp_icon_more_info);
        ivWarning.setColorFilter(Color.BLACK);
        disclaimerRow.addWideView(ivWarning);
        disclaimerRow.setBody(data.getWarningMessage());
        disclaimerRow.getChildAt(0).setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        disclaimerRow.setHorizontal();

        return disclaimerRow;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public boolean showsHeader() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return !StringUtils.isBlank(data.getWarningMessage());
    }

}
