package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemGraphableComponent;
import epic.mychart.android.library.testresults.views.TestResultDetailItemPlainComponent;

import java.util.ArrayList;

/**
 *  A Detail Section showing Components that are included on the result.
 */
public class ComponentsDetailSection extends TestResultDetailSection {

    public ComponentsDetailSection(ArrayList components, TestResultSectionListener listener) {
        super(components, listener);
    }

    /**
     * Decides whether a component gets the graph view: value, low and high must all be numbers,
     * and high must be above low.
     */
    private boolean isWithinRange(TestComponent component) {
        if(Double.isNaN(component.getNumericValue())
            || Double.isNaN(component.getNumericHigh())
            || Double.isNaN(component.getNumericLow())) {
            return false;
        }

        if(component.getNumericHigh() <= component.getNumericLow()) {
            return false;
        }

        double range = component.getNumericHigh() - component.getNumericLow();

        double diff;
        // Example: low 0, high 10 gives range 10; a value of 25 gives diff 2.5 + (10 - 25) =
        // -12.5, which passes.
        if(component.getNumericValue() > component.getNumericHigh()) {
            // the difference between the high and the value
            diff = 0.25 * range + (component.getNumericHigh() - component.getNumericValue());
        }
        else if(component.getNumericValue() < component.getNumericLow()) {
            // the difference between the low and the value
            diff = 0.25 * range + (component.getNumericLow() - component.getNumericValue());
        }
        else {
            // For a value inside the range, diff is half the range, which always passes because
            // range > 0.
            diff = 2.0 * 0.25 * range;
        }
        // Out-of-range values subtract their distance, so diff never exceeds 0.25 * range and this
        // test always holds once the checks above pass.
        return diff <= 4.0 * range;
    }

    @Override
    protected View createContentView(Context context) {

        // component lists
        ArrayList<TestComponent> graphableComponents = new ArrayList<>();
        ArrayList<TestComponent> plainComponents = new ArrayList<>();

        // split the components into 2 sections: graphable and plain.
        for(TestComponent component : (ArrayList<TestComponent>)data) {
            // Graphable components are all listed before plain ones, whatever order the input had.
            if(isWithinRange(component))
                graphableComponents.add(component);
            else
                plainComponents.add(component);
        }

        // create a linear layout, since we only really need a vertical list of views.
        LinearLayout llHost = createDividedLayout(context);

        // the layout params that'll be used to add any component.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int curIndex = 0;
        // add the graphable components
        for(TestComponent component : graphableComponents) {
            ++curIndex;

            TestResultDetailItemGraphableComponent componentView =
                    new TestResultDetailItemGraphableComponent(context);
            componentView.bind(component);
            // Only the last graphable component shows the accessibility disclaimer, so it appears
            // once per section.
            if(curIndex == graphableComponents.size())
                componentView.showAccessibilityDisclaimer();

            llHost.addView(componentView, params);
        }

        // add the plain components
        for(TestComponent component : plainComponents) {
            TestResultDetailItemPlainComponent componentView = new TestResultDetailItemPlainComponent(context);
            componentView.bind(component);

            llHost.addView(componentView, params);
        }

        // create a card view that'll house our view; style it like a regular card.
        CardView cardView = new CardView(context);

        // no rounded edge, with compat padding.
        cardView.setRadius(0);
        cardView.setUseCompatPadding(true);
        cardView.setPreventCornerOverlap(true);

        // add the linear layout
        cardView.addView(llHost, CardView.LayoutParams.MATCH_PARENT, CardView.LayoutParams.WRAP_CONTENT);

        return cardView;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_results_row_title);
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        // Expects data to be a non-null list of TestComponent; other element types would fail the
        // cast in createContentView.
        return ((ArrayList<TestComponent>)data).size() > 0;
    }
}
