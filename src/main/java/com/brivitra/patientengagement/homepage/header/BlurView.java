package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.UiUtil;

public class BlurView extends View {

    private Bitmap blurredBitmap;
    private Bitmap sourceBitmap;
    private int overlayColor;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public BlurView(Context context, AttributeSet attributes, int style) {
        super(context, attributes, style);
    }

    /**
     * Blurs a bitmap using RenderScript.
     *
     * @param bitmap The bitmap to blur.
     * @param radius The blur radius.
     * @return The blurred bitmap.
     */
    private Bitmap blurBitmap(Bitmap bitmap, float radius) {
        // The output matches the input size and uses ARGB_8888, which lines up with the U8_4
        // element used by the blur script.
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(getContext());
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation inputAllocation = Allocation.createFromBitmap(rs, bitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(rs, outBitmap);
        // ScriptIntrinsicBlur accepts only radii above 0 and up to 25, and throws outside that
        // range.
        blurScript.setRadius(radius);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(outBitmap);
        rs.destroy();
        return outBitmap;
    }

    /**
     * Scales and blurs a bitmap by first scaling it down to the specified destination width maintaining the aspect ratio,
     * then blurring it and then scaling it back up to the original width and height and blurring it again.
     *
     * @param originalBitmap       The original bitmap.
     * @param radius               The blur radius.
     * @param destinationWidthDp   The destination width in DP, this value should be smaller than or equal to the original width.
     * @return The scaled and blurred bitmap.
     */
    private Bitmap scaleAndBlurBitmap(Bitmap originalBitmap, float radius, int destinationWidthDp) {
        double destinationWidth = UiUtil.dpToPx(getContext(), destinationWidthDp);
        double scaledDownRatio = destinationWidth / originalBitmap.getWidth();
        int scaledDownWidth = (int) (originalBitmap.getWidth() * scaledDownRatio);
        int scaledDownHeight = (int) (originalBitmap.getHeight() * scaledDownRatio);
        // Scaling is done without filtering; the second blur after upscaling smooths out the
        // blocky pixels this leaves.
        Bitmap scaledDownBitmap = Bitmap.createScaledBitmap(originalBitmap, scaledDownWidth, scaledDownHeight, false);
        Bitmap blurredScaledDownBitmap = blurBitmap(scaledDownBitmap, radius);
        Bitmap scaledUpBitmap = Bitmap.createScaledBitmap(blurredScaledDownBitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), false);
        Bitmap finalBitmap = blurBitmap(scaledUpBitmap, radius);

        // The intermediate bitmaps are freed here, but the blurred small copy is not recycled
        // here.
        scaledDownBitmap.recycle();
        scaledUpBitmap.recycle();

        return finalBitmap;
    }

    /**
     * Captures the provided view, applies a scaled blur effect,
     * and draws the result in this view with a color overlay. Also requests a re-draw of the view.
     *
     * @param viewToBlur  The view to capture.
     * @param radius      The blur radius.
     * @param colorFilter The color to overlay on the blurred image.
     */
    public void captureBackground(View viewToBlur, float radius, int colorFilter) {
        overlayColor = colorFilter;

        sourceBitmap = Bitmap.createBitmap(viewToBlur.getWidth(), viewToBlur.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sourceBitmap);
        Drawable bgDrawable = viewToBlur.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            // With no background, a white fill keeps transparent areas from blurring into dark
            // edges.
            canvas.drawColor(Color.WHITE);
        }
        viewToBlur.draw(canvas);

        // The target width is fixed at 50dp, so the blur strength depends on how wide the captured
        // view is.
        blurredBitmap = scaleAndBlurBitmap(sourceBitmap, radius, 50);

        invalidate();
    }

    /**
     * After this call, onDraw must not run until captureBackground is called again, because
     * drawing a recycled bitmap throws.
     */
    public void releaseBitmaps() {
        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
            blurredBitmap.recycle();
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The unblurred source is drawn only when the blur has not been produced.
        if (blurredBitmap != null) {
            canvas.drawBitmap(blurredBitmap, 0, 0, null);
            canvas.drawColor(overlayColor);
        } else if (sourceBitmap != null) {
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            canvas.drawColor(overlayColor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            callOnClick();
        }

        return true;
    }
}
