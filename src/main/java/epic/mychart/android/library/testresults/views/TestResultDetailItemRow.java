/*
 * Builds a text row whose views all go into one inner container, padded by the general margin,
 * which is the row's only direct child. The setBody variants all lead to setBodyWithLabels, which
 * appends the header, body and footer in that order. The body field remembers the latest body view
 * so setHorizontal can give it the remaining width. Views added later through addItemView or
 * addWideView go after whatever is already there, so call order decides position, and
 * setHorizontal relays out only the children present when it is called.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

/**
 * A row of text on the test result detail screen: an optional label, the body (plain or HTML) and
 * an optional footer. Everything sits in one content container, the row's first child.
 */
public class TestResultDetailItemRow extends LinearLayout {
    private final TestResultDetailMultipleItemContainerView content;
    /**
     * Null until setBodyWithLabels runs; a second call points it at the new body view and leaves
     * the old one in the container.
     */
    private TextView body;

    public TestResultDetailItemRow(Context context) {
        super(context);
        setOrientation(VERTICAL);
        content = new TestResultDetailMultipleItemContainerView(context);
        int padding = (int) context.getResources().getDimension(R.dimen.wp_general_margin);
        content.setPadding(padding, padding, padding, padding);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setBody(CharSequence text) {
        // toString drops any styling spans in the CharSequence, so the text is shown as plain
        // text.
        setBodyWithFormat(text == null ? null : text.toString(), false);
    }

    public void setBodyWithFormat(String text, boolean isHtml) {
        setBodyWithLabels(text, isHtml, null, null);
    }

    public void setBodyWithFooter(String text, boolean isHtml, String footer) {
        setBodyWithLabels(text, isHtml, null, footer);
    }

    /** Shows the header (when not blank) above the body and the footer (when not blank) below it. */
    public void setBodyWithLabels(String text, boolean isHtml, String header, String footer) {
        if (!StringUtils.isBlank(header)) {
            content.addItemView(createText(header, R.style.WP_Text_Subhead_Secondary));
        }
        // A new view is made on each call, so setting a body twice appends a second body rather
        // than replacing the first.
        body = createText(null, R.style.WP_Text_Body);
        if (isHtml) {
            // Null HTML becomes empty text because Html.fromHtml needs a string; compact mode
            // separates block elements with single line breaks.
            body.setText(text == null ? "" : Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            // Makes links in the HTML respond to taps; without a movement method they are drawn
            // but cannot be clicked.
            body.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            body.setText(text);
        }
        content.addItemView(body);
        if (!StringUtils.isBlank(footer)) {
            content.addItemView(createText(footer, R.style.WP_Text_Subhead_Secondary));
        }
    }

    /** Adds a view that spans the row. */
    public void addWideView(View view) {
        content.addItemView(view);
    }

    public void addItemView(View view) {
        content.addItemView(view);
    }

    /** Lays the content out side by side; the body takes the room the other views leave. */
    public void setHorizontal() {
        content.setOrientation(HORIZONTAL);
        // Every child gets new layout params. The body gets zero width with weight 1, so it fills
        // whatever the others, sized to their content, leave.
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            LayoutParams params = child == body ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            child.setLayoutParams(params);
        }
    }

    private TextView createText(CharSequence text, int style) {
        TextView textView = new TextView(getContext());
        textView.setTextAppearance(style);
        textView.setText(text);
        return textView;
    }
}
