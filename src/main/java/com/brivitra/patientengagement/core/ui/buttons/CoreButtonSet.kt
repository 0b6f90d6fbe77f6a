/*
 * Lays out at most two CoreButton children either side by side or stacked, and picks the
 * orientation while drawing. onViewAdded keeps the first two CoreButtons and removes any other
 * child. onMeasure calls updateChildLayoutParams to set widths, weights, heights and a spacing gap
 * for the current orientation. dispatchDraw then checks the measured result, and when the buttons
 * need stacking, a return to horizontal, or equal widths, it changes the state and requests
 * another layout instead of drawing. The flags stackedByWidth, recentlyRestored and widthsChanged
 * carry state between passes, so one horizontal retry is tried before the layout settles.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.brivitra.patientengagement.core.R
import kotlin.math.abs

/**
 * A LinearLayout that will dynamically switch between
 * HORIZONTAL and VERTICAL orientations as needed for up to two CoreButtons. Use
 * [forceVerticalOrientation] to always show the buttons in a vertical orientation.
 */
class CoreButtonSet : LinearLayout {
    /**
     * Filled in the order children are added by onViewAdded and never cleared in this class.
     */
    private var firstButton: CoreButton? = null
    private var secondButton: CoreButton? = null
    /**
     * The setter reapplies child params, and the next dispatchDraw turns a true value into a
     * VERTICAL orientation.
     */
    var forceVerticalOrientation: Boolean = false
        set(value) {
            field = value
            updateChildLayoutParams()
        }
    var equalWidth: Boolean = false
        set(value) {
            field = value
            updateChildLayoutParams()
        }
    /**
     * Set when dispatchDraw stacks the buttons, and by onLayout on an unchanged pass, so that
     * dispatchDraw may later try HORIZONTAL again.
     */
    private var stackedByWidth = false
    /**
     * Blocks an immediate second horizontal retry, and is cleared only after dispatchDraw
     * completes a full draw.
     */
    private var recentlyRestored = false
    /**
     * Set when the narrower button was given the wider one's width, so dispatchDraw knows to run
     * one more layout check.
     */
    private var widthsChanged = false

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * With null attrs both flags stay false; the setters called here find no buttons yet, so their
     * null-safe calls change nothing.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.CoreButtonSet).run {
                forceVerticalOrientation = getBoolean(R.styleable.CoreButtonSet_forceVerticalOrientation, false)
                equalWidth = getBoolean(R.styleable.CoreButtonSet_equalWidth, false)
                recycle()
            }
        }
    }

    /**
     * @return True if the views should be stacked vertically, either because the
     * text is too long or the height isn't the same
     */
    private fun shouldStackVertically() : Boolean {
        firstButton?.run {
            secondButton?.run {
                // Any wrapped or ellipsized label on either button is enough to require stacking.
                val textTooLong = firstButton!!.getTextIsMultiline() || firstButton!!.getTextIsEllipsized() ||
                        secondButton!!.getTextIsMultiline() || secondButton!!.getTextIsEllipsized()
                // A height difference only counts when both buttons or neither have an icon; with
                // exactly one icon listOfNotNull has size 1 and the heights are ignored.
                val iconsHeightDifferent = listOfNotNull(firstButton!!.icon, secondButton!!.icon).size != 1 &&
                        firstButton!!.measuredHeight != secondButton!!.measuredHeight
                return textTooLong || iconsHeightDifferent
            }
        }
        // Fewer than two buttons never triggers stacking.
        return false
    }

    /**
     * Sets both buttons' params for the current orientation and equalWidth, but only while both
     * exist and are visible; otherwise both get match_parent width and wrap_content height.
     */
    private fun updateChildLayoutParams() {
        firstButton?.let {
            secondButton?.let {
                if (secondButton!!.visibility == View.VISIBLE && firstButton!!.visibility == View.VISIBLE) {
                    val useHorizontalLayout = orientation == HORIZONTAL
                    val useStyling = useHorizontalLayout && equalWidth
                    var firstWeight = 0f
                    var widthOne: Int
                    var widthTwo: Int
                    when {
                        // For a match_parent parent, weight 1 with width 0 lets LinearLayout split
                        // the row evenly.
                        useStyling && layoutParams != null  && layoutParams.width == LayoutParams.MATCH_PARENT ->
                        {
                            // If the layout is match_parent, then set each child view
                            // to have the same equal weight for the different widths.
                            firstWeight = 1f
                            widthOne = 0
                            widthTwo = 0
                        }
                        useStyling ->                     {
                            // The narrower button takes the width of the wider one
                            if (abs(firstButton!!.width - secondButton!!.width) > 1 && firstButton!!.width > 0 && secondButton!!.width > 0) {
                                widthsChanged = true
                                if (firstButton!!.width > secondButton!!.width) {
                                    widthOne = LayoutParams.WRAP_CONTENT
                                    widthTwo = firstButton!!.width
                                } else {
                                    widthOne = secondButton!!.width
                                    widthTwo = LayoutParams.WRAP_CONTENT
                                }
                            }
                            else {
                                widthOne = LayoutParams.WRAP_CONTENT
                                widthTwo = LayoutParams.WRAP_CONTENT
                            }
                        }
                        else -> {
                            // Do the default code for other situations
                            widthOne = if (orientation == VERTICAL) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT
                            widthTwo = widthOne
                        }
                    }
                    (firstButton!!.layoutParams as LayoutParams).apply {
                        weight = firstWeight
                        width = widthOne
                        // MATCH_PARENT height in a row makes both buttons share the row's height.
                        height = if (orientation == HORIZONTAL) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT
                    }
                    (secondButton!!.layoutParams as LayoutParams).apply {
                        weight = firstWeight
                        width = widthTwo
                        height = if (orientation == HORIZONTAL) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT
                    }
                    // The gap comes only from the first button's padding: bottom when stacked,
                    // left when wp_is_right_to_left is true, otherwise right.
                    val generalMargin = resources.getDimension(R.dimen.wp_general_padding).toInt()
                    if (orientation == VERTICAL) {
                        firstButton!!.setPadding(0, 0, 0, generalMargin)
                    } else if (context.resources.getBoolean(R.bool.wp_is_right_to_left)) {
                        firstButton!!.setPadding(generalMargin, 0, 0, 0)
                    } else {
                        firstButton!!.setPadding(0, 0, generalMargin, 0)
                    }
                    // Returning here skips the fallback below, which would override the params
                    // just set.
                    return
                }
            }
        }
        // Reached when either button is missing or not visible.
        firstButton?.layoutParams?.width = LayoutParams.MATCH_PARENT
        firstButton?.layoutParams?.height = LayoutParams.WRAP_CONTENT
        secondButton?.layoutParams?.width = LayoutParams.MATCH_PARENT
        secondButton?.layoutParams?.height = LayoutParams.WRAP_CONTENT
    }

    /**
     * Works as a check after layout: when it changes orientation or asks for a new layout it
     * returns without drawing children and relies on requestLayout for the next pass.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (firstButton == null || secondButton == null || secondButton!!.visibility != View.VISIBLE || firstButton!!.visibility != View.VISIBLE) {
            super.dispatchDraw(canvas)
            return
        }

        if(forceVerticalOrientation) {
            if(orientation != VERTICAL){
                orientation = VERTICAL
                invalidate()
                requestLayout()
            }
            else {
                super.dispatchDraw(canvas)
            }
            return
        }

        // A horizontal row whose labels wrap or whose heights differ is switched to VERTICAL and
        // marked as stacked.
        if(orientation == HORIZONTAL && shouldStackVertically()){
            stackedByWidth = true
            orientation = VERTICAL
            invalidate()
            requestLayout()
            return
        }
        else if(orientation == VERTICAL && !forceVerticalOrientation && stackedByWidth && !this.recentlyRestored){
            stackedByWidth = false
            recentlyRestored = true
            orientation = HORIZONTAL
            invalidate()
            requestLayout()
            return
        }

        // While the widths differ by more than 1px, another layout lets updateChildLayoutParams
        // copy the wider width; widthsChanged allows one further pass after that adjustment.
        if (this.equalWidth) {
            if (this.widthsChanged) {
                // The widths were adjusted; lay out again if the buttons still differ.
                if (firstButton!!.width != secondButton!!.width) {
                    widthsChanged = false
                    invalidate()
                    requestLayout()
                    return
                }
            } else if (firstButton!!.width > 0 && secondButton!!.width > 0 && abs(firstButton!!.width - secondButton!!.width) > 1) {
                // Lay out again while the button widths differ
                invalidate()
                requestLayout()
                return
            }
        }

        super.dispatchDraw(canvas)
        // Cleared only after a real draw, so a horizontal retry becomes possible again.
        recentlyRestored = false
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // A layout pass without changes marks the buttons as stacked.
        if(!changed && !stackedByWidth){
            stackedByWidth = true
        }
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * Child params are refreshed before measuring, so an orientation changed in dispatchDraw takes
     * effect in this pass.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        updateChildLayoutParams()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The second CoreButton triggers the first param update, because updateChildLayoutParams needs
     * both buttons.
     */
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (child is CoreButton) {
            if (firstButton == null) {
                firstButton = child
            } else if (secondButton == null) {
                secondButton = child
                updateChildLayoutParams()
            } else {
                // We should only have two children!
                removeView(child)
            }
        } else {
            // Only CoreButton's should be added into this.
            removeView(child)
        }
    }
}
