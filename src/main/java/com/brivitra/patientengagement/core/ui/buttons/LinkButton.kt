/*
 * A link-style button view that inflates a layout with a text view and an icon, adds a progress
 * bar next to it, and draws its own press feedback. Colors flow from the theme into toneColor,
 * then into textColor and iconColor, and each setter repaints through updateTextAndIconColors.
 * isDisabled and isLoading together decide isEnabled. Loading hides the content and shows an
 * indicator sized to match it. Priority and corner radius getters return constants, and their
 * setters only log. CoreButtonUtils handles icon and text placement using iconSpacing.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

/**
 * layoutResource is inflated into this view and must contain containing_linear_layout,
 * button_text_view and icon_view. The one-argument constructor supplies the default link button
 * layout.
 */
open class LinkButton(context: Context, attrs: AttributeSet?, defStyleAttr: Int, layoutResource: Int) : LinearLayout(context, attrs, defStyleAttr), IButton {

    final override var buttonTextView: TextView
    final override var iconView: ImageLoaderImageView

    private var disabled: Boolean = false
    private var loading: Boolean = false
    /**
     * Null means the icon keeps its own colors, and clearPressedState then removes any tint
     * instead of reapplying one.
     */
    override var iconColor: Int? = null
        set(value) {
            field = value
            updateTextAndIconColors()
        }
    override var logStatementLock: Boolean = false
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL
        set(value) {
            field = value
            // The icon counts as present only if iconView has a drawable at the moment orientation
            // is set.
            CoreButtonUtils.configureOrientation(containingLinearLayout, buttonOrientation, buttonTextView, iconView.drawable != null, putIconAfterText, iconSpacing)
        }
    override var buttonTone: ButtonTone = ButtonTone.NEUTRAL

