/*
 * Paints a white rounded rectangle that fills the view's bounds, then outlines the same rectangle
 * with a grey dashed stroke. The paints and corner radius are built lazily on the first draw, not
 * in a constructor, so all four constructors only forward to View.
 */
package com.brivitra.patientengagement.authentication.login.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Defines the dashed card.
 */
public class DashedCardView extends View {

    /**
     * Corner radius in pixels, converted from 16 dp; the fill and the outline both use it so their
     * corners match.
     */
    private float _radius;
    private Paint _backgroundPaint;
    private Paint _dashedPaint;

    public DashedCardView(Context context) {
        super(context);
    }

    public DashedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DashedCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init() {
        _radius = UiUtil.dpToPx(getContext(), 16);

        _backgroundPaint = new Paint();
        _backgroundPaint.setColor(getResources().getColor(R.color.wp_White));
        _backgroundPaint.setAntiAlias(true);
        _backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        _dashedPaint = new Paint();
        _dashedPaint.setStyle(Paint.Style.STROKE);
        // Dash length and gap come from dimension resources and form one on/off pair for
        // DashPathEffect; phase 0 starts the pattern with a dash.
        float lengthOfDash = getResources().getDimensionPixelSize(R.dimen.wp_dashed_length);
        float spaceBetweenDash = getResources().getDimensionPixelSize(R.dimen.wp_dashed_space_length);
        float dashStrokeWidth = getResources().getDimensionPixelSize(R.dimen.wp_dashed_width);
        _dashedPaint.setPathEffect(new DashPathEffect(new float[] { lengthOfDash, spaceBetweenDash }, 0));
        _dashedPaint.setColor(getResources().getColor(R.color.wp_Grey69));
        _dashedPaint.setAntiAlias(true);
        _dashedPaint.setStrokeWidth(dashStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background paint acts as the init flag: init assigns it, so later draws reuse the
        // same paints and radius.
        if (_backgroundPaint == null) {
            init();
        }
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), _radius, _radius, _backgroundPaint);
        // Drawn after the fill so the dashed outline sits on top of the white background.
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), _radius, _radius, _dashedPaint);
    }
}
