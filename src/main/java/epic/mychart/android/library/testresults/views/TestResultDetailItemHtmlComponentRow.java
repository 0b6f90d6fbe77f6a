/*
 * A vertical pair of texts, a secondary header above a body, that shows a labelled value under an
 * HTML component. setHeader sets plain text. setHeaderAndComment can instead render the comment as
 * HTML and make its links tappable. Both calls replace whatever the two views showed before.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

/**
 * A labelled row under an HTML component: its reference range or its comments.
 */
public class TestResultDetailItemHtmlComponentRow extends LinearLayout {
    private final TextView header;
    private final TextView text;

    public TestResultDetailItemHtmlComponentRow(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) context.getResources().getDimension(R.dimen.wp_general_margin);
        setPadding(padding, padding, padding, padding);
        header = new TextView(context);
        header.setTextAppearance(R.style.WP_Text_Subhead_Secondary);
        text = new TextView(context);
        text.setTextAppearance(R.style.WP_Text_Body);
        addView(header);
        addView(text);
    }

    public void setHeader(String headerText, String value) {
        header.setText(headerText);
        text.setText(value);
    }

    public void setHeaderAndComment(String headerText, String comment, boolean isHtml) {
        header.setText(headerText);
        if (isHtml) {
            // FROM_HTML_MODE_COMPACT separates block elements with single line breaks.
            // LinkMovementMethod makes the links in the parsed text respond to taps.
            text.setText(Html.fromHtml(comment, Html.FROM_HTML_MODE_COMPACT));
            text.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            text.setText(comment);
        }
    }
}