    override var putIconAfterText: Boolean = false
        set(value) {
            field = value
            CoreButtonUtils.bindIconAndText(iconView, containingLinearLayout, buttonOrientation, buttonTextView, putIconAfterText, iconSpacing)
        }
    /**
     * Setting toneColor overwrites both textColor and iconColor, so afterwards iconColor is never
     * null.
     */
    override var toneColor: Int = -1
        set(value) {
            field = value
            textColor = value
            iconColor = value
        }
    override var textColor: Int = -1
        set(value) {
            field = value
            updateTextAndIconColors()
        }
    /**
     * The initial value comes straight from ContextProvider without running this setter. Null
     * assignments are ignored, and a non-null theme re-derives toneColor from its LINK_COLOR.
     */
    override var theme: IPETheme? = ContextProvider.getCurrentTheme()
        set(value) {
            if (value != null) {
                field = value
                toneColor = value.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR)
            }
        }

    /**
     * The indicator is declared before the init block so it already exists when the theme and tone
     * setters tint it there.
     */
    private val loadingIndicator: ProgressBar = ProgressBar(getContext())

    private val iconSpacing: Int = resources.getDimensionPixelSize(R.dimen.wp_general_padding_half)

    var containingLinearLayout: LinearLayout

    constructor(context: Context) : this(context, null, 0, R.layout.wp_core_link_button)

    init {
        inflate(context, layoutResource, this)

        containingLinearLayout = findViewById(R.id.containing_linear_layout)
        buttonTextView = findViewById(R.id.button_text_view)
        iconView = findViewById(R.id.icon_view)

        // If ContextProvider had no theme, fall back to the application component's theme.
        // Assigning it runs the setter, which also sets the tone.
        if (theme == null) {
            val componentAPIProvider = ComponentAPIProvider.getInstance()
            val applicationComponentAPI = componentAPIProvider.getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)

            if (applicationComponentAPI != null) {
                theme = applicationComponentAPI.theme
            }
        }

        CoreButtonUtils.hideLoadingIndicator(loadingIndicator)
        // The indicator becomes a sibling of the inflated content, so the content can be hidden
        // while loading without hiding the indicator.
        addView(loadingIndicator)

        // The icon stays hidden until updateIconLayout finds a drawable.
        iconView.visibility = View.GONE

        // Set inside a lambda, since both properties are declared further down the class.
        run {
            iconSize = resources.getDimensionPixelSize(R.dimen.wp_link_button_image_size)
            buttonTextSize = resources.getDimension(R.dimen.wp_link_button_text_size)
        }

        // Without a theme the tone is -1, which as an ARGB int is opaque white.
        toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR) ?: -1

        initTouchListener()
    }

    private fun isTouchWithin(v: View, event: MotionEvent): Boolean {
        // Coordinates are relative to the view, and points exactly on the edges count as inside.
        return !(event.x < 0 || event.y < 0 || event.x > v.measuredWidth || event.y > v.measuredHeight)
    }

    private fun applyEnabledState() {
        // The view is disabled for input while disabled or loading, and disabled tinting overrides
        // the current colors.
        isEnabled = !isDisabled && !isLoading
        if (isDisabled) {
            val disabledColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            buttonTextView.setTextColor(disabledColor)

            val drawable = iconView.drawable
            if (drawable != null) {
                DrawableCompat.setTint(drawable, disabledColor)
            }

            loadingIndicator.indeterminateDrawable.setTint(disabledColor)
        } else {
            updateTextAndIconColors()
        }
    }

    private fun updateLoadingState() {
        // While loading, the indicator takes the content's size so the button keeps its footprint.
        containingLinearLayout.visibility = if (isLoading) View.GONE else View.VISIBLE
        isEnabled = !isLoading && !isDisabled
        if (isLoading) {
            CoreButtonUtils.matchViewSize(loadingIndicator, containingLinearLayout)
            invalidate()
        }
        loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    private fun updateTextAndIconColors() {
        // Returning early keeps the disabled gray from being overwritten when colors change during
        // the disabled state.
        if (isDisabled) {
            return
        }

        // The layout editor preview gets a fixed color.
        if (isInEditMode) {
            buttonTextView.setTextColor(Color.parseColor("#00a1db"))
        } else {
            buttonTextView.setTextColor(textColor)
        }

        if (iconView.drawable != null && iconColor != null) {
            DrawableCompat.setTint(iconView.drawable!!, iconColor!!)
        }

        // The spinner follows iconColor and falls back to textColor when no icon color is set.
        loadingIndicator.indeterminateDrawable.setTint(iconColor ?: textColor)
    }

    // Press feedback is handled manually: darken and underline while touched, click on release inside the view
    private fun initTouchListener() {
        setOnTouchListener { view, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Press feedback starts only when the down event lands inside the view.
                    if (isTouchWithin(view!!, event!!)) {
                        applyPressedState()
                        invalidate()
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    clearPressedState()
                    if (view != null) {
                        // A cancel clears the feedback without clicking, and so does an up event
                        // outside the bounds.
                        if (isTouchWithin(view, event!!) && event.action != MotionEvent.ACTION_CANCEL) {
                            view.performClick()
                        }
                    }
                    invalidate()
                }
            }
            // The return value tells the framework whether the event was handled; here that is
            // true whenever the event lies inside, move events included.
            return@setOnTouchListener isTouchWithin(view!!, event!!)
        }
    }

    open fun applyPressedState() {
        // The color is blended 20% toward black. For example, white 0xFFFFFFFF becomes 0xFFCCCCCC,
        // since 255 × 0.8 = 204 per channel.
        val textColorDarkened = ColorUtils.blendARGB(textColor, Color.BLACK, 0.2f)
        // With no icon color, the icon gets darkened white, 0xFFCCCCCC.
        val iconColorDarkened = if (iconColor != null) ColorUtils.blendARGB(iconColor!!, Color.BLACK, 0.2f) else ColorUtils.blendARGB(Color.WHITE, Color.BLACK, 0.2f)
        buttonTextView.setTextColor(textColorDarkened)
        val drawable = iconView.drawable
        if (drawable != null) {
            DrawableCompat.setTint(drawable, iconColorDarkened)
        }
        buttonTextView.paintFlags = buttonTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    open fun clearPressedState() {
        // This restores textColor even if the button was disabled in the meantime.
        buttonTextView.setTextColor(textColor)
        if (iconColor != null) {
            val drawable = iconView.drawable
            if (drawable != null) {
                DrawableCompat.setTint(drawable, iconColor!!)
            }
        } else {
            val drawable = iconView.drawable
            if (drawable != null) {
                // Passing a null tint list removes the tint so the drawable shows its own colors.
                DrawableCompat.setTintList(drawable, null)
            }
        }
        // Only the underline bit is cleared, so other paint flags survive.
        buttonTextView.paintFlags = buttonTextView.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
    }

    override var buttonPriority: ButtonPriority
        get() = ButtonPriority.TERTIARY
        set(value) = CoreButtonUtils.logIfDebug(logStatementLock, "ButtonType LINK does not support changing priority.")

    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(value) {
            buttonTextView.text = value
        }

    /**
     * The getter and setter both work in pixels, so reading a value and writing it back keeps the
     * size the same.
     */
    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(value) {
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }

    override var cornerRadius: Float
        get() = 0.0f
        set(value) = CoreButtonUtils.logIfDebug(logStatementLock, "ButtonType LINK does not support setting corner radius.")

    override var isDisabled: Boolean
        get() = disabled
        set(value) {
            disabled = value
            applyEnabledState()
        }

    override var isLoading: Boolean
        get() = loading
        set(value) {
            loading = value
            updateLoadingState()
        }

    override var iconSize: Int
        get() = iconView.layoutParams.width
        set(value) {
            // The icon is kept square, and the getter reports the width only.
            iconView.layoutParams.width = value
            iconView.layoutParams.height = value
        }

    override val textIsMultiline: Boolean
        get() = buttonTextView.lineCount > 1

    override val textIsEllipsized: Boolean
        get() {
            if (buttonTextView.layout == null) {
                return false
            }
            // Only the last laid-out line is checked, because with a line limit that is the line
            // that gets truncated.
            return buttonTextView.layout.getEllipsisCount(buttonTextView.lineCount - 1) > 0
        }

    /**
     * Call this after changing the icon drawable so visibility, tint and text padding match
     * whether an icon exists.
     */
    override fun updateIconLayout(tintIcon: Boolean) {
        if (iconView.drawable == null) {
            iconView.visibility = View.GONE
            return
        }
        iconView.visibility = View.VISIBLE

        // Tinting is optional, so callers can keep a multicolor icon untinted.
        if (tintIcon) {
            updateTextAndIconColors()
        }

        CoreButtonUtils.applyTextPadding(buttonOrientation, buttonTextView, putIconAfterText, iconSpacing)
    }
}
