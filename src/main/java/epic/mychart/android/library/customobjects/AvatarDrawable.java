/*
 * Draws a round avatar: a filled background circle, then either a circle-cropped copy of the image
 * inset by a border, or a single centered initial on an inner circle. onBoundsChange squares the
 * bounds, derives the inner circle and text size, and rebuilds the cached thumbnail. setImage and
 * setInitial refresh the thumbnail or text metrics, but a thumbnail can only be built once bounds
 * exist. The platform filter tints everything, while an override filter, when set, replaces it for
 * the picture only.
 */
package epic.mychart.android.library.customobjects;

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

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ColorUtil2;

/**
 * Circular avatar that draws a background circle with either a circle-cropped bitmap
 * or a single initial on it.
 */
public class AvatarDrawable extends Drawable {
    private final RectF outerBounds = new RectF();
    /**
     * The inner circle's square, inset from outerBounds by the border width or a computed padding;
     * the thumbnail is sized to it.
     */
    private final RectF innerBounds = new RectF();
    private final Paint outerPaint;
    private final Paint imagePaint;
    private final Paint bitmapPaint;
    private final Paint textPaint;
    private int borderWidth;
    private final float minPadding;
    private int textHeight;
    private Bitmap image;
    private ColorFilter colorFilter = null;
    private ColorFilter overrideColorFilter = null;
    private Bitmap thumbnail;
    /**
     * A one-element array lets the char-array overloads of getTextBounds and drawText be used; a
     * space means no initial is drawn.
     */
    private final char[] initialChars = {' '};

