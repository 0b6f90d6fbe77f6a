package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * The Action Strip Button defaults to horizontal orientation with an icon before the text, but
 * they can be oriented vertically and/or have the icon appear after the text.
 */
class ActionStripButton : LinkButton {
    override var buttonOrientation: ButtonOrientation = ButtonOrientation.HORIZONTAL
    override var putIconAfterText: Boolean = false

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
        R.layout.wp_core_action_strip_button
    ) {
        // Tone color comes from the theme's tint color, with black used when no theme is
        // available.
        val theme = theme
        toneColor = (
            theme?.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)
                ?: Color.BLACK
        )
    }

    /**
     * Pressed highlight uses the branded background color, or grey when there is no theme. The
     * clear state resets it to transparent.
     */
    override fun applyPressedState() {
        val theme = theme
        containingLinearLayout.setBackgroundColor(
            theme?.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR)
                ?: ContextCompat.getColor(context, R.color.wp_Grey69)
        )
    }

    override fun clearPressedState() {
        containingLinearLayout.setBackgroundColor(Color.TRANSPARENT)
    }
}
