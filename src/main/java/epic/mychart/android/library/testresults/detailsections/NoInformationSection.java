/*
 * Builds a centered "no information" message in the secondary subhead style, with no title and no
 * section header. Its data is an Integer count rather than a result detail. The section is
 * available only when that count equals zero.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

public class NoInformationSection extends TestResultDetailSection<Integer> {

    public NoInformationSection(Integer data) {
        super(data);
    }

    @Override
    protected View createContentView(Context context) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        tv.setTextAppearance(context, R.style.WP_Text_Subhead_Secondary);
        tv.setText(context.getText(R.string.wp_testdetail_no_information));
        // The message is focusable and marked important for accessibility so that screen readers
        // can land on it, even though it is not clickable.
        tv.setFocusable(true);
        tv.setFocusableInTouchMode(true);
        tv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        return tv;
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
        // data is unboxed for this comparison, so a null Integer throws a NullPointerException
        // instead of returning false.
        return data == 0;
    }

}
