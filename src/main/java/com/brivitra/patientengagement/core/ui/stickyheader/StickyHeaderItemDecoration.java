package com.brivitra.patientengagement.core.ui.stickyheader;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;

/**
 * A RecyclerView ItemDecoration that displays a sticky header at the top of the RecyclerView.
 */
public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private IStickyHeaderDelegate delegate;

    /**
     * Creates the decoration with the delegate that provides the header views
     */
    StickyHeaderItemDecoration(IStickyHeaderDelegate delegate) {
        this.delegate = delegate;
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (this.delegate == null) {
            return;
        }

        // Find the topmost visible item in the RecyclerView
        View topView = findTopHeaderChild(parent);
        if (topView == null) {
            delegate.clearStickyHeader();
            return;
        }

        // The adapter position can be missing for a child that is being removed or animated, in
        // which case no header is drawn.
        int topItemPosition = parent.getChildAdapterPosition(topView);
        if (topItemPosition == RecyclerView.NO_POSITION) {
            delegate.clearStickyHeader();
            return;
        }

        AccessibilityUtil.isAccessibilityEnabled(parent.getContext());

        // The delegate maps any item to the position of the header that owns it. A position above
        // zero may map to a header that is no longer on screen, which is what makes it sticky.
        int headerPosition = delegate.getHeaderId(topItemPosition);
        if (headerPosition == RecyclerView.NO_POSITION) {
            delegate.clearStickyHeader();
            return;
        }

        if (!delegate.isHeaderPosition(headerPosition)) {
            delegate.clearStickyHeader();
            return;
        }

        View headerView = createHeaderView(headerPosition, parent);
        if (headerView == null) {
            delegate.clearStickyHeader();
            return;
        }

        // The header view is built off screen and never attached, so it has to be measured and
        // laid out here before its bottom or height mean anything.
        measureHeaderView(parent, headerView);

        View nextHeaderChild = findNextHeaderView(parent, headerPosition);

        if (nextHeaderChild == null) {
            // Just draw the regular sticky header since there isn't another header below
            drawStickyHeader(c, headerView, headerPosition);
        } else {
            int nextTop = nextHeaderChild.getTop();
            int headerBottom = headerView.getBottom();

            // The header is laid out at zero, so its bottom is its height. Example: height 60 and
            // next header top 40 means overlap, and the header is drawn pushed up.
            if (headerBottom > nextTop) {
                // The header is being "pushed" up by the next header object
                drawPushedHeader(c, headerView, nextHeaderChild, headerPosition);
            } else {
                // Just draw the regular sticky header since the next header object isn't close enough
                drawStickyHeader(c, headerView, headerPosition);
            }
        }
    }

    /**
     * Finds the topmost child view that is at least partially visible.
     */
    private View findTopHeaderChild(RecyclerView parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Returns the first child in child order that spans the top edge at zero, not one
            // sorted by top.
            if (child.getTop() <= 0 && child.getBottom() > 0) {
                return child;
            }
        }
        return null;
    }

    /**
     * Creates and binds a header view
     */
    private View createHeaderView(int headerPosition, RecyclerView parent) {
        if (this.delegate == null) {
            return null;
        }

        View headerView = this.delegate.getHeaderView(parent.getContext(), headerPosition);
        if (headerView == null) {
            return null;
        }

        this.delegate.bindHeaderView(headerView, headerPosition);
        return headerView;
    }

    /**
     * Measures and layouts the header view to match its content
     */
    private void measureHeaderView(RecyclerView parent, View headerView) {
        // Create measure specs for the header view
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // UNSPECIFIED lets the header pick its own height, so WRAP_CONTENT is measured at its
        // content size.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Create default layout parameters if none exist
        if (headerView.getLayoutParams() == null) {
            headerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Account for RecyclerView's padding and layout parameters in the measurements
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                headerView.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                headerView.getLayoutParams().height);

        // Layout direction comes from a resource flag rather than the parent, because the detached
        // header does not inherit it.
        boolean isRtl = headerView.getContext().getResources().getBoolean(R.bool.wp_is_right_to_left);
        int headerViewLayoutDirection = isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
        headerView.setLayoutDirection(headerViewLayoutDirection);

        headerView.measure(childWidth, childHeight);
        // Laid out at the origin. Where it shows on screen is decided only by the canvas
        // translation when drawing.
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    /**
     * Finds the next header view in the list
     * Inspects all child views of the RecyclerView to determine which is both:
     *   1) The topmost of the matching child views.
     *   2) Assigned to a later header position than the current header.
     */
    private View findNextHeaderView(RecyclerView parent, int headerPosition) {
        if (this.delegate == null) {
            return null;
        }

        View nextHeaderView = null;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);

            if (childPosition != RecyclerView.NO_POSITION) {
                int nextHeaderPosition = this.delegate.getHeaderId(childPosition);

                if (nextHeaderPosition != RecyclerView.NO_POSITION && nextHeaderPosition > headerPosition) {
                    // Child order need not match screen order, so the smallest top among
                    // later-header children is kept.
                    if (nextHeaderView == null || child.getTop() < nextHeaderView.getTop()) {
                        nextHeaderView = child;
                    }
                }
            }
        }
        return nextHeaderView;
    }

    /**
     * Draws a regular sticky header at the top
     */
    private void drawStickyHeader(Canvas canvas, View headerView, int headerPosition) {
        canvas.save();
        canvas.translate(0, 0);
        headerView.draw(canvas);
        canvas.restore();

        if (this.delegate != null) {
            this.delegate.showStickyHeader(headerPosition, headerView.getHeight(), headerView);
        }
    }

    /**
     * Draws a header that's being pushed up by the next header
     */
    private void drawPushedHeader(Canvas canvas, View headerView, View nextHeaderView, int headerPosition) {
        // A negative offset that lines the header's bottom up with the next header's top. Example:
        // next top 40 and height 60 gives -20.
        int translation = nextHeaderView.getTop() - headerView.getHeight();
        canvas.save();
        canvas.translate(0, translation);
        headerView.draw(canvas);
        canvas.restore();

        if (this.delegate != null) {
            // With a negative translation this is the part that stays on screen. Example:
            // 60 + (-20) = 40.
            int visibleHeight = headerView.getHeight() + translation;
            this.delegate.showStickyHeader(headerPosition, visibleHeight, headerView);
        }
    }
}
