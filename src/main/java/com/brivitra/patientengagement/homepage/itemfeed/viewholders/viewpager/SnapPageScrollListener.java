package com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.homepage.R;

/**
 * Snaps pages to a recyclerview that contains items of a specified width.
 *
 * Once scrolling settles, the layout manager is given an offset so the snapped
 * page is centered in the recyclerview.
 */
public class SnapPageScrollListener extends RecyclerView.OnScrollListener {

    // Notified when the current page changes
    private PageChangeListener pageListener;

    // Recyclerview the layout manager was passed into
    private RecyclerView recyclerView;

    // Cached width of the recyclerview viewport
    private int viewportWidth = -1;

    // Width of each item in the view pager
    private int pageWidth;

    // Width of page spacing between items
    private int pageMargin;

    /**
     * Constructor
     *
     * @param recyclerView Recyclerview to attach to
     * @param pageListener Listener notified of page changes
     * @param itemWidth    Width of each item in the view pager
     */
    public SnapPageScrollListener(RecyclerView recyclerView, PageChangeListener pageListener, int itemWidth) {
        this.recyclerView = recyclerView;
        this.pageListener = pageListener;
        this.pageWidth = itemWidth;
        pageMargin = recyclerView.getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The cast assumes the recycler view has a LinearLayoutManager or a subclass of it.
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (llm == null) {
            return;
        }

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // The viewport width is read once and cached, so a later resize of the recycler view
            // is not picked up.
            if(viewportWidth<0) {
                viewportWidth = this.recyclerView.getWidth();
            }
            int scrollOffset = this.recyclerView.computeHorizontalScrollOffset();
            // This is the pixel position of the viewport centre within the content.
            int initialCalculation = (viewportWidth/2) + scrollOffset;
            int widthWithMargin = pageWidth + pageMargin;
            // Adding half a margin rounds toward the page under the centre, e.g. viewport 1000,
            // offset 1700, page 800, margin 20: (500+1700+10)/820 = 2.
            int pageIndex = (initialCalculation + (pageMargin/2))/widthWithMargin;
            boolean isRightToLeft = recyclerView.getContext().getResources().getBoolean(R.bool.wp_is_right_to_left);
            if (isRightToLeft && recyclerView.getAdapter() != null)
            {
                // In right-to-left layouts the index is mirrored, e.g. with 5 items index 1
                // becomes 3.
                pageIndex = recyclerView.getAdapter().getItemCount() - 1 - pageIndex;
            }

            if (llm instanceof LinearLayoutManagerWithSmoothScroller) {
                ((LinearLayoutManagerWithSmoothScroller) llm).setScrollOffset((this.viewportWidth - pageWidth - pageMargin) / 2);
            }
            // The offset has to be set before the smooth scroll starts, because the scroller reads
            // it when it is created.
            recyclerView.smoothScrollToPosition(pageIndex);
            pageListener.onPageSelected(pageIndex);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (llm == null) {
            return;
        }

        if(viewportWidth<0) {
            viewportWidth = this.recyclerView.getWidth();
        }

        int scrollOffset = this.recyclerView.computeHorizontalScrollOffset();
        // This uses the same centre-based index as the idle handler, so the listener sees the page
        // change while the drag is still in progress.
        int initialCalculation = (viewportWidth/2) + scrollOffset;
        int widthWithMargin = pageWidth + pageMargin;
        int pageIndex = (initialCalculation + (pageMargin/2))/widthWithMargin;
        boolean isRightToLeft = recyclerView.getContext().getResources().getBoolean(R.bool.wp_is_right_to_left);
        if (isRightToLeft && recyclerView.getAdapter() != null)
        {
            pageIndex = recyclerView.getAdapter().getItemCount() - 1 - pageIndex;
        }
        // Notify the listener of the new page index
        pageListener.onPageSelected(pageIndex);
    }
}
