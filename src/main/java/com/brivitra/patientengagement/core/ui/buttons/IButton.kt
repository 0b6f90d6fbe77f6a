package com.brivitra.patientengagement.core.ui.buttons

import android.view.View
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
    var logStatementLock: Boolean

    /**
     * Show or hide the button.
     */
    var isHidden: Boolean
        get() = (this as View).visibility != View.VISIBLE
        set(isHidden) {
            (this as View).visibility = if (isHidden) View.GONE else View.VISIBLE
        }

    /**
     * Disable the button.
     */
    var isDisabled: Boolean

    /**
     * Whether or not the button displays a loading spinner.
     */
    var isLoading: Boolean

    /**
     * The color of the button, based on the [ButtonTone]'s base color
     * replacing the current [buttonTone].
     */
    var toneColor: Int

    /**
     * The text color of the CoreButton if different
     * from the [buttonTone]'s default color.
     */
    var textColor: Int

    /**
     * The corner radius in pixels
     */
    var cornerRadius: Float

    /**
     * The theme whose style this button shows. Set it again if you changed the theme
     * and need the core button to reflect that.
     */
    var theme: IPETheme?

    /**
     * Shows the icon view's current drawable (or hides the view without one), tinted with the
     * button's colors when [tintIcon] is true.
     */
    fun updateIconLayout(tintIcon: Boolean)
}
