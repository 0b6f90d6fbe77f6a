/*
 * Draws a filled rectangle the full size of the view in the line colour. It rounds the top
 * corners, the bottom corners, both or neither, according to the chosen RoundedCornerPosition.
 * Both setters store the value and call invalidate, so the next onDraw picks it up.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The coloured line beside the feed items of one person. A run of items draws one continuous line,
 * rounded at its first and last item.
 */
public class SideBarLineView extends View {

    public enum RoundedCornerPosition {
        None,
        Top,
        Bottom,
        Both
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private RoundedCornerPosition roundedCornerPosition = RoundedCornerPosition.None;

    public SideBarLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setRoundedCornerPosition(RoundedCornerPosition position) {
        roundedCornerPosition = position;
        invalidate();
    }

    public RoundedCornerPosition getRoundedCornerPosition() {
        return roundedCornerPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the width, so a rounded end forms a semicircle; a 6 px wide bar gets
        // corners of radius 3.
        float radius = getWidth() / 2f;
        boolean top = roundedCornerPosition == RoundedCornerPosition.Top || roundedCornerPosition == RoundedCornerPosition.Both;
        boolean bottom = roundedCornerPosition == RoundedCornerPosition.Bottom || roundedCornerPosition == RoundedCornerPosition.Both;
        // addRoundRect takes eight values as x,y pairs for the top-left, top-right, bottom-right
        // and bottom-left corners, so the first four set the top corners and the last four the
        // bottom.
        float[] radii = new float[]{top ? radius : 0, top ? radius : 0, top ? radius : 0, top ? radius : 0,
                bottom ? radius : 0, bottom ? radius : 0, bottom ? radius : 0, bottom ? radius : 0};
        // The path field is reused across draws, so it is reset first; otherwise shapes from
        // earlier frames would accumulate in it.
        path.reset();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
