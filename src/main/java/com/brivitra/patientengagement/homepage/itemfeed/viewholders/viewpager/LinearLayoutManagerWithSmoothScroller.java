package com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Allows layout manager to use a custom scroller
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    // Smooth scroller which allows an offset to be applied
    private class OffsetSmoothScroller extends LinearSmoothScroller {
        private int offset = 0;

        private OffsetSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Shifting the view start by the offset makes the scroll stop with the target item
            // that many pixels in from the box start, e.g. an offset of 40 leaves the item 40px
            // from the left edge.
            return super.calculateDtToFit(viewStart - offset, viewEnd, boxStart, boxEnd, snapPreference);
        }

        static void setOffset(OffsetSmoothScroller scroller, int offset) {
            scroller.offset = offset;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return -1;
        }
    }

    private OffsetSmoothScroller smoothScroller;
    private int scrollOffset = 0;

    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Overridden to smooth scroll using the current scroll offset
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made on every call, and only the latest one is kept so later offset
        // changes can reach it.
        smoothScroller = new OffsetSmoothScroller(recyclerView.getContext());
        OffsetSmoothScroller.setOffset(smoothScroller, scrollOffset);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * Sets the offset, in pixels, applied to the target item when smooth scrolling.
     * @param scrollOffset - offset in pixels
     */
    public void setScrollOffset(int scrollOffset) {
            this.scrollOffset = scrollOffset;
        // Only the most recent scroller is updated, and only if one has been started.
        if (smoothScroller != null)
        {
            OffsetSmoothScroller.setOffset(smoothScroller, scrollOffset);
        }
    }

}
