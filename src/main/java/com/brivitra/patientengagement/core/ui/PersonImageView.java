package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEPerson;

/**
 *A View that handles loading and displaying a person's photo
 */

public class PersonImageView extends View {

    private Bitmap photo;
    // the thickness of the border is a specific ratio of the length of the height.
    private static float strokeRatio = 0.07f;
    private Rect srcRect;
    // the bounds of the View
    private RectF bounds;
    // the color that the border will be.
    private int borderColor;

    /**
     * The Paint object for the border
     */
    private Paint borderPaint;

    /**
     * The path that is used to clip the image drawable to a rounded corner shape with the View
     */
    private Path clipPath;

    /**
     * The listener of the most recent photo request
     */
    private IImageLoaderListener photoListener;


    //region Constructors

    /**
     * Creates the ImageView with no layout parameters
     *
     * @param context the context to create the from
     */

    public PersonImageView(Context context) {
        super(context);
        initialize();
    }
    /**
     * Constructor for the ImageView.
     *
     * @param context The context that the ImageView is created in
     * @param attrs   The attributes of the view within the layout
     */
    public PersonImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initialize();
    }


    /**
     * Constructor for the ImageView.
     *
     * @param context  The context that the ImageView is being created in
     * @param attrs    The attributes of the view within the layout
     * @param defStyle The style of the view within the layout
     */
    public PersonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    //endregion


    /**
     * Initializes all member variables of the View
     */
    private void initialize(){
        bounds =new RectF();
        clipPath = new Path();
        srcRect = new Rect();

        borderPaint = new Paint();
        // Transparent until onDraw sets the real border color for a photo.
        borderPaint.setColor(Color.TRANSPARENT);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    //region Public methods

    /**
     * Set the person object for the PersonImageView. Sets the default color for the person image border.
     *
     * @param person The person object that will be used to set the photo. Must implement the IPEPerson
     *               interface.
     * @param size   The height/width of the photo.
     */
    public void setPerson(IPEPerson person, int size){
        setPersonWithColor(person, size, person.getColor(getContext()));
    }

    /**
     * Set the person object for the PersonImageView. Forces a border of a given color.
     *
     * @param person    The person object that will be used to set the photo. Must implement the IPEPerson
     *                  interface.
     * @param size      The height/width of the photo.
     * @param lineColor The color of the Border.
     */
    public void setPersonWithColor(IPEPerson person, int size, int lineColor){
        borderColor = lineColor;

        // The returned bitmap may be null. The listener later swaps in the loaded bitmap and
        // redraws.
        photoListener = new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource imageDataSource) {
                if (photoListener != this) {
                    return;
                }
                photo = bitmapDrawable.getBitmap();
                PersonImageView.this.invalidate();
            }

            @Override
            public void onImageLoadFailed(IImageDataSource imageDataSource) {
                // Do nothing.
            }
        };
        photo = person.getPhoto(getContext(), photoListener);

        // redraw the View.
        invalidate();
    }

    //endregion

    //region Protected Methods

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.left = 0;
        bounds.right = getWidth();
        bounds.top = 0;
        bounds.bottom = getHeight();

        // clip the canvas to a rounded rectangle
        clipPath.reset();
        // The corner radius is half the width, so a square view is clipped to a circle.
        clipPath.addRoundRect(bounds, bounds.width() / 2.0f, bounds.width() / 2.0f, Path.Direction.CW);
        clipPath.close();
        canvas.clipPath(clipPath);

        // With no photo, nothing is drawn inside the clip and no border is drawn.
        if(photo != null) {
            // Crops the photo around its center to the view's aspect ratio, trimming its width, or
            // its height when the view is relatively wider than the photo. For example, a 50x100
            // view with a 200x200 photo gives an imageWidth of 100 and a spare of 50, so the
            // source is x 50 to 150.
            float viewAspectRatio = (float)getWidth() / (float)getHeight();
            int imageWidth = Math.min(photo.getWidth(), (int) (viewAspectRatio * (float)photo.getHeight()));
            int imageHeight = (int) ((float)imageWidth / viewAspectRatio);
            int spareWidth = (photo.getWidth() - imageWidth) / 2;
            int spareHeight = (photo.getHeight() - imageHeight) / 2;

            srcRect.left = spareWidth;
            srcRect.top = spareHeight;
            srcRect.right = photo.getWidth() - spareWidth;
            srcRect.bottom = photo.getHeight() - spareHeight;


            // cut out the center of the drawable to maintain the aspect ratio of the view.
            canvas.drawBitmap(photo, srcRect, bounds, null);
            // Only show the border if the photo exists
            borderPaint.setColor(borderColor);
            // A square view uses the full ratio and other shapes use half. The stroke is centered
            // on the clip path, so only its inner half is visible.
            borderPaint.setStrokeWidth(getWidth() == getHeight() ? getHeight() * strokeRatio : getHeight() * strokeRatio / 2.0f);
            canvas.drawPath(clipPath, borderPaint);
        }
    }

    //endregion
}
