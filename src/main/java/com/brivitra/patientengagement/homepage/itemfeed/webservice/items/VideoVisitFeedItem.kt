/*
 * Holds the visit details and visit type text of a video visit feed item; Gson fills both from
 * JSON, and the private setters stop other code from changing them.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items

import com.brivitra.patientengagement.homepage.R
import com.google.gson.annotations.SerializedName

class VideoVisitFeedItem : FeedItem() {

    @SerializedName("VisitDetails")
    var visitDetails: VisitDisplayDetails? = null
        private set

    @SerializedName("VisitTypeDisplayText")
    var visitTypeDisplayText: String? = null
        private set


    override fun getViewHolderLayoutId() : Int {
        return R.layout.wp_hmp_feed_video_visit
    }
}
