/*
 * Implements IButton as a circle with an icon above a label, accepting only the settings a
 * shortcut supports. The tone, priority and theme setters call applyTone, which picks the tone and
 * icon colors. The color setters then call applyColors, which paints the circle, label, icon and
 * loading spinner. Orientation, icon placement, corner radius and TERTIARY priority are not
 * stored; their setters only log through CoreButtonUtils. isDisabled and isLoading together decide
 * whether the view is enabled.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * A round icon with its text underneath, as used for shortcuts. The circle takes the tone color
 * (PRIMARY) or a tone-colored ring on white (SECONDARY); the text keeps the text color.
 */
class ShortcutButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), IButton {

    private val circleView: FrameLayout
    private val circle = GradientDrawable()
    /**
     * Created in code and added inside the circle in init; hidden until isLoading is set.
     */
    private val loadingIndicator = ProgressBar(context)
    override val iconView: ImageLoaderImageView
    override val buttonTextView: TextView

    /**
     * Passed to every log call about an unsupported setting.
     */
    override var logStatementLock: Boolean = false

    /**
     * Read once from ContextProvider at construction; setting it again reapplies the tone.
     */
    override var theme: IPETheme? = ContextProvider.getCurrentTheme()
        set(value) {
            field = value
            applyTone()
        }

    /**
     * Property initializers set backing fields without running setters, so nothing is painted
     * before init has found the views. init ends with applyTone for that reason.
     */
    override var buttonTone: ButtonTone = ButtonTone.NEUTRAL
        set(value) {
            field = value
            applyTone()
        }

    override var buttonPriority: ButtonPriority = ButtonPriority.PRIMARY
        set(value) {
            // A TERTIARY value is refused and the previous priority stays.
            if (value == ButtonPriority.TERTIARY) {
                CoreButtonUtils.logIfDebug(logStatementLock, "ButtonType SHORTCUT does not support TERTIARY priority.")
            } else {
                field = value
                applyTone()
            }
        }

    override var buttonOrientation: ButtonOrientation = ButtonOrientation.VERTICAL
        set(value) {
            // The value is never stored, so the button always stays vertical.
            if (value == ButtonOrientation.HORIZONTAL) {
                CoreButtonUtils.logIfDebug(logStatementLock, "ButtonType SHORTCUT does not support ButtonOrientation.HORIZONTAL.")
            }
        }

    override var putIconAfterText: Boolean = false
        set(value) {
            if (value) {
                CoreButtonUtils.logIfDebug(logStatementLock, "ButtonType SHORTCUT does not support putIconAfterText=true.")
            }
        }

    /**
     * The fill or ring color. The NEUTRAL, POSITIVE and NEGATIVE tones overwrite it whenever
     * applyTone runs, so a value set by hand lasts only under CUSTOM.
     */
    override var toneColor: Int = Color.WHITE
        set(value) {
            field = value
            applyColors()
        }

    override var textColor: Int = Color.BLACK
        set(value) {
            field = value
            applyColors()
        }

    /**
     * Null leaves the icon's drawable untinted unless the button is disabled.
     */
    override var iconColor: Int? = null
        set(value) {
            field = value
            applyColors()
        }

    /**
     * The getter reads the circle drawable's radius, but the setter only logs and changes nothing.
     */
    override var cornerRadius: Float
        get() = circle.cornerRadius
        set(value) = CoreButtonUtils.logIfDebug(logStatementLock, "ButtonType SHORTCUT does not support setting corner radius.")

    override var isDisabled: Boolean = false
        set(value) {
            field = value
            // Enabled only when neither disabled nor loading, so turning loading off while still
            // disabled leaves the button disabled.
            isEnabled = !value && !isLoading
            applyColors()
        }

    override var isLoading: Boolean = false
        set(value) {
            field = value
            isEnabled = !value && !isDisabled
            // The icon comes back only when it has a drawable, so a button with no icon stays
            // without one after loading.
            iconView.visibility = if (value || iconView.drawable == null) View.GONE else View.VISIBLE
            loadingIndicator.visibility = if (value) View.VISIBLE else View.GONE
        }

