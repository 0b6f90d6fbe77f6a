/*
 * Shows a result group feed item as a semibold title, an optional details line, an optional
 * new-comment chip and an optional watermark. initViews finds the child views and must run before
 * bindItem. On each call, bindItem sets the visibility of every optional view, so a reused cell
 * does not keep state from a previous item. The chip's fill comes from the current theme at bind
 * time.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ResultGroupFeedItem

/**
 * A feed item view used to display the components of a ResultGroupFeedItem
 */
class ResultGroupFeedCell : FeedCell {

    private lateinit var _resultGroupText : TextView

    private lateinit var _waterMark : ImageView

    private lateinit var _chipHolder : FrameLayout

    private lateinit var _chipText : TextView

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun updateChipColor() {
        // Leaves the chip color unchanged when there is no current theme or when the chip
        // background is not a GradientDrawable.
        val theme : IPETheme = ContextProvider.getCurrentTheme() ?: return
        val drawable : GradientDrawable = _chipHolder.background as? GradientDrawable ?: return
        val color = theme.getBrandedColor(context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR)
        drawable.setColor(color)
    }

    /**
     * Binds the result and comment count
     * @param item The feed item that populates this feed cell
     */
    override fun bindItem(item : AbstractFeedItem) {
        super.bindItem(item)
        // Other item types get only the base binding, and the child views keep their previous
        // state.
        if (item !is ResultGroupFeedItem) {
            return
        }

        displayText.setSemiBoldText(item.titleDisplayText)

        if (!StringUtils.isBlank(item.resultGroupDetailsText)) {
            _resultGroupText.text = item.resultGroupDetailsText
            _resultGroupText.visibility = View.VISIBLE
        } else {
            // Clearing the text as well as hiding the view drops any details left over from an
            // earlier item.
            _resultGroupText.text = null
            _resultGroupText.visibility = View.GONE
        }

        if (item.shouldShowNewCommentText()) {
            _chipHolder.visibility = View.VISIBLE
            _chipText.text = item.newCommentText
            // The color is set each time the chip is shown, so it follows the theme that is
            // current at bind time.
            updateChipColor()
        } else {
            _chipHolder.visibility = View.GONE
        }

        if (item.shouldShowWatermark()) {
            _waterMark.visibility = View.VISIBLE
        } else {
            _waterMark.visibility = View.GONE
        }
    }

    override fun initViews() {
        super.initViews()
        _resultGroupText = findViewById(R.id.wp_hmp_feed_result_group_text)
        _waterMark = findViewById(R.id.wp_watermark)
        _chipHolder = findViewById(R.id.wp_hmp_feed_result_group_chip)
        _chipText = findViewById(R.id.wp_hmp_feed_result_group_chip_text)
    }

}
