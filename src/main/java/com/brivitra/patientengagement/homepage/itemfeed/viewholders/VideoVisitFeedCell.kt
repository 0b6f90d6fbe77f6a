/*
 * Shows a video visit feed item as its visit type title, a visit details control and an optional
 * watermark. initViews fills the two nullable fields, and bindItem dereferences them with !!, so
 * binding before initViews throws NullPointerException.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedVisitDetailsControl
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.VideoVisitFeedItem

class VideoVisitFeedCell : FeedCell {

    private var visitDetails: FeedVisitDetailsControl? = null
    private var watermark: ImageView? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun bindItem(item: AbstractFeedItem) {
        super.bindItem(item)

        // Other item types get only the base binding and leave the details and watermark as they
        // were.
        if (item !is VideoVisitFeedItem) {
            return
        }

        displayText.setSemiBoldText(item.visitTypeDisplayText)
        visitDetails!!.setVisitDetails(item.visitDetails)

        // Visibility is set both ways, so a reused cell never keeps the previous item's watermark
        // state.
        if (!item.shouldShowWatermark()) {
            watermark!!.visibility = View.GONE
        } else {
            watermark!!.visibility = View.VISIBLE
        }
    }

    override fun initViews() {
        super.initViews()
        visitDetails = findViewById(R.id.wp_hmp_visit_display)
        watermark = findViewById(R.id.wp_watermark)
    }
}
