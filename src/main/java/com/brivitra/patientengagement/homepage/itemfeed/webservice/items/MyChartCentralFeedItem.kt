/*
 * Holds the header and summary texts of one feed item, which Gson reads from the JSON keys named
 * in each annotation; each field stays null when its key is absent, and the item names the layout
 * the feed inflates for it.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items

import com.brivitra.patientengagement.homepage.R
import com.google.gson.annotations.SerializedName

data class MyChartCentralFeedItem (@SerializedName("HeaderText") val headerText: String? = null,
                                   @SerializedName("SummaryText") val summaryText: String? = null,
                                   @SerializedName("OneLoginHeader") val oneLoginHeader: String? = null,
                                   @SerializedName("AutoUpdateHeader") val autoUpdateHeader: String? = null) :
    FeedItem() {

    /**
     * The feed builds the view holder for this item from the layout id returned here.
     */
    override fun getViewHolderLayoutId(): Int {
        return R.layout.wp_hmp_feed_mychart_central;
    }
}
