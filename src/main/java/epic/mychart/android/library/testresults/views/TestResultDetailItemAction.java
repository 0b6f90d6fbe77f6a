/*
 * A padded frame holding a single full-width button. The button is private, so callers attach the
 * click action through setOnActionClickListener.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

import epic.mychart.android.library.R;

/**
 * The action at the end of a test result: a button to ask a question about it.
 */
public class TestResultDetailItemAction extends FrameLayout {
    private final Button button;

    public TestResultDetailItemAction(Context context) {
        super(context);
        // The same margin dimension pads all four sides; the cast truncates it to whole pixels.
        int padding = (int) context.getResources().getDimension(R.dimen.wp_general_margin);
        setPadding(padding, padding, padding, padding);
        button = new Button(context);
        button.setText(R.string.wp_testdetail_ask_question);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnActionClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
