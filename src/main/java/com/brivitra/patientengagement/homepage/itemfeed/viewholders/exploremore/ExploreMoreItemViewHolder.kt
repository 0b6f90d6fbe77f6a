/*
 * Fills one explore-more page with an icon, a themed title, body text and action buttons, and
 * arranges accessibility so the page reads as one item. The init block finds the four child views
 * when the holder is created. bind is then called with each pager item, which must be an
 * ExploreMoreItem, together with the person and a menu action handler that are passed on to the
 * buttons.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore

import android.view.View
import android.widget.TextView
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.homepage.MenuActionHandler
import com.brivitra.patientengagement.homepage.MenuImageFactory
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.FeedPagerGroupFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreItem

/**
 * The view holder for the explore more group feed item's pager views
 */
class ExploreMoreItemViewHolder(view: View) : FeedPagerGroupFeedCell.PagerViewHolder(view) {

    private val imageView: ImageLoaderImageView
    private val titleText: TextView
    private val bodyText: TextView
    private val actionButtons: FeedActionButtonsControl

    /**
     * Binds the given item to this view holder
     *
     * @param pagerItem   The pager item
     * @param person      The person
     * @param handler     The handler passed on to the action buttons
     */
    fun bind(pagerItem: FeedPagerGroupFeedCell.PagerItem, person: IPEPerson?, handler: MenuActionHandler?) {
        // Any other PagerItem type throws ClassCastException here.
        val item = pagerItem as ExploreMoreItem
        val image: IImageDataSource? = MenuImageFactory.getHealthSummaryImage(itemView.context, item.iconKey)
        // When there is no image for the icon key, the image view is hidden so no empty slot
        // remains.
        if (image != null) {
            imageView.visibility = View.VISIBLE
            imageView.loadImage(image, null, null, null, null)
        } else {
            imageView.visibility = View.GONE
        }
        titleText.text = item.titleDisplayText

        // Throws NullPointerException when no organization context or organization is set.
        val organization = ContextProvider.getInstance().organizationContext!!.organization!!
        titleText.setTextColor(organization.theme.getBrandedColor(titleText.context, IPETheme.BrandedColor.TINT_COLOR))
        bodyText.text = item.bodyDisplayText
        actionButtons.bind(item, null, person, handler, item, true)
        // A title "Labs" with body "View results" gives "Labs.  View results", so the focusable
        // title speaks both.
        titleText.contentDescription = item.titleDisplayText + ".  " + item.bodyDisplayText
        // Only the title and the action buttons are exposed to accessibility. The body and the
        // page view are kept out of focus and out of the tree, so screen readers do not read the
        // body twice.
        titleText.isFocusable = true
        bodyText.isFocusable = false
        itemView.isFocusable = false
        titleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        bodyText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        actionButtons.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        itemView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    init {
        imageView = view.findViewById(R.id.wp_hmp_explore_more_item_image)
        titleText = view.findViewById(R.id.wp_hmp_expre_more_item_title)
        bodyText = view.findViewById(R.id.wp_hmp_explore_more_item_body)
        actionButtons = view.findViewById(R.id.wp_feed_buttons_control)
    }
}
