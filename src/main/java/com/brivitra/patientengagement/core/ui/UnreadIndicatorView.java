/*
 * Draws a filled dot in the centre of the view when the item is unread, and nothing otherwise. The
 * style picks a branded color, which onDraw asks of the current theme on every draw. When there is
 * no theme, a fixed default color is used.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * Marks an item that hasn't been read yet with a dot in the theme's unread color. The style names
 * the kind of item and picks which of the theme's unread colors the dot takes.
 */
public class UnreadIndicatorView extends View {

    /**
     * Lab, imaging, procedure and other results share the dot color; only BILLING_STATEMENT takes
     * the other unread color.
     */
    public enum UnreadIndicatorStyle {
        LAB_RESULT(IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR),
        IMAGING_RESULT(IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR),
        PROCEDURE_RESULT(IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR),
        OTHER_RESULT(IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR),
        BILLING_STATEMENT(IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR);

        private final IPETheme.BrandedColor color;

        UnreadIndicatorStyle(IPETheme.BrandedColor color) {
            this.color = color;
        }
    }

    /**
     * Used only when no current theme is available.
     */
    private static final int DEFAULT_COLOR = Color.rgb(0x41, 0xa0, 0xff);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * OTHER_RESULT applies until setStyle is called.
     */
    private UnreadIndicatorStyle style = UnreadIndicatorStyle.OTHER_RESULT;
    private boolean unread;

    public UnreadIndicatorView(Context context) {
        this(context, null);
    }

    public UnreadIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Sets the kind of item marked, and shows the indicator.
     */
    public void setStyle(UnreadIndicatorStyle style) {
        this.style = style;
        // setStyle always makes the view visible, but whether a dot shows still depends on
        // setUnread.
        setVisibility(VISIBLE);
        invalidate();
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!unread) {
            return;
        }
        IPETheme theme = ContextProvider.getCurrentTheme();
        // The theme is read at each draw rather than once, so a theme change shows at the next
        // redraw.
        paint.setColor(theme != null ? theme.getBrandedColor(getContext(), style.color) : DEFAULT_COLOR);
        // The radius is a quarter of the shorter side, so the dot spans half of it: a 40 by 24
        // view gets a 6 px radius, a dot 12 px wide.
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
