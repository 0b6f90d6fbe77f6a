/*
 * A vertical list of stops in which each given view is wrapped with a circle marker and a
 * connecting line. setStops replaces all children with one wrapper per view, each first drawn with
 * its line. It then hides the line on the last wrapper so the line ends at the final stop. Each
 * wrapper inflates its own layout, tints its circle and line when a theme exists, and places the
 * given view full width in its content container.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.List;

public class SubwayView extends LinearLayout {
    public SubwayView(Context context) {
        super(context);
        initViews();
    }

    public SubwayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SubwayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
    }

    private SubwayStopView createStopView(View view, boolean lineHidden) {
        return new SubwayStopView(getContext(), view, lineHidden);
    }

    /**
     * Returns null when there are no children or the last child is not a stop wrapper. After
     * setStops, every child is a wrapper.
     */
    private SubwayStopView getLastSubwayStopView() {
        int childCount = getChildCount();
        if (childCount <= 0) {
            return null;
        }
        View lastView = getChildAt(childCount - 1);
        if (lastView instanceof SubwayStopView) {
            return (SubwayStopView) lastView;
        }
        return null;
    }

    private List<SubwayStopView> getSubwayViews() {
        List<SubwayStopView> subwayViews = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SubwayStopView) {
                subwayViews.add((SubwayStopView) child);
            }
        }
        return subwayViews;
    }

    public void setStops(List<View> stops) {
        // Earlier stops are removed first, so repeated calls do not pile up. An empty list leaves
        // the view empty, and no line is changed.
        removeAllViews();

        for (View stop : stops) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every stop starts with its line shown, and only the last one is changed afterwards.
            // With three stops, the first two show a line and the third does not.
            SubwayView.SubwayStopView subwayStopView = createStopView(stop, false);
            addView(subwayStopView, layoutParams);
        }
        SubwayStopView lastSubwayStopView = getLastSubwayStopView();
        if (lastSubwayStopView != null) {
            lastSubwayStopView.setLineHidden(true);
        }
    }

    private class SubwayStopView extends ConstraintLayout {
        private View circleView;
        private View lineView;
        private FrameLayout contentContainer;

        public SubwayStopView(Context context, View stopView, boolean lineHidden) {
            super(context);
            initViews();
            setContent(stopView, lineHidden);
        }

        private void initViews() {
            inflate(getContext(), R.layout.wp_shared_subway_stop, this);
            circleView = findViewById(R.id.wp_subway_circle_stop_view);
            lineView = findViewById(R.id.wp_subway_line_view);
            contentContainer = findViewById(R.id.wp_content_container);

            applyTheme();
        }

        private void applyTheme() {
            IPETheme theme = ContextProvider.getCurrentTheme();
            // Without a theme, the circle and line keep their layout colors.
            if (theme == null) {
                return;
            }
            // The circle is tinted through its background drawable, while the line gets a solid
            // background color.
            UiUtil.tintWithThemeColor(getContext(), circleView.getBackground());
            lineView.setBackgroundColor(theme.getBrandedColor(getContext(),
                    IPETheme.BrandedColor.TINT_COLOR));
        }

        public void setContent(View stopView, boolean lineHidden) {
            contentContainer.removeAllViews();
            // The given view must not already have a parent, because ViewGroup.addView throws for
            // a child that already has one.
            contentContainer.addView(stopView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setLineHidden(lineHidden);
        }

        public void setLineHidden(boolean hidden) {
            // GONE rather than INVISIBLE, so the hidden line takes up no space.
            lineView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }
}
