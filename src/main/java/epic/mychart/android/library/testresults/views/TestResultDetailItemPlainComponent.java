/*
 * Builds a vertical stack of five styled text views in the constructor, then fills them from a
 * test component in bind; the range and comments views hide themselves when their text is blank.
 * Every child is kept out of the accessibility tree, so the content description that bind sets on
 * the row itself is what a screen reader speaks. The disclaimer stays hidden and silent until
 * showAccessibilityDisclaimer turns it on.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.testresults.TestResultFormatter;

/**
 * One component of a result: its name and units, its value (styled when flagged), its reference
 * range and its comments. Screen readers get the whole of it as one summary.
 */
public class TestResultDetailItemPlainComponent extends LinearLayout {
    protected final TextView name;
    protected final TextView value;
    protected final TextView range;
    protected final TextView comments;
    protected final TextView disclaimer;

    public TestResultDetailItemPlainComponent(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) context.getResources().getDimension(R.dimen.wp_general_margin);
        setPadding(padding, padding, padding, padding);
        name = addText(R.style.WP_Text_Body);
        value = addText(R.style.WP_Text_TestResultValue);
        range = addText(R.style.WP_Text_Subhead_Secondary);
        comments = addText(R.style.WP_Text_Body);
        disclaimer = addText(R.style.WP_Text_Subhead_Secondary);
        // The disclaimer text is set only here; later calls change only its visibility and
        // accessibility.
        disclaimer.setText(R.string.wp_testdetail_acc_graph_disclaimer);
        disclaimer.setVisibility(GONE);
    }

    private TextView addText(int style) {
        TextView textView = new TextView(getContext());
        textView.setTextAppearance(style);
        // Children are hidden from screen readers so the component is read once, from its own
        // content description, rather than field by field.
        textView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        addView(textView);
        return textView;
    }

    public void bind(TestComponent component) {
        Context context = getContext();
        name.setText(TestResultFormatter.formatComponentName(context, component));
        value.setText(TestResultFormatter.formatComponentValue(context, component));
        String referenceRange = component.formatReferenceRange(context);
        // A blank range becomes null, so showOrHide hides the view instead of showing the label
        // template with nothing in it.
        showOrHide(range, StringUtils.isBlank(referenceRange) ? null : context.getString(R.string.wp_testdetail_range_text, referenceRange));
        showOrHide(comments, component.getComponentComments());
        // Set on every bind, so a view that is bound again reads out the new component.
        setContentDescription(TestResultFormatter.formatComponentSummary(context, component));
    }

    private static void showOrHide(TextView view, String text) {
        view.setText(text);
        // Blank or null text collapses the view with GONE so it takes no space; the text is set
        // first either way, so the view never keeps text from an earlier bind.
        view.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
    }

    /** Tells screen reader users that the range graph is not read out. */
    public void showAccessibilityDisclaimer() {
        disclaimer.setVisibility(VISIBLE);
        // Without this the disclaimer would stay silent like the other children, which addText
        // marked as not important for accessibility.
        disclaimer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
}
