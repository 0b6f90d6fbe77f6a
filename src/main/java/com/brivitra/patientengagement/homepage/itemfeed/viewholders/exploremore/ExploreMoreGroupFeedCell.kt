package com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.homepage.MenuActionHandler
import com.brivitra.patientengagement.homepage.MenuImageFactory
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.FeedPagerGroupFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem
import com.brivitra.patientengagement.homepage.menu.MenuItem2

/**
 * Paged group cell for an ExploreMoreGroupItem; menu actions and link selections go to the
 * container's homepage helper.
 */
class ExploreMoreGroupFeedCell : FeedPagerGroupFeedCell, MenuActionHandler {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Forwards the given menu action to the container's handler
     *
     * @param menuAction The selected menu action
     */
    override fun handleMenuAction(context: Context?, person: IPEPerson?, menuAction: MenuItem2?) {
        // Throws if this cell is not attached to a container view holder.
        containerViewHolder!!.homepageHelper.handleMenuAction(context,person,menuAction)
    }

    /**
     * Gets the Item layout id being inflated by this binder
     *
     * @return A resource id representing the item layout
     */
    override fun getItemLayoutId(): Int {
        return R.layout.wp_hmp_explore_more_item
    }

    /**
     * Binds the given view holder to the given item
     *
     * @param viewHolder  An instance of PagerViewHolder created by this class
     * @param item        The pager item data for this holder
     */
    override fun bindPageItem(viewHolder: FeedPagerGroupFeedCell.PagerViewHolder, item: FeedPagerGroupFeedCell.PagerItem) {
        // Only holders made by createViewHolder reach here, so the cast holds.
        val holder = viewHolder as ExploreMoreItemViewHolder
        // The person may be null when there is no container, and this cell is passed as the action
        // handler for the buttons.
        holder.bind(item, containerViewHolder?.person, this)
    }

    /**
     * Creates a view holder using the given view.
     *
     * @param view The view to use to create the view holder
     *
     * @return An instance of a PagerViewHolder.
     */
    override fun createViewHolder(view: View): FeedPagerGroupFeedCell.PagerViewHolder {
        return ExploreMoreItemViewHolder(view)
    }

    /**
     * Gets the item count from the given item
     *
     * @param item the full item
     *
     * @return A integer representing the number of pager items
     */
    override fun getPageCount(item: AbstractFeedItem): Int {
        // Every item-taking override casts to ExploreMoreGroupItem and throws for a null or
        // different item; the count must agree with getPagerItems.
        return (item as ExploreMoreGroupItem).exploreMoreItems.size
    }

    /**
     * Gets the list of explore more items for this group
     *
     * @param item The feed item
     *
     * @return A list of explore more items
     */
    override fun getPageItems(item: AbstractFeedItem): List<FeedPagerGroupFeedCell.PagerItem> {
        // Returns the item's own list, not a copy.
        return (item as ExploreMoreGroupItem).exploreMoreItems
    }

    /**
     * Gets the image data source to display with this feed item.
     *
     * @param item The feed item
     *
     * @return An image data source.
     */
    override fun getImageSource(item: AbstractFeedItem): IImageDataSource? {
        val feedItem = item as ExploreMoreGroupItem
        // Uses the group header's icon key, not the icon keys of the individual pager items.
        return MenuImageFactory.getHealthSummaryImage(context, feedItem.headerIconKey)
    }

    /**
     * Gets the header text for this feed item.
     *
     * @param item The feed item
     *
     * @return The header text
     */
    override fun getTitle(item: AbstractFeedItem?): String? {
        val feedItem = item as ExploreMoreGroupItem
        return feedItem.headerDisplayText
    }

    /**
     * Forwards a selected link to the container's handler
     *
     * @param context The context in which the link was selected
     * @param person The person the feed item belongs to
     * @param linkUrl The url related to the link selected
     * @param titleDisplayText The text that displayed in the link button
     */
    override fun onLinkSelected(
        context: Context?,
        person: IPEPerson?,
        linkUrl: String?,
        titleDisplayText: String?
    ) {
        // Throws if this cell is not attached to a container view holder.
        containerViewHolder!!.homepageHelper.onLinkSelected(context,person,linkUrl,titleDisplayText)
    }

}