    override var buttonText: String
        get() = buttonTextView.text.toString()
        set(value) {
            buttonTextView.text = value
        }

    override var buttonTextSize: Float
        get() = buttonTextView.textSize
        set(value) {
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }

    override var iconSize: Int
        get() = iconView.layoutParams.width
        set(value) {
            iconView.layoutParams.width = value
            iconView.layoutParams.height = value
            iconView.requestLayout()
        }

    override val textIsMultiline: Boolean
        get() = buttonTextView.lineCount > 1

    override val textIsEllipsized: Boolean
        get() = buttonTextView.layout?.let { it.getEllipsisCount(buttonTextView.lineCount - 1) > 0 } ?: false

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.wp_core_shortcut_button, this)
        circleView = findViewById(R.id.wp_shortcut_circle)
        iconView = findViewById(R.id.wp_shortcut_icon)
        buttonTextView = findViewById(R.id.wp_shortcut_text)
        circle.shape = GradientDrawable.OVAL
        circleView.background = circle
        // The spinner is hidden before being added, so a new button never starts out looking as if
        // it is loading.
        CoreButtonUtils.hideLoadingIndicator(loadingIndicator)
        circleView.addView(loadingIndicator)
        iconView.visibility = View.GONE
        applyTone()
    }

    /**
     * Shows the icon only when it has a drawable and the button isn't loading. tintIcon also
     * repaints, so a new drawable takes the current tint.
     */
    override fun updateIconLayout(tintIcon: Boolean) {
        iconView.visibility = if (iconView.drawable == null || isLoading) View.GONE else View.VISIBLE
        if (tintIcon) {
            applyColors()
        }
    }

    private fun applyTone() {
        // Each tone pairs a theme branded color with a fixed fallback for when there is no theme.
        // CUSTOM goes straight to applyColors without touching toneColor or iconColor.
        val branded = when (buttonTone) {
            ButtonTone.POSITIVE -> IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR to Color.parseColor("#09aa71")
            ButtonTone.NEGATIVE -> IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR to Color.parseColor("#d75e56")
            ButtonTone.NEUTRAL -> IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR to Color.parseColor("#0091ea")
            // CUSTOM keeps the colors the caller sets.
            ButtonTone.CUSTOM -> null
        } ?: return applyColors()
        // Setting toneColor and then iconColor runs applyColors through each setter, so the colors
        // are applied twice here.
        toneColor = theme?.getBrandedColor(context, branded.first) ?: branded.second
        // A PRIMARY button puts a white icon on the filled circle; SECONDARY draws the icon in the
        // tone color on white.
        iconColor = if (buttonPriority == ButtonPriority.PRIMARY) Color.WHITE else toneColor
    }

    private fun applyColors() {
        val disabledColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
        // When disabled, the disabled button color replaces the tone for the fill and the ring
        // alike.
        val ringColor = if (isDisabled) ContextCompat.getColor(context, R.color.wp_DisabledButtonColor) else toneColor
        if (buttonPriority == ButtonPriority.PRIMARY) {
            circle.setColor(ringColor)
            circle.setStroke(0, Color.TRANSPARENT)
        } else {
            circle.setColor(Color.WHITE)
            // The ring is 2 dp thick, converted to whole pixels.
            circle.setStroke(UiUtil.dpToPx(context, 2f).toInt(), ringColor)
        }
        buttonTextView.setTextColor(if (isDisabled) disabledColor else textColor)
        val tint = if (isDisabled) disabledColor else iconColor
        // A tint applies only when there is a drawable and a tint, which is either the disabled
        // color or a set iconColor.
        iconView.drawable?.let { drawable -> tint?.let { DrawableCompat.setTint(drawable, it) } }
        // The spinner uses the icon's tint, falling back to the text color when there is none.
        loadingIndicator.indeterminateDrawable.setTint(tint ?: textColor)
    }
}
