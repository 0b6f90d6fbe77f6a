/*
 * Lists a result's addenda in a headed section, one row per addendum. HTML addenda are used
 * whenever hasHtmlAddenda is true, otherwise the plain list is used, and entries with blank text
 * are skipped. Each row may carry a label built from the signer's name and the signed date and
 * time. The section is offered when either list reports addenda.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultAddenda;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.testresults.views.TestResultDetailMultipleItemContainerView;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtils2;

import java.util.ArrayList;

public class AddendaDetailSection extends TestResultDetailSection {

    public AddendaDetailSection(TestResultDetail data, TestResultSectionListener listener) {
        super(data, listener);
    }

    @Override
    protected View createContentView(Context context) {
        TestResultDetailMultipleItemContainerView view = new TestResultDetailMultipleItemContainerView(context);

        // prefer html addenda if available
        boolean isHtml = ((TestResultDetail)data).hasHtmlAddenda();

        // create the addenda views
        for(TestResultAddenda addenda : (ArrayList<TestResultAddenda>)(isHtml ? ((TestResultDetail)data).getHtmlAddenda() : ((TestResultDetail)data).getAddenda()).getItems()) {
            // grab the text
            String text = addenda.getText();

            // don't include empty (whitespace) addenda.
            if(StringUtils.isBlank(text))
                continue;

            // if the full display string is not blank, include it as an annotation to the addenda.
            StringBuilder datafyString = new StringBuilder();
            // The label has up to two parts: a signed-by line when a name exists, then a signed
            // date-time line when a date exists, joined by a newline only if both are present.
            if(!TextUtils2.isEmpty(addenda.getName())) {
                datafyString.append(context.getString(R.string.wp_testdetail_addendumsignedby, addenda.getName()));
            }

            if(addenda.getDateTime() != null) {
                String date = DateUtil.formatDate(context, addenda.getDateTime());
                // Date and time are formatted separately, and both are passed into one string
                // resource to form the date-time line.
                String time = DateUtil.formatDateType(context, addenda.getDateTime(), DateUtil.DateFormatType.TIME);
                String signDateTime = context.getString(R.string.wp_testdetail_addendumsigneddatetime, date, time);

                if(datafyString.length() > 0)
                    datafyString.append("\n");

                datafyString.append(signDateTime);
            }

            TestResultDetailItemRow row = new TestResultDetailItemRow(context);
            // An empty label is passed as null rather than as an empty string, and isHtml tells
            // the row to render the text as HTML when it came from the HTML list.
            if(datafyString.length() > 0) {
                row.setBodyWithLabels(text, isHtml, null, datafyString.toString());
            } else {
                row.setBodyWithLabels(text, isHtml, null, null);
            }
            view.addItemView(row);
        }

        // return it.
        return view;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_addendatitle);
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        // Either list counts, which matches createContentView's choice of HTML first and plain
        // text otherwise.
        return ((TestResultDetail)data).hasHtmlAddenda() || ((TestResultDetail)data).hasAddenda();
    }
}
