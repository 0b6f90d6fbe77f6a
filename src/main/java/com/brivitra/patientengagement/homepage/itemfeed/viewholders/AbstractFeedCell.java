package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;

import java.lang.ref.WeakReference;

/**
 * Cell used in the feed, which represents a single feed item. This is responsible for rendering
 * view elements within the feed item.
 */
public abstract class AbstractFeedCell extends FrameLayout {

    /**
     * AbstractFeedCell: the containing holder is held weakly. getContainerViewHolder fails with a
     * null pointer if called before setContainerViewHolder, and returns null once the holder has
     * been collected.
     */
    private WeakReference<FeedItemViewHolder> containerViewHolderRef;
    private boolean bound = false;

    public AbstractFeedCell(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractFeedCell(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds this cell to a given feed item
     * @param item the feed item to bind to
     */
    public void bindItem(AbstractFeedItem item) {
        //bindItem is called everytime the cell is displayed to the user:
        // here we want to initViews (the cell's first setup) once and only once to reduce work
        if (!bound) {
            bound = true;
            initViews();
        }
    }

    /**
     * Initializes the views associated with the AbstractFeedCell, called once on bind
     */
    public abstract void initViews();

    /**
     * Get the viewholder that contains the cell
     * @return the FeedItemViewHolder that contains this cell
     */
    public FeedItemViewHolder getContainerViewHolder() {
        return containerViewHolderRef.get();
    }

    /**
     * Set the viewholder that contains the cell
     * @param containerViewHolder the FeedItemViewHolder that contains this cell
     */
    public void setContainerViewHolder(FeedItemViewHolder containerViewHolder) {
        this.containerViewHolderRef = new WeakReference<>(containerViewHolder);
    }
}
