/*
 * Builds a card for one component whose value is HTML. The card stacks a web view showing that
 * value, an optional reference-range row and an optional comments row in a divided vertical
 * layout. The header is overridden to append the unit after the component name in a secondary text
 * style, and it is hidden when the component is flagged. The section is offered only when the HTML
 * value is nonblank.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemHtmlComponentRow;
import epic.mychart.android.library.testresults.views.TestResultDetailSectionHeader;

/**
 * A detail section showing a tile-like interface that contains info about a specific Component.
 */
public class HtmlComponentDetailSection extends TestResultDetailSection {

    public HtmlComponentDetailSection(TestComponent data, TestResultSectionListener listener) {
        super(data, listener);
    }

    @Override
    protected View createContentView(Context context) {

        // create a linear layout, since we only really need a vertical list of views.
        LinearLayout llHost = createDividedLayout(context);

        // the layout params that'll be used to add any component.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // add the component's value.
        InlineWebViewContainer webViewContainer = new InlineWebViewContainer(context);
        llHost.addView(webViewContainer, params);
        // getHtmlValue is the same value that isAvailable requires to be nonblank.
        webViewContainer.loadHtml(((TestComponent)data).getHtmlValue());

        // add padding to the web view.
        int padding = (int)context.getResources().getDimension(R.dimen.wp_general_margin);
        // getDimension returns pixels as a float, and the cast truncates it; the same padding is
        // applied on all four sides.
        webViewContainer.setPadding(padding, padding, padding, padding);

        // add the range row.
        String rangeText = ((TestComponent)data).getRangeText();
        // A blank range text adds no range row.
        if(!StringUtils.isBlank(rangeText)) {
            TestResultDetailItemHtmlComponentRow rangeRow = new TestResultDetailItemHtmlComponentRow(context);
            rangeRow.setHeader(context.getString(R.string.wp_testdetail_rangeheader), rangeText);
            llHost.addView(rangeRow, params);
        }

        // add the comments row
        String comments = null;
        boolean isHtmlComments = false;
        // HTML comments take precedence over plain component comments, and isHtmlComments records
        // which kind was chosen so the row can render it.
        if(!StringUtils.isBlank(((TestComponent)data).getHtmlComments())) {
            comments = ((TestComponent)data).getHtmlComments();
            isHtmlComments = true;
        }
        else if(!StringUtils.isBlank(((TestComponent)data).getComponentComments())) {
            comments = ((TestComponent)data).getComponentComments();
        }

        // comments is still null only when both kinds are blank, and then no comments row is
        // added.
        if(comments != null) {
            TestResultDetailItemHtmlComponentRow commentRow = new TestResultDetailItemHtmlComponentRow(context);
            commentRow.setHeaderAndComment(context.getString(R.string.wp_testdetail_commentsheader), comments, isHtmlComments);
            llHost.addView(commentRow, params);
        }

        // create a card view that'll house our view; style it like a regular card.
        CardView cardView = new CardView(context);

        // no rounded edge, with compat padding.
        cardView.setRadius(0);
        // These settings match the card styling used by the components section.
        cardView.setUseCompatPadding(true);
        cardView.setPreventCornerOverlap(true);

        // add the linear layout
        cardView.addView(llHost, CardView.LayoutParams.MATCH_PARENT, CardView.LayoutParams.WRAP_CONTENT);

        return cardView;
    }

    @Override
    public TestResultDetailSectionHeader createHeader(Context context) {
        TestResultDetailSectionHeader header = new TestResultDetailSectionHeader(context, getListener());

        // style the unit text separately from the title
        String title = getTitle(context);
        String unit = ((TestComponent)data).getUnit();

        // Without a unit, the header shows the plain title, the same as the base createHeader.
        if(StringUtils.isBlank(unit)) {
            header.setSectionName(title, isHeaderHidden());
        }
        else {
            // Example: the title Glucose and the unit mg/dL give fullText Glucose mg/dL, of length
            // 13. The title style and header color cover 0 to 7, and the secondary style covers 7
            // to 13, which includes the joining space.
            String fullText = title + " " + unit;
            SpannableStringBuilder headerText = new SpannableStringBuilder(fullText);
            TextAppearanceSpan titleTextSpan = new TextAppearanceSpan(context, R.style.WP_Text_Callout_Header);
            TextAppearanceSpan subTitleTextSpan =
                    new TextAppearanceSpan(context, R.style.WP_Text_Subhead_Secondary);

            // The color comes from the current theme's branded header text color and is applied to
            // the title part only.
            ForegroundColorSpan textColorSpan = new ForegroundColorSpan(
                    ContextProvider.getCurrentTheme().getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR));

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing over text inserted at their
            // edges.
            headerText.setSpan(titleTextSpan, 0, title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerText.setSpan(textColorSpan, 0, title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerText.setSpan(subTitleTextSpan, title.length(), fullText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // isHeaderHidden is passed in both branches, so a flagged component's header is hidden
            // either way.
            header.setSpannableSectionName(headerText, isHeaderHidden());
        }

        return header;
    }

    @Override
    public String getTitle(Context context) {
        return ((TestComponent)data).getName();
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return !StringUtils.isBlank(((TestComponent)data).getHtmlValue());
    }

    @Override
    public boolean isHeaderHidden() {
        // Flagged components hide their header, overriding the base default of false.
        return ((TestComponent)data).isFlagged();
    }

    public String getSubtitle() {
        // Returns the same unit text that createHeader appends to the title.
        return ((TestComponent)data).getUnit();
    }
}
