/*
 * Shows a header, a summary and two point lines from a MyChartCentralFeedItem. initViews looks up
 * the four text views once, and bindItem copies the item's strings into them. So initViews must
 * run before bindItem, or the lateinit fields throw.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MyChartCentralFeedItem

class MyChartCentralFeedCell : FeedCell {
    private lateinit var _headerText : TextView
    private lateinit var _summaryText : TextView
    private lateinit var _pointOneText : TextView
    private lateinit var _pointTwoText : TextView

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initViews() {
        super.initViews()
        _headerText = findViewById(R.id.wp_feed_mychart_central_header_text)
        _summaryText = findViewById(R.id.wp_feed_mychart_central_summary_text)
        _pointOneText = findViewById(R.id.wp_feed_mychart_central_point_one_text)
        _pointTwoText = findViewById(R.id.wp_feed_mychart_central_point_two_text)
    }

    override fun bindItem(item: AbstractFeedItem) {
        super.bindItem(item)
        // Any other item type gets only the base binding, and the four text views keep what they
        // showed before.
        if (item is MyChartCentralFeedItem) {
            _headerText.text = item.headerText
            _summaryText.text = item.summaryText
            // The two point lines show the item's oneLoginHeader and autoUpdateHeader values.
            _pointOneText.text = item.oneLoginHeader
            _pointTwoText.text = item.autoUpdateHeader
        } else {
            return
        }
    }
}
