/*
 * Draws a branded header background in layers. It clips to an oval, fills it with a vertical
 * gradient based on the theme's header color, and uses the recolored brand image as a multiply
 * mask over the top strip. A final fill is then slipped underneath whatever was faded. initialize
 * starts the asynchronous brand-image load and prepares the paints and reusable geometry that
 * onDraw mutates on each frame. Callers tune the look through setGradientAlpha and
 * setGradientLocationCenter, and each of them triggers a redraw.
 */
package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.brivitra.patientengagement.homepage.HeaderLayoutUtil;

public class HeaderBackgroundView extends View implements View.OnTouchListener {

    private RectF imageDestRect;
    private Rect imageSrcRect;
    private Paint overlayPaint;
    private Paint imagePaint;
    private Paint gradientPaint;
    private Path clipPath;
    private RectF ovalBounds;
    /**
     * Null until the asynchronous brand-header load succeeds, and it stays null on failure, so
     * onDraw takes the no-image branch.
     */
    private Bitmap brandImage;
    /**
     * Computed once from the theme header color in initialize, then used for the gradient colors
     * and the final fill.
     */
    private int backgroundColor;
    /**
     * Pixel offset from the view top of the gradient's transition midpoint; it starts at 52 dp and
     * is replaced by setGradientLocationCenter.
     */
    private float gradientLocationCenter;
    /**
     * Kept within 0..1 by setGradientAlpha; it is 0 until that method is called.
     */
    private float gradientAlpha;
    private String backgroundName = null;
    private int selectedBackgroundIndex = 0;

    public HeaderBackgroundView(Context context, AttributeSet attributes) {
        super(context, attributes);
        initialize();
    }

    public HeaderBackgroundView(Context context, AttributeSet attributes, int style) {
        super(context, attributes, style);
        initialize();
    }

    private String[] backgroundNames = {
            "Abstract Floral",
            "Appalachian Exploration",
            "Arctic Beauty",
            "Beach Days",
            "Beirut Skyline",
            "Boston Skyline",
            "Bubble Up",
            "Canyon Mood",
            "Celebration",
            "Chalk Stars",
            "Chicago Skyline",
            "Conventional Contours",
            "Cosmos",
            "Cozy Neighborhood",
            "Dallas Skyline",
            "Desert Vista",
            "Detroit Skyline",
            "Dimensional Decor",
            "Enchanted Forest",
            "Everglades Hang Out",
            "Farmscape",
            "Flower Field",
            "Fruit Explosion",
            "Fun Forest",
            "Geo Flower Power",
            "Gradient Black",
            "Gradient White",
            "Handdrawn Floral",
            "Happy Hearts",
            "Helsinki Skyline",
            "Houston Skyline",
            "Just Dots",
            "Los Angeles Skyline",
            "Madison Skyline",
            "Medical Pattern",
            "Minneapolis Skyline",
            "Modern Blocks",
            "My Community",
            "New Orleans Skyline",
            "New York City Skyline",
            "Pediatric Planets",
            "Philadelphia Skyline",
            "Playful Palms",
            "Rockies",
            "Saint Louis Skyline",
            "San Francisco Skyline",
            "Seattle Skyline",
            "Serenity Lake",
            "Staccato Scores",
            "Starburst",
            "Sunflowers",
            "Thick Zig Zag",
            "Triangles",
            "Under The Sea",
            "Upward Paths",
            "Valley Shores",
            "Washington DC Skyline",
            "Watercolor Paper"
    };

