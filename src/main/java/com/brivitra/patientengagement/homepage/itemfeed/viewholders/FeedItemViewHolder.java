package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.MenuActionHandler;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.views.SideBarLineView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;

import java.lang.ref.WeakReference;

/**
 * A FeedItemViewHolder represents one item in the RecyclerView.
 */
public class FeedItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * The cell does all the binding; the holder only forwards items to it and keeps per-row state.
     */
    private AbstractFeedCell cell;
    private MenuActionHandler homepageHelper;
    private FastPassFeedItem.IFeedCellPostResponseListener responseListener;
    private IPEPerson person;
    private SideBarLineView sideBarLine;
    /**
     * The FeedView is held weakly, so getFeedView() can return null once the view has been
     * collected.
     */
    private WeakReference<FeedView> feedViewReference;

    /**
     * @param cell An instance of AbstractFeedCell or one of its sub-classes. This is the holder
     *             for the card that shows feed item data.
     * @param homepageHelper An instance of the MenuActionHandler class.
     * @param responseListener An IFeedCellPostResponseListener for this feed cell.
     * @param feedViewReference A Weak Reference to the FeedView.
     */
    public FeedItemViewHolder(View itemView,
                       AbstractFeedCell cell,
                       MenuActionHandler homepageHelper,
                       FastPassFeedItem.IFeedCellPostResponseListener responseListener,
                       WeakReference<FeedView> feedViewReference) {
        super(itemView);

        this.cell = cell;
        this.homepageHelper = homepageHelper;
        this.responseListener = responseListener;
        this.sideBarLine = (SideBarLineView) itemView.findViewById(R.id.wp_feed_item_side_bar);
        this.feedViewReference = feedViewReference;
    }

    /**
     * Binds data from an AbstractFeedItem to a feed card.
     * @param feedItem A FeedItem representing the data that is bound to the visual representation
     *                 of this holder (i.e. an "AbstractFeedCell").
     */
    public void bindItem(AbstractFeedItem feedItem) {
        cell.bindItem(feedItem);
    }

    public MenuActionHandler getHomepageHelper() {
        return homepageHelper;
    }
    public FastPassFeedItem.IFeedCellPostResponseListener getResponseListener() {
        return responseListener;
    }
    public AbstractFeedCell getCell() {
        return cell;
    }
    /**
     * Returns null if the referenced FeedView is no longer reachable.
     */
    public FeedView getFeedView() { return feedViewReference.get(); }
    public IPEPerson getPerson() {
        return person;
    }
    /**
     * The person is plain mutable state. Cells read it through getContainerViewHolder(), so it
     * should be set before bindItem for the person to take effect.
     */
    public void setPerson(IPEPerson person) {
        this.person = person;
    }
    /**
     * Sets visibility, color and corner rounding together. Top with bottom gives Both, only one of
     * them gives Top or Bottom, and neither gives None. For example, a single-item group passes
     * true, true and gets Both.
     */
    public void updateSideBar(boolean isVisible, boolean isAtTop, boolean isAtBottom, int lineColor) {
        sideBarLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        sideBarLine.setLineColor(lineColor);
        if (isAtTop) {
            if (isAtBottom) {
                sideBarLine.setRoundedCornerPosition(SideBarLineView.RoundedCornerPosition.Both);
            } else {
                sideBarLine.setRoundedCornerPosition(SideBarLineView.RoundedCornerPosition.Top);
            }
        } else {
            if (isAtBottom) {
                sideBarLine.setRoundedCornerPosition(SideBarLineView.RoundedCornerPosition.Bottom);
            } else {
                sideBarLine.setRoundedCornerPosition(SideBarLineView.RoundedCornerPosition.None);
            }
        }
    }
}
