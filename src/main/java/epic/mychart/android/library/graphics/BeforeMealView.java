/*
 * Draws a single before-meal legend marker centred in the view, and exposes the same drawing as a
 * static method. The marker is a square outline, made by filling a large square in the marker
 * color and then a smaller square in the canvas background color on top of it.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import epic.mychart.android.library.R;

public class BeforeMealView extends View {
    public BeforeMealView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeforeMealView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2F;
        // y is the vertical centre raised by the before-meal offset dimension, in pixels.
        float y = getHeight() / 2F - getResources().getDimension(R.dimen.wp_tmh_graph_legend_before_meal_offset);
        drawMealMarker(getContext(), canvas, x, y, getResources().getColor(R.color.wp_graph_normal));
    }

    /**
     * The outer square reaches one diameter from the centre on each side, and the inner square one
     * radius. With a 4 px radius that is a 16 px square over an 8 px one, leaving a 4 px band of
     * color. The paint keeps its default fill style.
     */
    public static void drawMealMarker(Context context, Canvas canvas, float x, float y, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        float floatRadius = context.getResources().getDimensionPixelSize(R.dimen.wp_graph_circle_radius);
        float floatDiameter = 2 * floatRadius;
        RectF rectOuter = new RectF(x - floatDiameter, y - floatDiameter, x + floatDiameter, y + floatDiameter);
        RectF rectInner = new RectF(x - floatRadius, y - floatRadius, x + floatRadius, y + floatRadius);

        paint.setColor(color);
        canvas.drawRect(rectOuter, paint);
        // The inner square must be drawn after the outer one, or the outer fill would cover it.
        paint.setColor(context.getResources().getColor(R.color.wp_graph_canvas_background));
        canvas.drawRect(rectInner, paint);
    }
}
