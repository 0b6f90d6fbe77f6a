/*
 * Draws a themed button as a LinearLayout that can shrink sideways into a circle around its icon
 * while a list or scroll view scrolls. Tone and priority setters feed applyTone, which resolves
 * colors from the theme or hard-coded fallbacks and hands them to applyColors; press feedback,
 * disabled and loading states then overwrite parts of those colors until they are reset. One Rect,
 * bounds, is recomputed from animationProgress by updateBounds on each measure and animation step.
 * The outline clip, onDraw and the touch listener all share it, so only the visible part draws and
 * takes taps. Scroll callbacks call expand or collapse, which animate animationProgress between 1
 * and 0 through an ObjectAnimator.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * A reworked button class that incorporates functionality to work with Patient Engagement themes
 */
class StandardButton :
    LinearLayout,
    IButton {

    /**
     * Pixels added to translationY while an expanded primary button is pressed and removed on
     * release, giving a slight downward shift.
     */
    private val pressOffset = 2f
    /**
     * Stroke width for secondary and tertiary outlines at rest; the touch listener swaps it for
     * pressedStrokeWidth on press and back on release.
     */
    private val strokeWidth = UiUtil.dpToPx(context, 2f)
    private val pressedStrokeWidth = UiUtil.dpToPx(context, 3f)
    private val animationDuration = 300L
    private val animationStartDelay = 50L
    /**
     * Read from a resource in init; when true the bounds stay anchored at the left edge while
     * collapsing, otherwise at the right edge.
     */
    private var rightToLeft: Boolean = false
    /**
     * Visible area of the button in view coordinates, shared by the outline, onDraw and the touch
     * listener; stays empty until the first measure, since measured sizes are zero during init.
     */
    private val bounds = Rect()
    /**
     * 1 means fully expanded (bounds span the measured width); 0 means collapsed to a square of
     * the measured height.
     */
    private var animationProgress = 0f
    /**
     * Kept so a new expand or collapse can cancel one that is still running.
     */
    private var animator: ObjectAnimator? = null

    override var logStatementLock = false

    // Corner radius currently used for the outline and the stroke
    private var currentCornerRadius = 0f

    /**
     * Target state of the scroll-driven animation; it flips when an animation starts, before
     * animationProgress reaches its end value.
     */
    private var expanded = true

    /**
     * Added as an extra child in init and only shown while isLoading is true.
     */
    private val loadingIndicator = ProgressBar(context)

    /**
     * Pushes the current toneColor, textColor and iconColor into the views and paints for the
     * current priority. Primary uses the tone as background and a 20% black blend of it for the
     * bottom strip drawn in onDraw. Secondary sits on white with a tone-colored stroke. Tertiary
     * has no background or stroke at rest. Every color setter calls it, so it runs several times
     * in one applyTone pass.
     */
    private fun applyColors() {
        when(buttonPriority) {
            ButtonPriority.PRIMARY -> {
                backgroundColor = toneColor
                fillPaint.color = ColorUtils.blendARGB(toneColor, Color.BLACK, 0.2f)
            }
            ButtonPriority.SECONDARY -> {
                backgroundColor = Color.WHITE
                strokePaint.color = toneColor
            }
            ButtonPriority.TERTIARY -> {
                backgroundColor = Color.TRANSPARENT
                strokePaint.color = Color.TRANSPARENT
            }
        }
        buttonTextView.setTextColor(textColor)
        // The icon is tinted only when iconColor is set; with the CUSTOM tone it is null and the
        // drawable keeps its own colors.
        if(iconView.drawable != null && iconColor != null) {
            DrawableCompat.setTint(iconView.drawable, iconColor!!)
        }
        // The spinner falls back to textColor when there is no icon color.
        loadingIndicator.indeterminateDrawable.setTint(iconColor ?: textColor)
        invalidate()
    }

    /**
     * Applies [toneColor] to a text view and icon view using current [theme]
     */
    private fun applyTone() {
        // While disabled, tone changes are ignored. Setting disabled back to false recomputes
        // the tone for the current priority.
        if(isDisabled) return // avoid overwriting disabled state
        // Each non-custom tone takes its colors from the theme, or from hard-coded fallbacks when
        // the theme is null or yields no color. Text takes the theme's text color only for
        // PRIMARY; other priorities reuse the tone color, because their text sits on white or
        // transparent.
        when (buttonTone) {
            ButtonTone.POSITIVE -> {
                toneColor =
                    theme?.getBrandedColor(context, POSITIVE_BUTTON_COLOR) ?: Color.parseColor("#09aa71")
                textColor =
                    if (buttonPriority == ButtonPriority.PRIMARY) theme?.getBrandedColor(context, POSITIVE_BUTTON_TEXT_COLOR) ?: Color.parseColor("#ffffff")
                    else toneColor
                // The icon follows the text color; assigning textColor and then iconColor re-runs
                // applyColors each time.
                iconColor = textColor
            }
            ButtonTone.NEGATIVE -> {
                toneColor =
                    theme?.getBrandedColor(context, NEGATIVE_BUTTON_COLOR) ?: Color.parseColor("#d75e56")
                textColor =
                    if (buttonPriority == ButtonPriority.PRIMARY) theme?.getBrandedColor(context, NEGATIVE_BUTTON_TEXT_COLOR) ?: Color.parseColor("#ffffff")
                    else toneColor
                iconColor = textColor
            }
            ButtonTone.NEUTRAL -> {
                toneColor =
                    theme?.getBrandedColor(context, NEUTRAL_BUTTON_COLOR) ?: Color.parseColor("#0091ea")
                textColor =
                    if (buttonPriority == ButtonPriority.PRIMARY) theme?.getBrandedColor(context, NEUTRAL_BUTTON_TEXT_COLOR) ?: Color.parseColor("#ffffff")
                    else toneColor
                iconColor = textColor
            }
            // CUSTOM leaves toneColor and textColor as the caller set them and only drops the icon
            // tint, so callers must set those properties themselves.
            ButtonTone.CUSTOM -> {
                iconColor = null
                iconView.drawable?.setTintList(null)
            }
        }
        applyColors()

    }

    /**
     * Both directions are in pixels: TextView.textSize returns px and the setter uses
     * COMPLEX_UNIT_PX, so reading a size and writing it back keeps it unchanged.
     */
    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(value) {
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }

    /**
     * Re-applies colors and isEnabled on every assignment, even when the value does not change.
     */
    override var isDisabled: Boolean = false
        set(value) {
            field = value
            applyDisabledState()
        }

    /**
     * Keeps the icon square, and the getter reports only the width. It edits the existing
     * layoutParams, which the inflated layout provides.
     */
    override var iconSize: Int
        get() = iconView.layoutParams.width
        set(value) {
            iconView.layoutParams.width = value
            iconView.layoutParams.height = value
        }

    /**
     * Tone and priority both re-run applyTone, because the text color depends on the pair;
     * changing only the priority moves a POSITIVE label from the theme text color to the tone
     * color.
     */
    override var buttonTone: ButtonTone = ButtonTone.POSITIVE // default to positive button
        set(value) {
            field = value
            applyTone()
        }

    override var buttonPriority: ButtonPriority = ButtonPriority.PRIMARY
        set(value) {
            field = value
            applyTone()
        }

    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(value) {
            buttonTextView.text = value
        }

    /**
     * Setting this directly overrides the text-matching icon color until the next applyTone.
     */
    override var iconColor: Int? = null // enables a separate color for the icon than text
        set(value) {
            field = value
            applyColors()
        }

    /**
     * Hides the label row and shows the spinner; the view is not enabled while loading.
     */
    override var isLoading: Boolean = false
        set(value) {
            field = value
            applyLoadingState()
        }

    /**
     * False until the TextView has a layout, i.e. before its first layout pass.
     */
    override val textIsMultiline: Boolean
        get() = buttonTextView.layout?.lineCount?.let { it > 1 } ?: false

    /**
     * Used as the outline and stroke radius only once animationProgress reaches 0.95; updateBounds
     * copies it into currentCornerRadius.
     */
    override var cornerRadius = resources.getDimension(R.dimen.wp_general_button_corner_radius)
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Checks only the last line's ellipsis count; false while there is no layout.
     */
    override val textIsEllipsized: Boolean
        get() = buttonTextView.layout?.let {
            it.getEllipsisCount(buttonTextView.lineCount - 1) > 0
        } ?: false

    /**
     * Re-binds the order of icon and label through CoreButtonUtils, using the current orientation
     * and icon padding.
     */
    override var putIconAfterText = false
        set(value) {
            field = value
            CoreButtonUtils.bindIconAndText(
                iconView = iconView,
                containingLinearLayout = containingLayout,
                buttonOrientation = buttonOrientation,
                buttonTextView = buttonTextView,
                putIconAfterText = putIconAfterText,
                textPadding = iconPadding
            )
        }

    /**
     * CoreButtonUtils re-arranges the label row; the text layout is only adjusted when an icon
     * drawable is present.
     */
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL
        set(value) {
            field = value
            CoreButtonUtils.configureOrientation(
                containingLinearLayout = containingLayout,
                buttonOrientation = buttonOrientation,
                buttonTextView = buttonTextView,
                updateTextLayout = iconView.drawable != null,
                putIconAfterText = putIconAfterText,
                textPadding = iconPadding
            )
        }

    /**
     * Call after changing the icon drawable. Without a drawable the icon view is hidden so it
     * takes no space; otherwise it is shown, optionally recolored, and the label padding next to
     * it is re-applied.
     */
    override fun updateIconLayout(updateColors: Boolean) {
        if (iconView.drawable == null) {
            iconView.visibility = View.GONE
        } else {
            iconView.visibility = View.VISIBLE
            if (updateColors) {
                applyColors()
            }
            CoreButtonUtils.applyTextPadding(
                buttonOrientation = buttonOrientation,
                buttonTextView = buttonTextView,
                putIconAfterText = putIconAfterText,
                textPadding = iconPadding
            )
        }

    }

    /**
     * Base color of the tone; press feedback and the primary bottom strip are blends of it.
     */
    override var toneColor = Color.WHITE
        set(value) {
            field = value
            applyColors()
        }
    override var textColor = Color.WHITE
        set(value) {
            field = value
            applyColors()
        }
    /**
     * Starts from the session's current theme; init falls back to the application component's
     * theme when this is null. Setting it recomputes the tone.
     */
    override var theme: IPETheme? = ContextProvider.getCurrentTheme()
        set(value) {
            field = value
            applyTone()
        }

    /**
     * Gap between icon and label, passed to CoreButtonUtils.
     */
    private val iconPadding = resources.getDimensionPixelSize(R.dimen.wp_general_padding_half)
    /**
     * Applied in full to the horizontal sides when expanded; halved on all sides when collapsed,
     * and halved vertically in both states.
     */
    private val padding = resources.getDimensionPixelSize(R.dimen.wp_general_padding_double)

    /**
     * Paints the darker strip along the bottom edge of an expanded primary button.
     */
    private val fillPaint = Paint()
    private val strokePaint = Paint()
    /**
     * Painted over the whole canvas first in onDraw; applyColors, press feedback and the disabled
     * state change it.
     */
    private var backgroundColor = Color.WHITE

    private val containingLayout: LinearLayout
    override val buttonTextView: TextView
    override val iconView: ImageLoaderImageView

    constructor(context: Context) : super(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Last listener added by setScrollView, kept so that a repeated call can remove it.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null


    /**
     * Runs after all the field initializers above and depends on them: the setters it triggers
     * (theme, iconSize, buttonTextSize) and applyTone read the paints, padding and views. The
     * views must be looked up before applyTone, because applyColors writes to buttonTextView and
     * iconView.
     */
    init {
        View.inflate(context, R.layout.wp_core_standard_button, this)
        containingLayout = findViewById(R.id.containing_linear_layout)
        buttonTextView = findViewById(R.id.button_text_view)
        iconView = findViewById(R.id.icon_view)
        setPadding(padding, padding / 2, padding, padding / 2)
        // Assigning through the setter also runs applyTone here; the later explicit applyTone
        // covers the case where no theme is found.
        if (theme == null) {
            ComponentAPIProvider.getInstance().getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.let {
                theme = it.theme
            }
        }
        // The spinner is hidden before it is added as the last child, so it stays out of sight
        // until isLoading is set.
        CoreButtonUtils.hideLoadingIndicator(loadingIndicator)
        addView(loadingIndicator)
        iconView.visibility = View.GONE
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_standard_button_image_size)
        buttonTextSize = resources.getDimension(R.dimen.wp_standard_button_text_size)
        applyTone()
        setupTouchListener()
        background = GradientDrawable()

        rightToLeft = context.resources.getBoolean(R.bool.wp_is_right_to_left)
        strokePaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = this@StandardButton.strokeWidth
        }


        // The outline follows the animated bounds and radius. With clipToOutline set, children and
        // drawing outside it are clipped, so the shrinking area cuts off the label.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(
                    bounds.left,
                    bounds.top,
                    bounds.right,
                    bounds.bottom,
                    currentCornerRadius
                )
            }
        }

        clipToOutline= true

        expanded = true
        // Starts fully expanded. The view is not measured yet, so bounds stay empty until
        // onMeasure calls updateBounds, and nothing needs invalidating here.
        setProgress(1f, invalidateView = false)
    }

    /**
     * Collapses or expands the button as the given [RecyclerView] scrolls
     */
    fun setRecyclerView(recyclerView: RecyclerView?) {
        // With a screen reader active no listener is attached, so the button stays expanded. Each
        // call adds a new scroll listener to the list.
        if (!AccessibilityUtil.isScreenReaderActive(context) && recyclerView != null) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // dy is the delta of this scroll step, and the offset is the list's total
                    // vertical scroll distance.
                    handleScrollPosition(dy, recyclerView.computeVerticalScrollOffset())
                }
            })
        }
    }

    /**
     * Collapses or expands the button as the given scroll view scrolls
     */
    fun setScrollView(scrollView: ScrollView?) {
        if (!AccessibilityUtil.isScreenReaderActive(context) && scrollView != null) {
            // Remove any previous listeners to avoid stacking
            scrollListener?.let {
                scrollView.viewTreeObserver.removeOnScrollChangedListener(it)
            }
            scrollListener =
                ViewTreeObserver.OnScrollChangedListener {
                    // Both arguments are the absolute scroll position, so any position past zero
                    // counts as a downward scroll: the button collapses past the threshold and
                    // expands only at the very top.
                    handleScrollPosition(scrollView.scrollY, scrollView.scrollY)
                }
            scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }

    }

    /**
     * Collapses or expands the button as the given nested scroll view scrolls
     */
    fun setScrollView(nestedScrollView: NestedScrollView?) {
        if (!AccessibilityUtil.isScreenReaderActive(context) && nestedScrollView != null) {
            // Remove any previous listeners to avoid stacking
            scrollListener?.let {
                nestedScrollView.viewTreeObserver.removeOnScrollChangedListener(it)
            }
            scrollListener =
                ViewTreeObserver.OnScrollChangedListener {
                    handleScrollPosition(nestedScrollView.scrollY, nestedScrollView.scrollY)
                }
            nestedScrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }

    }

    /**
     * At offset 0 the button expands; a downward move (dy > 0) past the threshold dimension
     * collapses it; anything else keeps the current state. With a 100px threshold, scrolling down
     * to 60px keeps it expanded, scrolling to 150px collapses it, and scrolling back up to 40px
     * leaves it collapsed.
     */
    private fun handleScrollPosition(dy: Int, offset: Int) {
        if (offset == 0) {
            expand()
        } else if (dy > 0) {
            if (offset > context.resources.getDimensionPixelSize(R.dimen.wp_general_bottom_button_offset_threshold)) {
                collapse()
            }
        }
    }

    /**
     * The expanded guard stops repeated scroll callbacks from restarting the animation. It
     * animates from the current progress, so reversing mid-collapse continues from where the
     * collapse stopped.
     */
    private fun expand() {
        if (expanded) return
        expanded = true
        animateProgress(animationProgress, 1f)
    }

    private fun collapse() {
        // Buttons without an icon never collapse, since the collapsed state hides the label and
        // leaves only the icon.
        if (!expanded || iconView.drawable == null) return
        expanded = false
        animateProgress(animationProgress, 0f)
    }

    /**
     * Only called from the update listener of the ObjectAnimator started in animateProgress.
     */
    @SuppressLint("Unused")
    private fun setAnimation(value: Float) {
        setProgress(value, invalidateView = true)
    }

    /**
     * Every progress change recomputes the bounds and the corner radius. invalidateView is false
     * only from init, before the view can draw.
     */
    private fun setProgress(value: Float, invalidateView: Boolean) {
        animationProgress = value
        updateBounds()
        if (invalidateView) {
            invalidate()
            invalidateOutline()
        }
    }

    private fun animateProgress(from: Float, to: Float) {
        // Equal endpoints would start an animation that changes nothing.
        if (from == to) return
        // Cancelling a running animation keeps two animators from writing animationProgress at the
        // same time.
        animator?.let {
            if (it.isRunning) {
                animator?.cancel()
            }
        }

        // The update listener passes each animated value to setAnimation, which drives the
        // collapse/expand animation.
        animator = ObjectAnimator.ofFloat(this@StandardButton, "animation", from, to).apply {
            addUpdateListener { setAnimation(it.animatedValue as Float) }
            duration = animationDuration
            interpolator = AccelerateDecelerateInterpolator()
            startDelay = animationStartDelay
            start()
        }
    }

    /**
     * Draws in this order: the full background color; then either the bottom strip for an
     * expanded, enabled primary button or the rounded stroke for secondary and tertiary; then
     * padding and child positions for the current state; finally LinearLayout's own drawing. A
     * disabled primary button gets only the background color.
     */
    override fun onDraw(canvas: Canvas) {
        val strokeRectBottomOffset =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)

        canvas.drawColor(backgroundColor)

        //if we are expanded and primary priority, fill the rect
        if ((expanded && buttonPriority == ButtonPriority.PRIMARY) && !isDisabled) {
            // offsetTop equals bounds.bottom minus 2dp, so the strip is the bottom 2dp of the
            // bounds: at density 3, 48px-high bounds give a strip from y=42 to y=48.
            val offsetTop = bounds.top.toFloat() + bounds.height() - strokeRectBottomOffset
            val offsetBottom = bounds.bottom.toFloat()
            canvas.drawRect(bounds.left.toFloat(), offsetTop, bounds.right.toFloat(), offsetBottom, fillPaint)
            //if we are secondary or tertiary priority, stroke the rect
        } else if (buttonPriority == ButtonPriority.SECONDARY || buttonPriority == ButtonPriority.TERTIARY) {
            canvas.drawRoundRect(
                bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(),
                currentCornerRadius, currentCornerRadius,
                strokePaint
            )
        }

        // Expanded state
        if (expanded) {
            // The expanded path restores the full padding and the label; while loading, the
            // spinner is stretched across the bounds.
            setPadding(padding, padding / 2, padding, padding / 2)
            buttonTextView.visibility = VISIBLE
            if (isLoading) {
                loadingIndicator.left = bounds.left
                loadingIndicator.right = bounds.right

            }
        }
        // Collapsed state
        else {
            setPadding(padding / 2, padding / 2, padding / 2, padding / 2)
            // Hide the text and re-center the icon once the bounds no longer contain the icon
            if (bounds.left >= iconView.left || bounds.right <= iconView.right) {
                buttonTextView.visibility = INVISIBLE
                iconView.left = (bounds.right - bounds.left) / 2 + bounds.left - iconSize / 2 - padding / 2
                iconView.right = bounds.right
                loadingIndicator.left = bounds.left
                loadingIndicator.right = bounds.right
            }
        }

        super.onDraw(canvas)
    }

    /**
     * Width is interpolated between the height (a square) and the full measured width. With height
     * 48, width 200 and progress 0.5, the width is 48 + 152 × 0.5 = 124, which gives bounds
     * 76..200 left-to-right or 0..124 right-to-left. The height always stays full.
     */
    private fun updateBounds() {
        val height = measuredHeight
        val measuredWidth = measuredWidth
        val progressWidth = height + (measuredWidth - height) * animationProgress

        if (rightToLeft) {
            bounds.set(0, 0, progressWidth.toInt(), height)
        } else {
            bounds.set(measuredWidth - progressWidth.toInt(), 0, measuredWidth, height)
        }

        // Below 0.95 the radius grows toward half the height as progress falls: on a 48px height,
        // 0.5 gives 12 and 0 gives 24, a full circle on the square bounds. From 0.95 up, the
        // configured cornerRadius applies.
        currentCornerRadius = if (animationProgress < 0.95f) {
            // Transition to full circle while collapsing
            (1 - animationProgress) * (height / 2f)
        } else {
            cornerRadius
        }
    }

    /**
     * Bounds depend on the measured size, so each measure recomputes them at the current progress.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateBounds()
    }

    /**
     * Handles press feedback and clicks. It returns whether the touch lies inside bounds, so
     * touches in the collapsed-away area are not consumed by this view.
     */
    private fun setupTouchListener() {
        setOnTouchListener { view, motionEvent ->
            // Prevent buttons from being clicked when they aren't fully revealed
            if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                // Feedback starts only for a down event inside bounds.
                if (bounds.contains(motionEvent.x.toInt(), motionEvent.y.toInt())) {
                    when(buttonPriority) {
                        ButtonPriority.PRIMARY -> {
                            // A pressed primary button darkens its background with a 20% black
                            // blend, and an expanded one also shifts down by pressOffset.
                            backgroundColor = ColorUtils.blendARGB(toneColor, Color.BLACK, 0.2f)
                            if(expanded) {
                                translationY += pressOffset
                            }
                        }
                        ButtonPriority.SECONDARY -> {
                            // A 90% white blend of the tone gives a light tint behind the thicker
                            // stroke.
                            backgroundColor = ColorUtils.blendARGB(toneColor, Color.WHITE, 0.9f)
                            strokePaint.strokeWidth = pressedStrokeWidth
                        }
                        ButtonPriority.TERTIARY -> {
                            strokePaint.color = toneColor
                            backgroundColor = ColorUtils.blendARGB(toneColor, Color.WHITE, 0.9f)
                            buttonTextView.paintFlags = (buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
                        }
                    }
                    invalidate()
                }
            } else if (motionEvent.action == MotionEvent.ACTION_UP || motionEvent.action == MotionEvent.ACTION_CANCEL) {
                when (buttonPriority) {
                    ButtonPriority.PRIMARY -> {
                        if (expanded) {
                            translationY -= pressOffset
                        }
                        backgroundColor = toneColor
                    }
                    ButtonPriority.SECONDARY -> {
                        backgroundColor = Color.WHITE
                        strokePaint.strokeWidth = strokeWidth
                    }
                    ButtonPriority.TERTIARY -> {
                        backgroundColor = Color.TRANSPARENT
                        strokePaint.color = Color.TRANSPARENT
                        buttonTextView.paintFlags = buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                    }
                }
                invalidate()
                // A click fires only when the finger lifts inside bounds and the gesture was not
                // cancelled; performClick runs the click listener set on this view.
                if (bounds.contains(motionEvent.x.toInt(), motionEvent.y.toInt()) && motionEvent.action != MotionEvent.ACTION_CANCEL) {
                    view?.performClick()
                }
            }
            bounds.contains(motionEvent.x.toInt(), motionEvent.y.toInt())
        }
    }

    /**
     * Returning false leaves all touch handling to the listener from setupTouchListener, so the
     * base View click and long-press handling never run.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

    /**
     *
     * Applies the colors of the [isDisabled] state to this [StandardButton]
     *
     */
    private fun applyDisabledState() {
        // isEnabled mirrors disabled and loading. Clicks are routed through the touch listener,
        // which the view only calls while enabled.
        isEnabled = !isDisabled && !isLoading
        // Disabled colors replace the background, stroke, text, icon tint and spinner tint in one
        // pass, using the shared disabled color resources.
        if (isDisabled) {
            val disabledTextColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            backgroundColor =
                ContextCompat.getColor(context, R.color.wp_DisabledButtonColor)
            strokePaint.color = backgroundColor
            buttonTextView.setTextColor(disabledTextColor)
            iconView.drawable?.let {
                DrawableCompat.setTint(it, disabledTextColor)
            }
            loadingIndicator.indeterminateDrawable.setTint(disabledTextColor)
            invalidate()
        } else {
            // For CUSTOM, re-enabling uses applyColors to keep the caller's colors; other tones go
            // through applyTone, which runs again now that isDisabled is false.
            if (buttonTone == ButtonTone.CUSTOM) applyColors() else applyTone()
        }

    }

    /**
     *
     * Shows or hides the loading indicator of this [StandardButton] when the [isLoading] state is changed
     *
     */
    private fun applyLoadingState() {
        containingLayout.visibility = if (isLoading) View.GONE else View.VISIBLE
        // Same rule as in applyDisabledState, so either flag on its own disables the view.
        isEnabled = !isLoading && !isDisabled
        if(isLoading) {
            CoreButtonUtils.matchViewSize(
                loadingIndicator,
                containingLayout
            )
            invalidate()
        }
        // The spinner's visibility is set last, after its size has been matched to the label row.
        loadingIndicator.visibility = (if (isLoading) View.VISIBLE else View.GONE)
    }
}
