package epic.mychart.android.library.customadapters.StickyHeaderSectionAdapter;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;

/**
 * This class is responsible for drawing header sections in recycler view and maintaining sticky header state during scroll
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * If this is null, drawing returns without doing anything.
     */
    private StickyHeaderDecorator adapter;

    StickyHeaderDecoration(StickyHeaderDecorator adapter) {
        this.adapter = adapter;
    }

    /*
        Draws the header of the top visible item's section at the top of the list,
        pushed up when the next section's item reaches it
     */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDrawOver(canvas, recyclerView, state);

        if (adapter == null) {
            return;
        }

        // Every early return calls clearHeader, so the decorator's header state matches what is
        // drawn.
        View topChild = findTopChild(recyclerView);
        if (topChild == null) {
            adapter.clearHeader();
            return;
        }

        int topItemPosition = recyclerView.getChildAdapterPosition(topChild);
        if (topItemPosition == -1) {
            adapter.clearHeader();
            return;
        }

        AccessibilityUtil.isScreenReaderActive(recyclerView.getContext());

        int headerPosition = adapter.getHeaderPositionForItem(topItemPosition);
        if (headerPosition == -1) {
            adapter.clearHeader();
            return;
        }

        if (!adapter.isHeaderPosition(headerPosition)) {
            adapter.clearHeader();
            return;
        }

        // The header is created and bound again on every draw pass. It must be measured and laid
        // out before drawing, or it would draw at zero size.
        View currentHeader = createHeader(headerPosition, recyclerView);
        if (currentHeader == null) {
            adapter.clearHeader();
            return;
        }
        measureAndLayoutHeader(recyclerView, currentHeader);

        View nextHeader = findNextHeader(recyclerView, headerPosition);
        if (nextHeader == null) {
            drawStickyHeader(canvas, currentHeader, headerPosition);
        } else if (currentHeader.getBottom() > nextHeader.getTop()) {
            drawPushedHeader(canvas, currentHeader, nextHeader, headerPosition);
        } else {
            drawStickyHeader(canvas, currentHeader, headerPosition);
        }
    }

    private void drawStickyHeader(Canvas canvas, View currentHeader, int headerPosition) {
        canvas.save();
        canvas.translate(0, 0);
        currentHeader.draw(canvas);
        canvas.restore();

        if (adapter != null) {
            // When pinned, the offset reported is the header's full height.
            adapter.onHeaderDrawn(headerPosition, currentHeader.getHeight(), currentHeader);
        }
    }

    private View createHeader(int position, RecyclerView parent) {
        if (adapter == null) {
            return null;
        }

        View headerView = adapter.createHeaderView(parent.getContext(), position);
        if (headerView == null) {
            return null;
        }

        adapter.bindHeaderView(headerView, position);
        return headerView;
    }

    /**
     * Finds the next header that comes after the specified position
     * Does this by considering all visible children and
     * checking their positions.
     *
     * @param recyclerView The recycler view to check
     * @param headerPosition  The header position that is being measured
     *
     * @return The next header relative to the specified position
     */
    private View findNextHeader(RecyclerView recyclerView, int headerPosition) {
        if (adapter == null) {
            return null;
        }

        View closestHeader = null;
        int childCount = recyclerView.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            int childPosition = recyclerView.getChildAdapterPosition(child);

            if (childPosition == -1) {
                continue;
            }

            int childHeaderPosition = adapter.getHeaderPositionForItem(childPosition);
            // Only children in a later section count. Of these, the one with the smallest top is
            // the one that pushes.
            if (childHeaderPosition != -1 && childHeaderPosition > headerPosition) {
                if (closestHeader == null || child.getTop() < closestHeader.getTop()) {
                    closestHeader = child;
                }
            }
        }
        return closestHeader;
    }

    /**
     * Finds the child that spans the top edge of the specified recycler view
     *
     * @param recyclerView The recycler view to check
     * @return The top child, or null if none is found
     */
    private View findTopChild(RecyclerView recyclerView) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // A child straddling y=0 qualifies, including one starting exactly at 0. If no child
            // covers the top edge, this returns null.
            if (child.getTop() <= 0 && child.getBottom() > 0) {
                return child;
            }
        }
        return null;
    }

    /**
     * Measures and lays out a header and sizes it according to the specified recycler view
     *
     * @param recyclerView The recycler view
     * @param header       The header to measure and layout
     */
    private void measureAndLayoutHeader(RecyclerView recyclerView, View header) {
        // Width is forced to the list's width. Height is unconstrained, so the header takes its
        // natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Default params are set because the width and height are read below.
        if(header.getLayoutParams() == null) {
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
            recyclerView.getPaddingLeft() + recyclerView.getPaddingRight(), header.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
            recyclerView.getPaddingTop() + recyclerView.getPaddingBottom(), header.getLayoutParams().height);

        header.measure(childWidthSpec, childHeightSpec);
        // The header is laid out at the origin; the canvas translation positions it when drawn.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    /**
     * Draws a header that is being pushed up by the next header
     *
     * @param canvas The canvas to draw on
     * @param currentHeader The current header view to draw
     * @param nextHeader    The next header view which is pushing up
     * @param headerPosition  The position of the current header
     */
    private void drawPushedHeader(Canvas canvas, View currentHeader, View nextHeader, int headerPosition) {
        // With the next top at 30 and a header height of 50, translateY = -20. The header's bottom
        // then meets the next one's top.
        int translateY = nextHeader.getTop() - currentHeader.getHeight();
        canvas.save();
        canvas.translate(0, translateY);
        currentHeader.draw(canvas);
        canvas.restore();

        if (adapter != null) {
            // In that example, the reported offset is 50 + (-20) = 30.
            adapter.onHeaderDrawn(headerPosition, currentHeader.getHeight() + translateY, currentHeader);
        }
    }
}
