package com.brivitra.patientengagement.mychartnow.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.brivitra.patientengagement.core.ui.GifView;

/**
 * A Gif view that gets masked by a shape with a curved bottom.
 */
public class NowCurveMaskedGifView extends GifView {
    private float curveDepth = 0;
    private Rect maskBounds;
    private Path maskPath;

    public NowCurveMaskedGifView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initDimensions(context);
    }

    public NowCurveMaskedGifView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initDimensions(context);
    }

    /**
     * Initializes depth of the mask and the reusable {@link Rect} and {@link Path} that it requires
     */
    private void initDimensions(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales dp to pixels: at 480 dpi the multiplier is 480 / 160 = 3, so the 25 dp curve
        // depth becomes 75 px.
        float multiplier = (float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        curveDepth = 25 * multiplier;
        maskBounds = new Rect();
        maskPath = new Path();
    }

    /**
     * @return The {@link Path} that describes the mask shape
     */
    public final Path getMaskPath() {
        return maskPath;
    }

    /**
     * Fill the mask path with the actual curved shape
     */
    protected void rebuildMaskPath() {
        Path path = getMaskPath();

        // With no visible area the old path is kept untouched; onDraw then rebuilds it on the next
        // draw while it stays empty.
        if (!getLocalVisibleRect(maskBounds)) {
            return;
        }

        // The Path is reused across layouts, so it must be cleared before the new outline is
        // added.
        path.reset();

        // Define a curved path to clip for the image
        int left = maskBounds.left;
        int right = maskBounds.right;
        int actualHeight = getMeasuredHeight();

        path.moveTo(left, 0);
        path.lineTo( left, actualHeight - curveDepth);
        // The control point sits curveDepth below the bottom while the ends sit curveDepth above
        // it, so the curve bows downward; e.g. height 300, depth 75: ends at 225, control at 375.
        path.quadTo((right + left) / 2, actualHeight + curveDepth, right, actualHeight - curveDepth);
        path.lineTo(right, 0); // add a line up to the top right corner
        path.close(); // close the shape at top left corner
    }

    /**
     * Overridden draw method to clip the path to the curve and pass the draw call up to GifView
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // An empty path would clip everything away, so it is rebuilt here before clipping.
        if (maskPath.isEmpty()) {
            // Force a rebuild in case no layout is requested by the GifView
            rebuildMaskPath();
        }

        // Save the current state, clip path, and restore the state after drawing
        int saveCount = canvas.save();
        canvas.clipPath(maskPath);

        super.onDraw(canvas);

        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Bounds and measured height may change on layout, so the mask is rebuilt to match.
        rebuildMaskPath();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        rebuildMaskPath();
    }

}
