/*
 * Draws a 270-degree ring gauge from plain fields. Each setter stores a color, caption or clamped
 * percentage and calls invalidate, and onDraw rebuilds the whole picture from those fields on
 * every pass. arcPaint is recolored between the track and the finished arc, and textPaint is
 * resized between the percentage and the caption. The order of those calls in onDraw therefore
 * matters.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Shows a percentage as an open ring: the finished part of the ring in one color and the rest in
 * another, the percentage in the middle and a caption below it.
 */
public class ArcProgress extends View {
    /** The ring is open at the bottom: it runs 270 degrees clockwise from the lower left. */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private float progress;
    private int finishedStrokeColor = Color.WHITE;
    /**
     * Half-transparent white (alpha 0x80 of 0xff), so the unfinished track stays fainter than the
     * finished arc by default.
     */
    private int unfinishedStrokeColor = Color.argb(0x80, 0xff, 0xff, 0xff);
    private int textColor = Color.WHITE;
    private String bottomText = "";

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(dp(6));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * @param progress The percentage done; kept within 0 to 100.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedStrokeColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setBottomText(String text) {
        bottomText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = arcPaint.getStrokeWidth();
        // The ring fits the largest centered square, inset by half the stroke because a stroke is
        // drawn centered on its path. For example, a 200 by 100 view with a 6-pixel stroke gives
        // size 100, left 53 and top 3, with bounds 53 to 147 across and 3 to 97 down.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        arcBounds.set(left, top, left + size - stroke, top + size - stroke);

        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        arcPaint.setColor(finishedStrokeColor);
        // The sweep scales with progress: at 50 it is 135 degrees, ending straight above the
        // center.
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE * progress / 100f, false, arcPaint);

        textPaint.setColor(textColor);
        textPaint.setTextSize(size / 4f);
        // The number is a quarter of the ring size tall and rounded, so 33.5 shows as 34%. Adding
        // a third of the text size lowers the baseline so the digits sit near the middle.
        canvas.drawText(Math.round(progress) + "%", arcBounds.centerX(), arcBounds.centerY() + textPaint.getTextSize() / 3f, textPaint);
        textPaint.setTextSize(size / 10f);
        canvas.drawText(bottomText, arcBounds.centerX(), arcBounds.bottom - textPaint.getTextSize() / 2f, textPaint);
    }
}
