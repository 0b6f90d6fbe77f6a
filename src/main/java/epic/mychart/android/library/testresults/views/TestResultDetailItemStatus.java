/*
 * Shows the result's status as centered, padded secondary text, with the status placed into a
 * localized template.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import epic.mychart.android.library.R;

/**
 * The result's status line (for example preliminary or final) at the end of the detail screen.
 */
public class TestResultDetailItemStatus extends TextView {

    public TestResultDetailItemStatus(Context context) {
        super(context);
        int padding = (int) context.getResources().getDimension(R.dimen.wp_general_margin);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextAppearance(R.style.WP_Text_Subhead_Secondary);
    }

    public void setStatus(String status) {
        // The status fills the template string resource, so the words around it come from
        // resources and follow the locale.
        setText(getContext().getString(R.string.wp_testdetail_status, status));
    }
}