    public AvatarDrawable(Context context, int backgroundColor, int foregroundColor) {
        outerPaint = new Paint();
        outerPaint.setColor(backgroundColor);
        outerPaint.setAntiAlias(true);
        imagePaint = new Paint();
        imagePaint.setColor(foregroundColor);
        imagePaint.setAntiAlias(true);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xEEFFFFFF);
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        // SRC_ATOP keeps the drawn pixels only where the canvas already has content, so the
        // thumbnail lands on the background circle.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        minPadding = UiUtil.dpToPx(context, 2);

    }

    private void updateTextMetrics() {
        Rect bounds = new Rect();
        // Only the single initial is measured; draw later uses its height to shift the baseline so
        // the glyph sits vertically centered.
        textPaint.getTextBounds(initialChars, 0, 1, bounds);
        textHeight = bounds.height();
    }

    public static AvatarDrawable createFromChar(Context context, Bitmap image, char initial) {
        int lightGrey = ColorUtil2.getColor(context, R.color.wp_LightGrey);
        AvatarDrawable toReturn = new AvatarDrawable(context, lightGrey, lightGrey);
        toReturn.setImage(image);
        toReturn.setInitial(initial);
        return toReturn;
    }

    public static AvatarDrawable createFromString(Context context, Bitmap image, String initials) {
        // A null or blank string becomes a space, so only the background circle is drawn when
        // there is also no image.
        char firstChar = !StringUtils.isBlank(initials) ? initials.charAt(0) : ' ';
        return createFromChar(context, image, firstChar);
    }

    private void updateThumbnail() {
        if (image != null) {
            // With empty bounds any previous thumbnail is kept; onBoundsChange calls this again
            // once sizes are known.
            if (outerBounds.width() > 0 && outerBounds.height() > 0 && innerBounds.width() > 0 && innerBounds.height() > 0) {
                thumbnail = makeCircularBitmap(image, innerBounds, imagePaint);
            }
        } else {
            thumbnail = null;
        }
    }

    private static Bitmap makeCircularBitmap(Bitmap source, RectF bounds, Paint filterPaint) {
        // extractThumbnail scales and center-crops the source to the inner size. A circle is
        // painted in the foreground color first, then the SRC_ATOP paint draws the image only over
        // that circle's pixels, leaving the corners transparent. The radius comes from the height
        // because the bounds are square.
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(source, (int) bounds.width(), (int) bounds.height());
        Bitmap toReturn = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(toReturn);
        float radius = bounds.height() / 2;
        canvas.drawCircle(radius, radius, radius, filterPaint);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return toReturn;
    }

    public Bitmap getImage() {
        return image;
    }

    public void applyColorFilter() {
        // The override, when set, applies only to the picture paints; background and initial
        // always use the platform filter. imagePaint's filter shows up only when a thumbnail is
        // next built.
        ColorFilter filter = overrideColorFilter != null ? overrideColorFilter : colorFilter;

        imagePaint.setColorFilter(filter);
        bitmapPaint.setColorFilter(filter);
        outerPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public void draw(Canvas canvas) {
        float outerRadius = outerBounds.height() / 2,
                innerRadius = innerBounds.height() / 2;

        canvas.drawCircle(outerBounds.centerX(), outerBounds.centerY(), outerRadius, outerPaint);

        if (thumbnail != null) {
            canvas.drawBitmap(thumbnail, innerBounds.left, innerBounds.top, bitmapPaint);
        } else if (initialChars[0] != ' ') {
            canvas.drawCircle(innerBounds.centerX(), innerBounds.centerY(), innerRadius, outerPaint);
            // The baseline is placed half the glyph height below the center; for example, center y
            // 50 and text height 20 give baseline 60.
            canvas.drawText(initialChars, 0, 1, outerBounds.centerX(), outerBounds.centerY() + (float) textHeight / 2, textPaint);
        }
    }

    public void setImage(Bitmap image) {
        this.image = image;
        updateThumbnail();
    }

    public void setBorderWidth(Context context, int borderWidth) {
        // Stored in pixels; it changes the inner circle only on the next onBoundsChange.
        this.borderWidth = (int) UiUtil.dpToPx(context, borderWidth);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    public void setOverrideColorFilter(ColorFilter colorFilter) {
        this.overrideColorFilter = colorFilter;
        applyColorFilter();
    }

    public void setInitial(char initial) {
        initialChars[0] = initial;
        updateTextMetrics();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (bounds.width() != bounds.height()) {
            // Center the largest square that fits inside the bounds
            int height = bounds.height();
            int width = bounds.width();
            // For bounds 0,0,200,100: left max(0,50)=50, top max(0,-50)=0, right min(200,150)=150,
            // bottom min(100,150)=100, giving a 100-pixel square centered horizontally.
            outerBounds.set(Math.max(bounds.left, (bounds.left + bounds.right - height) / 2.0f),
                    Math.max(bounds.top, (bounds.top + bounds.bottom - width) / 2.0f),
                    Math.min(bounds.right, (bounds.left + bounds.right + height) / 2.0f),
                    Math.min(bounds.bottom, (bounds.top + bounds.bottom + width) / 2.0f));
        } else {
            outerBounds.set(bounds);
        }

        float outerRadius = outerBounds.height() / 2;
        // A set border wins; otherwise the inset is 5% of the radius, but no less than two dp.
        // Radius 50 with minPadding 4 px gives max(2.5, 4)=4, so innerRadius is 46.
        float innerRadius = outerRadius - (borderWidth > 0 ? borderWidth : Math.max(0.050f * outerRadius, minPadding));
        float top = outerBounds.centerY() - innerRadius;
        float bottom = outerBounds.centerY() + innerRadius;
        float left = outerBounds.centerX() - innerRadius;
        float right = outerBounds.centerX() + innerRadius;
        innerBounds.set(left, top, right, bottom);
        // Text size equals the outer radius, so the text metrics must be refreshed after it
        // changes.
        textPaint.setTextSize(outerRadius);
        updateTextMetrics();
        updateThumbnail();
    }


    @Override
    public void setAlpha(int alpha) {
        outerPaint.setAlpha(alpha);
        imagePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        bitmapPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        colorFilter = cf;
        applyColorFilter();
    }

    public Bitmap getBitmap() {
        return getImage();
    }

    public void setBitmap(Bitmap image) {
        setImage(image);
    }

    /** Same as {@link #setOverrideColorFilter}: tints the picture, not the background or initial. */
    public void setImageColorFilter(ColorFilter colorFilter) {
        setOverrideColorFilter(colorFilter);
    }
}
