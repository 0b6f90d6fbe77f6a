package com.brivitra.patientengagement.core.ui.buttons

import android.widget.TextView
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

/**
 * Several values here feed CoreButtonUtils directly. Its logIfDebug skips logging when the lock is
 * true. configureOrientation gives HORIZONTAL 2 max lines and any other orientation 3.
 * putIconAfterText decides both the child order and which text side gets padding.
 */
interface IButton {
    /**
     * The text displayed on the button.
     */
    var buttonText: String
    /**
     * Button tones determine the color of the button
     * and default icon.
     */
    var buttonTone: ButtonTone

    /**
     * Determines the size of the text.
     */
    var buttonTextSize: Float

    /**
     * The priority ordering of the button.
     */
    var buttonPriority: ButtonPriority

    /**
     * The orientation, which can be horizontal or vertical.
     */
    var buttonOrientation: ButtonOrientation

    /**
     * Corresponds to the icon imageView portion of this button.
     */
    val iconView: ImageLoaderImageView

    /**
     * The color of the icon.
     */
    var iconColor: Int?

    /**
     * The size of the icon, when present.
     */
    var iconSize: Int

    /**
     * The underlying button text.
     */
    val buttonTextView: TextView

    /**
     * True if the button text is two or more lines.
     */
    val textIsMultiline: Boolean

    /**
     * True if the button text is ellipsized.
     */
    val textIsEllipsized: Boolean

    /**
     * Determines whether or not to place the icon after the button's text content.
     */
    var putIconAfterText: Boolean

    /**
     * True to suppress logging, or false to enable.
     */
    fun setLogStatementLock(locked: Boolean)

    /**
     * Show or hide the button.
     */
    fun setHidden(isHidden: Boolean)

    /**
     * Disable the button.
     */
    fun setDisabled(isDisabled: Boolean)

    /**
     * Set whether or not the button should display a loading spinner
     */
    fun setLoading(isLoading: Boolean)

    /**
     * @return True if the button is loading
     */
    fun isLoading(): Boolean

    /**
     * Sets the color of the button based on the [ButtonTone]'s base color
     * replacing the current [buttonTone].
     */
    fun setToneColor(baseColor: Int)

    /**
     * Changes the text color of the CoreButton if different
     * from the [buttonTone]'s default color.
     */
    fun setTextColor(textColor: Int)

    /**
     * Set the corner radius in pixels
     */
    fun setCornerRadius(radius: Float)

    /**
     * Apply the style for the current theme to this button. Use this if you changed the theme
     * and need the core button to reflect that.
     */
    fun setTheme(theme: IPETheme)
}
