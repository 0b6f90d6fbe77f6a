/*
 * Draws a themed button by painting its own shape: a rounded base rectangle, then a filled or
 * outlined rounded rectangle in the style's color, then the TextView's text on top. setStyle
 * records the style, drops any background drawable and picks border and text colors from the
 * theme. onDraw reads that state on every frame. Both constructors build the paints and read the
 * theme from ContextProvider before the view is used.
 */
package com.brivitra.patientengagement.core.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

@SuppressLint("AppCompatCustomView")
public class ActionButton extends TextView {

    private IPETheme theme;
    private ButtonStyle buttonStyle;

    /**
     * Corner radius and stroke width in pixels, converted from 4dp and 2dp and truncated to int.
     */
    private int cornerRadius;
    private int strokeWidth;
    private Paint backgroundPaint;
    private Paint clearPaint;
    private Paint borderPaint;

    public enum ButtonStyle {
        PRIMARY,
        SECONDARY,
        TERTIARY,
        NEUTRAL_PRIMARY,
        NEUTRAL_TERTIARY,
        NEGATIVE_SECONDARY,
        DISABLED
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);

        strokeWidth = (int) UiUtil.dpToPx(getContext(), 2f);
        cornerRadius = (int) UiUtil.dpToPx(getContext(), 4f);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.wp_White));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        clearPaint = new Paint();
        clearPaint.setColor(getResources().getColor(R.color.wp_Clear));
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL);

        theme = ContextProvider.getCurrentTheme();

        // Applies PRIMARY so a new button already has colors; this has to come after the theme is
        // read, because setStyle skips all color setup while the theme is null.
        setStyle(ButtonStyle.PRIMARY);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // NEUTRAL_TERTIARY gets the clear base, and every other style sits on the white one.
        if (buttonStyle == ButtonStyle.NEUTRAL_TERTIARY) {
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, clearPaint);
        }
        else {
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, backgroundPaint);
        }

        // The paint style is set on every draw because one borderPaint serves all styles. PRIMARY,
        // NEUTRAL_PRIMARY, NEUTRAL_TERTIARY and DISABLED fill the whole base with the style color,
        // while SECONDARY, TERTIARY and NEGATIVE_SECONDARY draw only a 2dp outline over white.
        switch(buttonStyle) {
            case PRIMARY:
            case NEUTRAL_PRIMARY:
            case NEUTRAL_TERTIARY:
            case DISABLED:
                borderPaint.setStyle(Paint.Style.FILL);
                break;
            default:
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(strokeWidth);
        }
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, borderPaint);

        // Text is drawn last so it lands on top of the painted shapes.
        super.onDraw(canvas);
    }

    @SuppressLint("ResourceType")
    public void setStyle(ButtonStyle buttonStyle) {

        this.buttonStyle = buttonStyle;
        // Removes any background drawable, so only the shapes painted in onDraw show.
        setBackground(null);

        // Without a theme the style is still recorded, but border and text colors keep whatever
        // they held before.
        if (theme == null) {
            return;
        }

        switch (buttonStyle) {

            case PRIMARY:
                borderPaint.setColor(theme.getBrandedColor(
                        getContext(),
                        IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));

                setTextColor(theme.getBrandedColor(
                        getContext(),
                        IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR));
                break;

            case SECONDARY:
                borderPaint.setColor(theme.getBrandedColor(
                        getContext(),
                        IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));

                setTextColor(theme.getBrandedColor(
                        getContext(),
                        IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                break;

            case TERTIARY:
                borderPaint.setColor(theme.getBrandedColor(
                        getContext(),
                        IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));

                setTextColor(theme.getBrandedColor(
                        getContext(),
                        IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
                break;

            case NEUTRAL_PRIMARY:
                borderPaint.setColor(theme.getBrandedColor(
                        getContext(),
                        IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));

                setTextColor(theme.getBrandedColor(
                        getContext(),
                        IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR));
                break;

            // Uses the same clear color as the base, so the filled shape adds no second color and
            // the text carries the neutral button color.
            case NEUTRAL_TERTIARY:
                borderPaint.setColor(getResources().getColor(R.color.wp_Clear));

                setTextColor(theme.getBrandedColor(
                        getContext(),
                        IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
                break;

            case NEGATIVE_SECONDARY:
                borderPaint.setColor(theme.getBrandedColor(
                        getContext(),
                        IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));

                setTextColor(theme.getBrandedColor(
                        getContext(),
                        IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                break;

            // DISABLED ignores the branded colors and uses fixed resource colors, but it is still
            // reached only when a theme is set.
            case DISABLED:
                borderPaint.setColor(getResources().getColor(R.color.wp_DisabledButtonColor));

                setTextColor(getResources().getColor(R.color.wp_DisabledButtonTextColor));
                break;
        }
    }

    /**
     * Stores the theme only; call setStyle afterward to apply its colors.
     */
    public void setTheme(IPETheme theme) {
        this.theme = theme;
    }

}
