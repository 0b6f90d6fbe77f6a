/*
 * A feed cell that shows a title, a title image tinted with the person colour, and a horizontal
 * row of equal-sized pages with one indicator dot per page; subclasses supply the pages, their
 * layout and their binding through the abstract methods. bindItem sets the title, the colours and
 * the dots, and registers a layout-change listener. Whenever the cell's width differs from
 * lastWidth, layoutPages measures every page at the page width, installs a new PageAdapter with
 * that size and, for more than one page, a snapping scroll listener. That listener reports the
 * visible page to setPageIndicatorColor, which tracks it in selectedPage.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.color.ColorUtil
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.AbstractFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem

import kotlin.math.max

abstract class FeedPagerGroupFeedCell : AbstractFeedCell {

	private lateinit var title: TextView
	private lateinit var recyclerView: RecyclerView
	private lateinit var pageIndicator: LinearLayout
	private lateinit var titleImage: ImageLoaderImageView
	private lateinit var containerLayout: LinearLayout
	/**
	 * Width the pages were last laid out for; onLayoutChanged compares against it so a layout pass
	 * with an unchanged width does not rebuild the pager.
	 */
	private var lastWidth: Int = 0
	/**
	 * Index of the highlighted dot, or -1 for none; setPageIndicatorColor does nothing when asked
	 * for this same page.
	 */
	private var selectedPage: Int = -1
	/**
	 * Kept so a rebind can remove the previous listener, whose lambda captures the previously
	 * bound item.
	 */
	private var layoutChangeListener: OnLayoutChangeListener? = null

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

	override fun initViews() {
		title = findViewById(R.id.wp_pager_title)
		recyclerView = findViewById(R.id.wp_pager_recyclerview)
		pageIndicator = findViewById(R.id.wp_pager_page_indicator)
		titleImage = findViewById(R.id.wp_pager_image)
		containerLayout = findViewById(R.id.wp_container_layout)
	}

	override fun bindItem(item: AbstractFeedItem) {
		super.bindItem(item)
		title.text = getTitle(item)
		containerViewHolder?.also {
			it.person?.also {
				title.setTextColor(it.getTextColor(context))
			}
		}
		title.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
		titleImage.loadImage(getImageSource(item), null, null, null) {
			tintWithPersonColor(it)
		}
		// Forces the next layout callback to rebuild the pages unless layoutPages below runs first
		// and records the current width.
		lastWidth = 0
		val oldListener = layoutChangeListener
		if (oldListener != null) {
			removeOnLayoutChangeListener(oldListener)
			layoutChangeListener = null
		}
		layoutChangeListener = OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
			onLayoutChanged(item, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
		}
		addOnLayoutChangeListener(layoutChangeListener)
		// A recycled cell already has a width and is laid out at once; a new cell with width 0
		// waits for the layout listener.
		if (width > 0) {
			layoutPages(item, width)
		}
		pageIndicator.removeAllViews()
		if (getPageCount(item) <= 1) {
			pageIndicator.visibility = View.GONE
			selectedPage = -1
		} else {
			// Reset to -1 so the setPageIndicatorColor(0) call below is not skipped when
			// selectedPage was already 0.
			selectedPage = -1
			pageIndicator.visibility = View.VISIBLE
			val dotSize = resources.getDimensionPixelOffset(R.dimen.wp_explore_more_page_indicator_size)
			val dotMargin = resources.getDimensionPixelSize(R.dimen.wp_general_margin_half)
			val params = LinearLayout.LayoutParams(dotSize, dotSize).apply {
				marginStart = dotMargin
				marginEnd = dotMargin
			}
			for (page in 0 until getPageCount(item)) {
				val indicatorView = ImageView(context)
				pageIndicator.addView(indicatorView, params)
			}
			setPageIndicatorColor(0)
		}
		containerViewHolder?.also {
			it.person?.also {
				val color = it.getColor(context)
				// Background fill blends the person colour with white using the ratio 0.1f, with a
				// 2 px stroke in the unblended colour.
				val backgroundColor = ColorUtil.blendColors(color, Color.WHITE, 0.1f)
				val backgroundDrawable = GradientDrawable().apply {
					setColor(backgroundColor)
					setStroke(2, color)
					shape = GradientDrawable.RECTANGLE
				}
				containerLayout.background = backgroundDrawable
			}
		}
	}

	/**
	 * Returns the same drawable, colour-filtered only when the container holder has a person.
	 */
	private fun tintWithPersonColor(drawable: BitmapDrawable): Drawable {
		containerViewHolder?.also {
			it.person?.also {
				UiUtil.applyColorFilter(drawable, it.getColor(context))
			}
		}
		return drawable
	}

	private fun onLayoutChanged(
		item: AbstractFeedItem,
		view: View,
		left: Int,
		top: Int,
		right: Int,
		bottom: Int,
		oldLeft: Int,
		oldTop: Int,
		oldRight: Int,
		oldBottom: Int
	) {
		val newWidth = view.width
		if (newWidth != lastWidth) {
			lastWidth = newWidth
			// Defers the rebuild 10 ms so layoutPages, which changes the adapter and layout
			// params, runs outside this layout callback.
			postDelayed({ relayoutPages(item, newWidth) }, 10)
		}
	}

	private fun relayoutPages(item: AbstractFeedItem, newWidth: Int) {
		layoutPages(item, newWidth)
	}

	private fun layoutPages(item: AbstractFeedItem, newWidth: Int) {
		this.lastWidth = newWidth
		// With several pages each takes 87.5% of the width, so part of the next page stays
		// visible: a width of 400 gives 350 px pages.
		val pageWidth = if (getPageCount(item) > 1) {
			(newWidth * 0.875f).toInt()
		} else {
			newWidth
		}
		val layoutInflater = LayoutInflater.from(context)
		val layoutID = getItemLayoutId()
		// Inflated without a parent only to measure pages; this holder is never attached or shown.
		val inflatedView = layoutInflater.inflate(layoutID, null, false)
		val sampleHolder = createViewHolder(inflatedView)
		// Measure every page with a sample holder so all pages share the tallest height
		var maxPageHeight = 0
		for (pagerItem in getPageItems(item)) {
			bindPageItem(sampleHolder, pagerItem)
			// A height spec of 0 is UNSPECIFIED, so each page reports its natural height at the
			// exact page width.
			sampleHolder.itemView.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY), 0)
			maxPageHeight = max(sampleHolder.itemView.measuredHeight, maxPageHeight)
		}
		val linearLayoutManager = LinearLayoutManagerWithSmoothScroller(context, LinearLayoutManager.HORIZONTAL, false).also {
			it.recycleChildrenOnDetach = true
		}
		recyclerView.layoutManager = linearLayoutManager
		// A new adapter on every layout, so every page is created at the latest page size.
		val adapter = PageAdapter(getPageItems(item), pageWidth, maxPageHeight, this)
		recyclerView.adapter = adapter
		val params = recyclerView.layoutParams as LinearLayout.LayoutParams
		// Tallest page plus a half margin above and below, for example 300 + 2 × 8 = 316.
		params.height = maxPageHeight + 2 * resources.getDimensionPixelSize(R.dimen.wp_general_margin_half)
		recyclerView.layoutParams = params
		// A single page gets no snapping listener and its dot row stays hidden.
		if (getPageCount(item) > 1) {
			setScroll(pageWidth)
		}
	}

	private fun setScroll(pageWidth: Int) {
		val pageSelectedListener = PageChangeListener { page -> selectIndicator(page) }
		val scrollListener = SnapPageScrollListener(recyclerView, pageSelectedListener, pageWidth)
		// Clears earlier listeners so repeated relayouts do not stack snapping listeners.
		recyclerView.clearOnScrollListeners()
		recyclerView.addOnScrollListener(scrollListener)
	}

	private fun selectIndicator(page: Int) {
		setPageIndicatorColor(page)
	}

	private fun setPageIndicatorColor(page: Int) {
		if (page != selectedPage) {
			selectedPage = page
			for (i in 0 until pageIndicator.childCount) {
				// Each dot gets its own drawable, mutated so that setting its colour does not
				// change the shared resource state.
				val drawableResource = recyclerView.resources
					.getDrawable(R.drawable.wp_tutorial_page_indicator_selected, null)
				drawableResource.mutate()
				containerViewHolder?.person?.also { (drawableResource as GradientDrawable).setColor(it.getColor(context)) }
				pageIndicator.getChildAt(i).background = drawableResource
				// The current page's dot is fully opaque and the others are at half alpha.
				val alpha = if (page == i) 1f else .5f
				pageIndicator.getChildAt(i).alpha = alpha
			}
		}
	}

	/**
	 * getPageCount sets the page width and the number of dots, while the adapter's item count
	 * comes from getPageItems.
	 */
	abstract fun getImageSource(item: AbstractFeedItem): IImageDataSource?
	abstract fun getTitle(item: AbstractFeedItem?): String?
	abstract fun getItemLayoutId(): Int
	abstract fun createViewHolder(view: View): PagerViewHolder
	abstract fun bindPageItem(sampleHolder: PagerViewHolder, pagerItem: PagerItem)
	abstract fun getPageItems(item: AbstractFeedItem): List<PagerItem>
	abstract fun getPageCount(item: AbstractFeedItem): Int

	interface PagerItem
	abstract class PagerViewHolder(view: View) : RecyclerView.ViewHolder(view)

	/**
	 * Creates every page at the fixed width and height computed in layoutPages and delegates
	 * binding back to the cell.
	 */
	class PageAdapter(
		private val items: List<PagerItem>,
		private val itemWidth: Int,
		private val itemHeight: Int,
		private val feedCell: FeedPagerGroupFeedCell
	) : RecyclerView.Adapter<PagerViewHolder>() {

		override fun getItemCount(): Int {
			return items.size
		}

		override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
			bindPage(holder, position)
		}

		private fun bindPage(holder: PagerViewHolder, position: Int) {
			feedCell.bindPageItem(holder, items[position])
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
			val layoutInflater = LayoutInflater.from(parent.context)
			val pageView = layoutInflater.inflate(feedCell.getItemLayoutId(), parent, false)
			// Overrides the inflated size so every page matches the measured maximum height and
			// the shared page width.
			pageView.layoutParams.also {
				it.width = itemWidth
				it.height = itemHeight
				pageView.layoutParams = it
			}
			return feedCell.createViewHolder(pageView)
		}
	}
}
