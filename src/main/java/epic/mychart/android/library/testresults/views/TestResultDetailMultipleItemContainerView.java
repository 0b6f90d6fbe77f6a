package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Container view for test item views, stacked vertically.
 */
public class TestResultDetailMultipleItemContainerView extends LinearLayout {

    public TestResultDetailMultipleItemContainerView(Context context) {
        super(context);
        init();
    }

    public TestResultDetailMultipleItemContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Initializes the container
     */
    private void init() {
        setOrientation(VERTICAL);
    }

    /**
     * Adds an item view to the container, and adds a margin to the top if it is not the first view added.
     * @param v view to add
     */
    public void addItemView(View v) {
        // Each child fills the width and wraps its height.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // add a margin to the top if the view is not the first one added to the container
        if (getChildCount() != 0) {
            // Gives 8dp of space between stacked items; the first child gets no top margin.
            params.topMargin = (int)UiUtil.dpToPx(getContext(), 8.0F);
        }

        addView(v, params);
    }
}
