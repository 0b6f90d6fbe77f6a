/*
 * Extends the plain component view with a drawn range bar placed just above its comments. bind
 * fills the plain fields through the superclass, then gives the bar a position from positionOf and
 * the flag state, and asks it to redraw. The bar itself is hidden from accessibility services.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestComponent;

/**
 * A component with a numeric value, low and high: the plain component with a range bar that marks
 * where the value falls (the normal range in the middle half of the bar).
 */
public class TestResultDetailItemGraphableComponent extends TestResultDetailItemPlainComponent {
    private final RangeBar bar;

    public TestResultDetailItemGraphableComponent(Context context) {
        super(context);
        bar = new RangeBar(context);
        int height = (int) context.getResources().getDimension(R.dimen.wp_testdetail_range_bar_height);
        // Inserted at the comments view's index, so the bar sits just before the comments and
        // pushes them down.
        addView(bar, indexOfChild(comments), new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    @Override
    public void bind(TestComponent component) {
        super.bind(component);
        bar.position = positionOf(component.getNumericValue(), component.getNumericLow(), component.getNumericHigh());
        bar.flagged = component.isFlagged();
        // The bar's fields are plain, so changing them does not redraw it on its own.
        bar.invalidate();
    }

    /**
     * Where the value sits along the bar, 0 to 1: low is at 0.25 and high at 0.75, and values
     * beyond the bar stay at its ends.
     */
    static float positionOf(double value, double low, double high) {
        // Value 3 with low 2 and high 6 gives 0.25 + 0.5 * (3 - 2) / (6 - 2) = 0.375. Value 10
        // gives 1.25, which is clamped to 1.
        double position = 0.25 + 0.5 * (value - low) / (high - low);
        return (float) Math.max(0.0, Math.min(1.0, position));
    }

    private static class RangeBar extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float position;
        boolean flagged;

        RangeBar(Context context) {
            super(context);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float width = getWidth();
            float middle = getHeight() / 2f;
            // The line is a quarter of the height thick and the dot's radius is 0.8 of half the
            // height, so both scale with wp_testdetail_range_bar_height.
            float thickness = getHeight() / 4f;
            paint.setStrokeWidth(thickness);
            paint.setColor(getContext().getColor(R.color.wp_testdetail_range_outside));
            canvas.drawLine(0, middle, width, middle, paint);
            paint.setColor(getContext().getColor(R.color.wp_testdetail_range_normal));
            // Drawn over the full-width outside line, so the middle half shows the normal color
            // and the outer quarters show the outside color.
            canvas.drawLine(width * 0.25f, middle, width * 0.75f, middle, paint);
            paint.setColor(getContext().getColor(flagged ? R.color.wp_testdetail_value_abnormal : R.color.wp_testdetail_value_normal));
            // The dot's centre is kept at least half the height from each edge so the circle stays
            // inside the view. On a bar 200 px wide and 20 px high, position 0 puts the centre at
            // x 10 and position 1 at x 190.
            canvas.drawCircle(Math.max(middle, Math.min(width - middle, width * position)), middle, middle * 0.8f, paint);
        }
    }
}
