/*
 * Draws a single after-meal legend marker centred in the view, and exposes the same drawing as a
 * static method. The marker is two polygons drawn at one point, the second smaller one in the
 * canvas background color over the first, so only a band of the marker color stays visible.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import epic.mychart.android.library.R;

public class AfterMealView extends View {
    public AfterMealView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AfterMealView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // x is the horizontal centre; y is the vertical centre raised by the after-meal offset
        // dimension, in pixels.
        float x = getWidth() / 2F;
        float y = getHeight() / 2F - getResources().getDimension(R.dimen.wp_tmh_graph_legend_after_meal_offset);
        drawMealMarker(getContext(), canvas, x, y, getResources().getColor(R.color.wp_graph_normal));
    }

    /**
     * The inner size is the circle radius dimension times 1.25 and the outer size is 2.5 times
     * that; for a 4 px dimension, 5 and 12.5. The background polygon must be drawn second, or it
     * would be hidden.
     */
    public static void drawMealMarker(Context context, Canvas canvas, double x, double y, int color) {
        float circleRadius = context.getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius) * 1.25F;
        GraphUtil.drawPolygon(canvas, x, y, circleRadius * 2.5F, 3, color);
        GraphUtil.drawPolygon(canvas, x, y, circleRadius, 3, context.getResources().getColor(R.color.wp_graph_canvas_background));
    }
}