    private void initialize() {
        // The callback may run after construction, so it stores the bitmap and invalidates to
        // force a redraw; the failure case leaves brandImage null.
        ContextProvider.getInstance().getOrganizationContext().getOrganization().getBrandHeader(getContext(), new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable drawable, IImageDataSource dataSource) {
                brandImage = drawable.getBitmap();
                invalidate();
            }

            @Override
            public void onImageLoadFailed(IImageDataSource dataSource) {
            }
        });
        int headerColor = ContextProvider.getInstance().getOrganizationContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
        backgroundColor = ColorUtil.lightenColor(ColorUtil.darkenColor(headerColor, 0.25f), 1.75f);
        // These geometry objects are overwritten on every onDraw instead of being allocated per
        // frame.
        ovalBounds = new RectF();
        imageDestRect = new RectF();
        imageSrcRect = new Rect();
        clipPath = new Path();

        overlayPaint = new Paint();
        // DST_OVER paints only beneath existing pixels, so the final fill in onDraw shows only
        // where the gradient was made transparent.
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        imagePaint = new Paint();
        // MULTIPLY with a white source keeps the destination color and scales it by the source
        // alpha, so the image acts as a mask that fades the gradient. The filter below maps alpha
        // a to 0.6a+51: opaque image pixels end at 204 and transparent ones at 51, so even empty
        // image areas dim the gradient.
        imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        // Turns every pixel white, keeping a scaled and offset alpha
        imagePaint.setColorFilter(new ColorMatrixColorFilter(new float[]{
                0, 0, 0, 0, (255f - 0),
                0, 0, 0, 0, (255f - 0),
                0, 0, 0, 0, (255f - 0),
                0, 0, 0, 0.6f, (0.2f * 255f)
        }));

        // onTouch returns false, so this registration never consumes touches.
        setOnTouchListener(this);

        // Initial transition center: 52 dp converted to pixels.
        gradientLocationCenter = UiUtil.dpToPx(getContext(), 16f + 36);
        gradientPaint = new Paint();
        // Dithering reduces visible banding in the vertical gradient.
        gradientPaint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The clip oval overhangs both sides by ellipsisWidth and starts half a quicklink width
        // above the top. It ends at the bottom edge, so the bottom becomes a wide arc and the
        // lower corners are cut away.
        float ellipsisWidth = HeaderLayoutUtil.getHeaderBackgroundOverflowWidth(getContext());
        float heightOffset = HeaderLayoutUtil.getQuicklinkWidth(getContext()) / 2f;
        ovalBounds.left = -ellipsisWidth;
        ovalBounds.top = -heightOffset;
        ovalBounds.right = getWidth() + ellipsisWidth;
        ovalBounds.bottom = getHeight();
        clipPath.reset();
        clipPath.addOval(ovalBounds, Path.Direction.CW);
        clipPath.close();
        // Everything drawn after this, including the final fill, stays inside the oval.
        canvas.clipPath(clipPath);


        // gradient behind the picture
        int[] colors = new int[]{
                ColorUtil.darkenColor(backgroundColor, gradientAlpha * 0.9f),
                ColorUtil.darkenColor(backgroundColor, gradientAlpha * 0.9f),
                backgroundColor,
                backgroundColor,
        };
        float fadeHeight = .15f;
        // Gradient stops are fractions of the height. With a 52 px center and a 200 px height,
        // yPosition is 0.26, so the dark color holds until 0.11, blends to backgroundColor by 0.41
        // and stays flat below that.
        float yPosition = gradientLocationCenter / (float) getHeight();
        float[] locations = new float[]{0f, yPosition - fadeHeight, yPosition + fadeHeight, 1f};
        // Rebuilt on each draw because both the height and the center can change between frames.
        LinearGradient backgroundGradient = new LinearGradient(0f, 0, 0, getHeight(), colors, locations, Shader.TileMode.CLAMP);
        gradientPaint.setShader(backgroundGradient);
        canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);

        // draw the header picture
        if (brandImage != null) {
            // The image covers only a top strip as tall as the quicklink width, and it is cropped
            // to fill that strip.
            imageDestRect.set(0, 0, getWidth(), HeaderLayoutUtil.getQuicklinkWidth(getContext()));
            float imageAspectRatio = (float) brandImage.getWidth() / brandImage.getHeight();
            float screenAspectRatio = (float) imageDestRect.width() / imageDestRect.height();
            // Center-crop: the side that would overflow is trimmed equally from both ends. An
            // image of 1000x500 (ratio 2) drawn into 1080x270 (ratio 4) keeps its full width and
            // only rows 125 to 375.
            if (screenAspectRatio > imageAspectRatio) {
                imageSrcRect.left = 0;
                imageSrcRect.right = brandImage.getWidth();
                int newHeight = (int) (brandImage.getHeight() * (imageAspectRatio / screenAspectRatio));
                int topInset = (brandImage.getHeight() - newHeight) / 2;
                imageSrcRect.top = topInset;
                imageSrcRect.bottom = brandImage.getHeight() - topInset;
            } else {
                int newWidth = (int) (brandImage.getWidth() * (screenAspectRatio / imageAspectRatio));
                int leftInset = (brandImage.getWidth() - newWidth) / 2;
                imageSrcRect.left = leftInset;
                imageSrcRect.right = brandImage.getWidth() - leftInset;
                imageSrcRect.top = 0;
                imageSrcRect.bottom = brandImage.getHeight();
            }

            // Paint alpha also scales drawBitmap, so it is reset to opaque after a previous
            // no-image draw has left it transparent.
            imagePaint.setColor(Color.WHITE);
            canvas.drawBitmap(brandImage, imageSrcRect, imageDestRect, imagePaint);
        } else {
            // The color filter also applies to this solid color and turns it into white at alpha
            // 51. That scales the gradient across the whole clipped area to about a fifth of its
            // strength.
            imagePaint.setColor(Color.TRANSPARENT);
            canvas.drawRect(0, 0, getWidth(), getHeight(), imagePaint);
        }


        // Drawn last but placed underneath, filling the areas the multiply pass faded. Its
        // darkenColor amount moves from 1 at alpha 0 to 0.9 at alpha 1.
        overlayPaint.setColor(ColorUtil.darkenColor(backgroundColor, 1 - (gradientAlpha * 0.1f))); // Background Color
        canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false lets events continue to the view's normal touch handling.
        return false;
    }

    public void setGradientAlpha(float alpha) {
        // For example, 1.4 becomes 1 and -0.2 becomes 0.
        gradientAlpha = Math.max(0, Math.min(1, alpha));
        invalidate();
    }

    public void setGradientLocationCenter(float newGradientLocationCenter) {
        // Takes pixels from the top with no clamping; onDraw divides the value by the current
        // height.
        this.gradientLocationCenter = newGradientLocationCenter;
        invalidate();
    }
}
