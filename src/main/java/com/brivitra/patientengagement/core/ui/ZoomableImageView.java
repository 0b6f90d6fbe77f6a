/*
 * Displays a drawable through an image matrix that the view edits for pinch zoom and one-finger
 * panning. onMeasure calls fitToView, which scales the image to fit the view, centres it and
 * resets the zoom. The ScaleGestureDetector's listener multiplies currentScale and post-scales the
 * matrix about a focus point. onTouchEvent then routes drags into translate, which clamps or
 * centres the translation. The matrix, currentScale and the fitted size in scaledWidth and
 * scaledHeight are shared by all of these, and the matrix is re-applied after every touch event.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**An ImageView that supports pinch-to-zoom and panning.*/
public class ZoomableImageView extends AppCompatImageView
{
    /**
     * currentScale is the zoom relative to the fitted image, so 1 means exactly fitted; onScale
     * refuses steps that reach minScale or maxScale.
     */
    private float minScale = 1f, maxScale = 10f, fitScale = 1f, currentScale = 1f;
    /**
     * scaledWidth and scaledHeight are the drawable's size at the fit scale; maxTranslateX and
     * maxTranslateY are how far zoomed content overflows the view, set in onScale and used by
     * translate as clamp limits.
     */
    private float scaledWidth, scaledHeight, maxTranslateX, maxTranslateY;

    private Matrix matrix = new Matrix();
    /**
     * Reused nine-value buffer that translate fills from the matrix to read its current
     * translation.
     */
    private float[] matrixValues;

    private TouchType touchType = TouchType.NONE;
    private ScaleGestureDetector scaleDetector;
    private PointF lastTouch = new PointF();

    public enum TouchType
    {
        NONE(0), DRAG(1), ZOOM(2);

        private int _value;

        TouchType(int value)
        {
            this._value = value;
        }

        /**
         * Returns the constant whose value matches, or NONE for any other value.
         */
        public static TouchType getEnum(int value)
        {
            for (TouchType t : TouchType.values())
            {
                if (t.getValue() == value)
                    return t;
            }
            return NONE;
        }

        public int getValue()
        {
            return this._value;
        }
    }

