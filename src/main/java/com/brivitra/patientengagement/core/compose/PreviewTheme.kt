/*
 * Supplies a fixed IPETheme so Compose previews can render without a live session theme. Each
 * BrandedColor is mapped in one when expression to a Compose Color, and that Color is converted to
 * a packed ARGB Int once at the end, so every branch only needs to yield a Color. No state is
 * kept, and none of the methods read their Context argument.
 */
package com.brivitra.patientengagement.core.compose

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.*

/**
 * A dummy implementation of [IPETheme] to be used for Jetpack Compose preview functions.
 */
object PreviewTheme : IPETheme {
    // The Nothing? return type narrows the result to null alone, so previews never get a
    // background image.
    override fun getBackgroundImageUrl(): Nothing? = null

    // The when has no else branch, so it must cover every BrandedColor, and adding a constant
    // stops compilation until it gets a branch. toArgb turns the chosen Color into an Int; for
    // example, Color(0xff000000) becomes 0xFF000000, which is -16777216 as a signed Int.
    override fun getBrandedColor(context: Context?, color: BrandedColor): Int =
        when (color) {
            UNKNOWN -> Color(0xff000000)
            PERSON_COLOR_1 -> Color(0xff258cdb)
            PERSON_COLOR_2 -> Color(0xff2c9b39)
            PERSON_COLOR_3 -> Color(0xffd057c6)
            PERSON_COLOR_4 -> Color(0xffa46fd9)
            PERSON_COLOR_5 -> Color(0xff009793)
            PERSON_COLOR_6 -> Color(0xffab8030)
            PERSON_COLOR_7 -> Color(0xffd76720)
            PERSON_TEXT_COLOR_1,
            PERSON_TEXT_COLOR_2,
            PERSON_TEXT_COLOR_3,
            PERSON_TEXT_COLOR_4,
            PERSON_TEXT_COLOR_5,
            PERSON_TEXT_COLOR_6,
            PERSON_TEXT_COLOR_7 -> TODO()
            BACKGROUND_COLOR -> Color(0xffedf3f9)
            BAR_BUTTON_COLOR -> Color(0xffffffff)
            BAR_TINT_COLOR -> Color(0xff246fb5)
            BAR_TEXT_COLOR -> Color(0xffffffff)
            // The header, tab bar, unread indicator, tint and status bar roles all share one
            // preview color.
            HEADER_BACKGROUND_COLOR,
            LEGACY_HEADER_BACKGROUND_COLOR,
            HEADER_TEXT_COLOR,
            TAB_BAR_SELECTED_ITEM_COLOR,
            UNREAD_INDICATOR_COLOR,
            TINT_COLOR,
            STATUS_BAR_TINT_COLOR -> Color(0xff246fb5)
            INCONCLUSIVE_BUTTON_COLOR -> Color(0xffa67cde)
            INFORMATIONAL_BACKGROUND_COLOR -> Color(0xffe0f1ff)
            LINK_COLOR -> Color(0xff00a1db)
            LOGIN_BUTTON_COLOR -> Color(0xff09aa71)
            LOGIN_BUTTON_TEXT_COLOR -> Color(0xffffffff)
            NEGATIVE_BACKGROUND_COLOR -> Color(0xffffe8e8)
            NEGATIVE_BUTTON_COLOR -> Color(0xffd75e56)
            NEGATIVE_BUTTON_TEXT_COLOR -> Color(0xffffffff)
            NEGATIVE_TEXT_COLOR -> Color(0xffd80000)
            NEUTRAL_BUTTON_COLOR -> Color(0xff0091ea)
            NEUTRAL_BUTTON_TEXT_COLOR -> Color(0xffffffff)
            POSITIVE_BACKGROUND_COLOR -> Color(0xffccffd8)
            POSITIVE_BUTTON_COLOR -> Color(0xff09aa71)
            POSITIVE_BUTTON_TEXT_COLOR -> Color(0xffffffff)
            POSITIVE_TEXT_COLOR -> Color(0xff0f784a)
            SIGNUP_BUTTON_COLOR -> Color(0xffeeeeee)
            SIGNUP_BUTTON_TEXT_COLOR -> Color(0xff000000)
            UNREAD_INDICATOR_DOT_COLOR -> Color(0xff41a0ff)
            WARNING_BACKGROUND_COLOR -> Color(0xffffffd0)
        }.toArgb()

    // Returns false for any context, including null.
    override fun shouldTurnOffToDoTheme(context: Context?): Boolean = false
}
