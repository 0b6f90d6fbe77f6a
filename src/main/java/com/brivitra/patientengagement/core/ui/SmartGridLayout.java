/*
 * Arranges children in a grid whose column count is the content width divided by the preferred
 * item width. onMeasure and onLayout work out the columns the same way and walk the children in
 * the same order, skipping GONE ones, so the rows measured are the rows laid out. setItemWidth
 * stores the width and asks for a new layout pass.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * Lays its children out in rows, as many to a row as fit at the preferred item width; the width
 * left over is shared out so that each row fills the layout. Each row is as tall as its tallest
 * child.
 */
public class SmartGridLayout extends ViewGroup {
    /**
     * Zero or less means no preferred width, which gives a single column.
     */
    private int itemWidth;

    public SmartGridLayout(Context context) {
        this(context, null);
    }

    public SmartGridLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param itemWidth The preferred width of an item, in pixels.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        requestLayout();
    }

    private int getColumnCount(int contentWidth) {
        if (itemWidth <= 0 || contentWidth <= 0) {
            return 1;
        }
        // Integer division rounds down: 1000 px of content and a 300 px item give 3 columns. At
        // least one column is kept when the item is wider than the content.
        return Math.max(1, contentWidth / itemWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec's size is used whatever its mode; a size of 0 leaves no content width and so a
        // single column.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int columns = getColumnCount(contentWidth);
        // Every column gets the same whole-pixel width, so 1000 px over 3 columns gives 333 px
        // each, and the last pixel on the right stays empty.
        int columnWidth = contentWidth / columns;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);

        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams params = child.getLayoutParams();
            // Widths are forced to the column width. Heights follow the child's own layout height
            // against this layout's height spec, with no padding taken off.
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, params.height));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (++column == columns) {
                height += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
        // Adds the last row when it isn't full.
        height += rowHeight;
        // resolveSize lets an EXACTLY height spec replace the summed row heights, and an AT_MOST
        // spec cap them.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentWidth = r - l - getPaddingLeft() - getPaddingRight();
        int columns = getColumnCount(contentWidth);
        int columnWidth = contentWidth / columns;
        int top = getPaddingTop();
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + column * columnWidth;
            // Each child's measured width equals the column width from onMeasure, since it was
            // measured EXACTLY.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (++column == columns) {
                top += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Only the height of these params matters, as widths are always the column width.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
