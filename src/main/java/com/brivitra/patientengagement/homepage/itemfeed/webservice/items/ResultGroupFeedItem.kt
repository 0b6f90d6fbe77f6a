/*
 * Carries the title, details and new comment texts of a result group feed item read from JSON, and
 * decides whether the new comment line is shown.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items

import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import com.google.gson.annotations.SerializedName

data class ResultGroupFeedItem(@SerializedName("TitleDisplayText") val titleDisplayText : String? = null,
                               @SerializedName("ResultGroupDetailsText") val resultGroupDetailsText : String? = null,
                               @SerializedName("NewCommentText") val newCommentText : String? = null) : FeedItem() {

    override fun getViewHolderLayoutId() : Int {
        return R.layout.wp_hmp_feed_result_group
    }

    /**
     * This inverts StringUtils.isBlank, so the comment line appears only when that check finds
     * text to display.
     */
    fun shouldShowNewCommentText() : Boolean {
        return !StringUtils.isBlank(newCommentText)
    }
}
