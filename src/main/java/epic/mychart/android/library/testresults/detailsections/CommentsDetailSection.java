/*
 * Shows a result's comments under a customizable header. Each comment with nonblank text becomes
 * one of two views. If ImageLoader2.canLoad accepts the comment, it becomes a spoken-style view
 * bound to the whole comment. Otherwise it becomes a text row with a footer giving when the
 * comment was viewed. isAvailable uses the same blank-text rule, so an available section always
 * yields at least one item.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.images.ImageLoader2;
import epic.mychart.android.library.testresults.TestComment;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.testresults.views.TestResultDetailItemSpoken;
import epic.mychart.android.library.testresults.views.TestResultDetailMultipleItemContainerView;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;

public class CommentsDetailSection extends TestResultDetailSection {

    public CommentsDetailSection(TestResultDetail data, TestResultSectionListener listener) {
        super(data, listener);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailMultipleItemContainerView view = new TestResultDetailMultipleItemContainerView(context);

        for(TestComment comment : (ArrayList<TestComment>)((TestResultDetail)data).getComments().getItems()) {
            String text = comment.getText();

            if (StringUtils.isBlank(text)) {
                continue;
            }

            // The canLoad check picks the view kind, and this code gives the spoken view no
            // viewed-date footer.
            if(ImageLoader2.canLoad(comment)) {
                TestResultDetailItemSpoken spokenView = new TestResultDetailItemSpoken(context);
                spokenView.bind(comment);
                view.addItemView(spokenView);
            }
            else {
                TestResultDetailItemRow row = new TestResultDetailItemRow(context);
                // The footer stays null when the comment has no viewed date.
                String footer = null;
                if(comment.getViewedDate() != null) {
                    // The viewed date and time are formatted separately and escaped into one
                    // string resource.
                    footer = StringUtils.getStringEscaped(context,
                            R.string.wp_testdetail_commmentviewed,
                            DateUtil.formatDate(context, comment.getViewedDate()),
                            DateUtil.formatDateType(context, comment.getViewedDate(), DateUtil.DateFormatType.TIME));
                }
                // false marks the body as plain text, unlike the addenda and narrative rows, which
                // can pass HTML.
                row.setBodyWithFooter(text, false, footer);
                view.addItemView(row);
            }
        }

        return view;
    }

    @Override
    public String getTitle(Context context) {
        return CustomStrings.resolveString(context, CustomStrings.StringType.DOCTORS_COMMENT_HEADER);
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        // A null or empty comment list hides the section outright.
        if(((TestResultDetail)data).getComments() == null || !((TestResultDetail)data).getComments().hasItems()) {
            return false;
        }

        // Check if any of the comments are not blank
        for(TestComment comment : (ArrayList<TestComment>)((TestResultDetail)data).getComments().getItems()) {
            String text = comment.getText();
            // The first nonblank comment is enough to show the section; the final false is reached
            // only when every comment is blank.
            if(!StringUtils.isBlank(text)) {
                return true;
            }
        }

        return false;
    }
}
