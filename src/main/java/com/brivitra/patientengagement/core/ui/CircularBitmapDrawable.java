/*
 * Draws a round avatar that can be given non-square bounds. A circle in the border color fills the
 * largest centered square. Inside it, a smaller inner circle shows either a circle-cropped copy of
 * the bitmap or a solid circle with one letter. onBoundsChange does all the geometry: it computes
 * the square, the inset image circle and the letter size, then rebuilds the cropped thumbnail.
 * Until bounds are set, no thumbnail exists and draw falls back to the letter.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import com.brivitra.patientengagement.core.utilities.UiUtil;

public class CircularBitmapDrawable extends Drawable {

    private final Bitmap source;
    /**
     * Kept as a one-element array so it can be passed directly to getTextBounds and drawText.
     */
    private final char[] letter;
    private final Paint circlePaint;
    private final Paint borderPaint;
    private final Paint bitmapPaint;
    private final Paint textPaint;
    /**
     * Inset of the image circle, in pixels. A value of zero or less means an automatic inset is
     * used.
     */
    private final float padding;

    private final RectF bounds = new RectF();
    private final RectF imageBounds = new RectF();

    private Bitmap thumbnail;
    private int textHeight;
    private final float borderWidth;

    /**
     * Uses the same color for the border and the inner circle.
     */
    public CircularBitmapDrawable(Context context, Bitmap bitmap, char letter, int circleColor, float padding) {
        this(context, bitmap, letter, circleColor, circleColor, padding);
    }

    public CircularBitmapDrawable(Context context, Bitmap bitmap, char letter, int circleColor, int circleBorderColor, float padding) {
        source = bitmap;
        this.letter = new char[] {letter};
        // The caller gives the padding in dp. It is stored in pixels.
        this.padding = UiUtil.dpToPx(context, padding);

        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setColor(circleBorderColor);
        borderPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xEEffffff);

        borderWidth = UiUtil.dpToPx(context, 2.0f);

        // Measures the letter at the paint's default size. onBoundsChange measures it again after
        // the text size is set.
        measureTextHeight();
        updateThumbnail();
    }

    private void measureTextHeight() {
        Rect bounds = new Rect();
        textPaint.getTextBounds(letter, 0, 1, bounds);

        textHeight = bounds.height();
    }

    /**
     * Runs from the constructor as well, but bounds are empty there, so the first thumbnail is
     * only built once bounds arrive.
     */
    private void updateThumbnail() {
        if (source != null && bounds.width() > 0 && bounds.height() > 0)
            thumbnail = createCircularBitmap(source, imageBounds, circlePaint);
    }

    /**
     * Center-crops the source to the image circle's size, then paints it over a filled circle with
     * SRC_ATOP. Bitmap pixels survive only where the circle was drawn, which leaves the corners
     * transparent.
     */
    private static Bitmap createCircularBitmap(Bitmap source, RectF bounds, Paint circlePaint) {
        Bitmap croppedBitmap = ThumbnailUtils.extractThumbnail(source, (int) bounds.width(), (int) bounds.height());
        Bitmap result = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // Half the height is the radius because the image bounds are always square.
        float sourceR = bounds.height() / 2.0f;
        canvas.drawCircle(sourceR, sourceR, sourceR, circlePaint);

        Paint sourcePaint = new Paint();
        sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(croppedBitmap, 0f, 0f, sourcePaint);

        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        float backgroundR = bounds.height() / 2.0f;
        float imageR = imageBounds.height() / 2.0f;

        // The full-size circle shows as a ring around the smaller image circle drawn next.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), backgroundR, borderPaint);

        if (thumbnail != null) {
            canvas.drawBitmap(thumbnail, imageBounds.left, imageBounds.top, bitmapPaint);
        } else {
            canvas.drawCircle(imageBounds.centerX(), imageBounds.centerY(), imageR, circlePaint);
            // A space character means no letter is drawn, leaving a plain colored circle.
            if (letter[0] != (char) 32) {
                // The center text alignment handles horizontal centering. Shifting the baseline
                // down by half the measured glyph height centers the letter vertically.
                canvas.drawText(letter, 0, 1, bounds.centerX(), bounds.centerY() + textHeight / 2.0f, textPaint);
            }
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    /**
     * Alpha and color filter go to all four paints, so every layer fades or tints together.
     */
    @Override
    public void setAlpha(int i) {
        circlePaint.setAlpha(i);
        borderPaint.setAlpha(i);
        bitmapPaint.setAlpha(i);
        textPaint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
        bitmapPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // Shrinks the longer side to make a centered square. For example, 100 by 60 gives x = 20
        // and y = -20. The max and min keep only the positive offset, producing a 60 by 60 square
        // inset 20 from the left and right.
        if (bounds.width() != bounds.height()) {
            float x = (bounds.width() - bounds.height()) / 2.0f;
            float y = (bounds.height() - bounds.width()) / 2.0f;
            this.bounds.set(Math.max(bounds.left, bounds.left + x), Math.max(bounds.top, bounds.top + y),
                            Math.min(bounds.right, bounds.right - x), Math.min(bounds.bottom, bounds.bottom - y));
        } else {
            this.bounds.set(bounds);
        }

        float radius = this.bounds.height() / 2.0f;
        // The automatic inset is the larger of 5% of the radius and the 2 dp border width. For
        // example, with radius 30 and a 4 px border, the inset is 4 and the image radius is 26.
        float imagePadding = padding > 0.0f ? padding : Math.max(0.05f * radius, borderWidth);
        float imageR = radius - imagePadding;
        float imageTop = this.bounds.centerY() - imageR;
        float imageBottom = this.bounds.centerY() + imageR;
        float imageLeft = this.bounds.centerX() - imageR;
        float imageRight = this.bounds.centerX() + imageR;

        imageBounds.set(imageLeft, imageTop, imageRight, imageBottom);
        // The text size equals the outer radius, so the letter scales with the avatar. The new
        // height is then measured and the thumbnail is rebuilt at the new image size.
        textPaint.setTextSize(radius);
        measureTextHeight();
        updateThumbnail();
    }
}