    public ZoomableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context)
    {
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrixValues = new float[9];
        // MATRIX scale type makes the view draw through the matrix, which every gesture edits in
        // place.
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            touchType = TouchType.ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            float scaleFactor = detector.getScaleFactor();
            float newScale = currentScale * scaleFactor;
            // Steps that would reach or pass a bound are dropped. At currentScale 9.5 and factor
            // 1.1, 10.45 is at least 10, so nothing changes; at the fitted scale 1 with minScale
            // 1, any pinch-in is refused.
            if(newScale >= maxScale || newScale <= minScale)
            {
                return true;
            }
            currentScale = newScale;

            float viewWidth = getWidth();
            float viewHeight = getHeight();
            maxTranslateX = scaledWidth * currentScale - viewWidth;
            maxTranslateY = scaledHeight * currentScale - viewHeight;

            float desiredWidth = scaledWidth * currentScale;
            float desiredHeight = scaledHeight * currentScale;
            // When the zoomed content still fits on an axis, scaling is about the view centre so
            // it stays centred. For example, 500 × 1.5 = 750 ≤ 800 gives a focus of 400; otherwise
            // the fingers' focus point is used.
            float focusX = desiredWidth <= viewWidth? viewWidth / 2f : detector.getFocusX();
            float focusY = desiredHeight <= viewHeight ? viewHeight / 2f : detector.getFocusY();

            // postScale composes with the existing fit scale and translation, so the on-screen
            // size becomes fit scale times currentScale.
            matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            return true;
        }

    }

    private int getBitmapWidth()
    {
        Drawable drawable = getDrawable();
        if (drawable != null)
        {
            // The intrinsic width can be non-positive for drawables without a size; fitToView
            // skips fitting in that case, as it does when there is no drawable (0).
            return drawable.getIntrinsicWidth();
        }
        return 0;
    }

    private int getBitmapHeight()
    {
        Drawable drawable = getDrawable();
        if (drawable != null)
        {
            return drawable.getIntrinsicHeight();
        }
        return 0;
    }

    /**
     * On measure, size image so that it fits inside the area it's given.
     * @param widthMeasureSpec - Horizontal space requirements as imposed by the parent
     * @param heightMeasureSpec - Vertical space requirements as imposed by the parent
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every measure pass refits the image, which resets any zoom to currentScale 1.
        fitToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The scale detector sees each event first, so onScaleBegin can switch to ZOOM before the
        // switch below reads touchType.
        scaleDetector.onTouchEvent(event);
        PointF currentTouch = new PointF(event.getX(), event.getY());

        switch(event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                touchType = TouchType.DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning only happens in DRAG mode and when zoomed past minScale; the delta since
                // the previous move event is passed, then becomes the new reference point.
                if (touchType == TouchType.DRAG && currentScale > minScale)
                {
                    translate(currentTouch.x - lastTouch.x, currentTouch.y - lastTouch.y);
                    lastTouch.set(currentTouch.x, currentTouch.y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Ending a pinch calls translate with zero movement, which only re-clamps: edges
                // snap back inside the view and content narrower than the view is recentred.
                if (touchType == TouchType.ZOOM)
                {
                    translate(0f, 0f);
                }
                touchType = TouchType.NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastTouch.set(event.getX(), event.getY());
                // A second finger switches to ZOOM, so later ACTION_MOVE events do not pan until
                // all fingers lift.
                touchType = TouchType.ZOOM;
                break;
            default:
                break;
        }

        setImageMatrix(matrix);
        return true;
    }

    /**
     * For an axis wider than the view, the move is clamped so the translation stays between
     * -maxTranslate and 0. With maxTranslateX 400, current -350 and move -100, the sum -450 is
     * past the limit, so the move becomes -50. For an axis that fits, the move is replaced by the
     * offset that centres it: view 800 and content 600 give a target of 100, so the move is 100
     * minus the current translation.
     */
    private void translate(float translateX, float translateY)
    {
        // Sizes are rounded to whole pixels before the comparison with the view size.
        float desiredWidth = Math.round(scaledWidth * currentScale);
        float desiredHeight = Math.round(scaledHeight * currentScale);

        matrix.getValues(matrixValues);
        float currentXTranslation = matrixValues[Matrix.MTRANS_X];
        float currentYTranslation = matrixValues[Matrix.MTRANS_Y];

        float trueXTranslate = translateX;
        float trueYTranslate = translateY;

        if (desiredWidth > this.getWidth())
        {
            trueXTranslate = (currentXTranslation + translateX) > 0 ? -currentXTranslation : ((currentXTranslation + translateX) < -maxTranslateX ? -(maxTranslateX + currentXTranslation) : translateX);
        }
        else
        {
            float redundantSpace = this.getWidth() - desiredWidth;
            trueXTranslate = -(currentXTranslation - (redundantSpace / 2f));
        }

        if (desiredHeight > this.getHeight())
        {
            trueYTranslate = (currentYTranslation + translateY) > 0 ? -currentYTranslation : ((currentYTranslation + translateY) < -maxTranslateY ? -(maxTranslateY + currentYTranslation) : translateY);
        }
        else
        {
            float redundantSpace = this.getHeight() - desiredHeight;
            trueYTranslate = -(currentYTranslation - (redundantSpace / 2f));
        }

        matrix.postTranslate(trueXTranslate, trueYTranslate);
    }

    /**
     * Scales by the smaller of the two view-to-drawable ratios and centres the result. For a
     * 1000×500 drawable in an 800×800 view, the ratios are 0.8 and 1.6, so the scale is 0.8, the
     * fitted size is 800×400 and the translation is (0, 200). Nothing happens without positive
     * drawable dimensions.
     */
    private void fitToView()
    {
        int bitmapWidth = getBitmapWidth();
        int bitmapHeight = getBitmapHeight();

        float scale;
        float scaleX;
        float scaleY;

        if (bitmapWidth > 0 && bitmapHeight > 0)
        {
            int viewWidth = getMeasuredWidth();
            int viewHeight = getMeasuredHeight();
            scaleX = (float) viewWidth / (float) bitmapWidth;
            scaleY = (float) viewHeight / (float) bitmapHeight;

            scale = Math.min(scaleX, scaleY);
            fitScale = scale;
            // The bounds are widened so the absolute fit scale lies within [minScale, maxScale].
            minScale = Math.min(minScale, scale);
            maxScale = Math.max(maxScale, scale);

            matrix.setScale(scale, scale);
            currentScale = 1f;

            scaledWidth = scale * bitmapWidth;
            scaledHeight = scale * bitmapHeight;

            float redundantWidthDistance = viewWidth - scaledWidth;
            float redundantHeightDistance = viewHeight - scaledHeight;

            matrix.postTranslate(redundantWidthDistance / 2f, redundantHeightDistance / 2f);

            setImageMatrix(matrix);
        }
    }
}
