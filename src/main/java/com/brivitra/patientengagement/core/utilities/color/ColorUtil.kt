package com.brivitra.patientengagement.core.utilities.color

import android.content.Context
import com.brivitra.patientengagement.core.compat.getColorCompat
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * Public Kotlin entry point for color helpers; most members forward unchanged to ColorUtilLegacy,
 * so behavior and edge cases live there.
 */
object ColorUtil {
    /**
     * Blend two colors together based on a given ratio.
     *
     * @param overlayColor
     * The overlay color, representing the color that will be rendered on top.
     *
     * @param backgroundColor
     * The background color to blend with the overlay color. This represents the color being affected by the
     * overlay color’s transparency.
     *
     * @param ratio
     * The ratio of blending:
     * • 1.0f corresponds to only the overlay color
     * • 0.0f corresponds to only the background color.
     *
     * @return
     * The blended color.
     */
    @JvmStatic
    fun blendColors(overlayColor: Int, backgroundColor: Int, ratio: Float): Int =
        ColorUtilLegacy.blendColors(overlayColor, backgroundColor, ratio)

    /**
     * Safely resolve a color resource ID into an integer color.
     * Returns null if [id] cannot be resolved.
     */
    @JvmStatic
    fun resolveColorResource(context: Context?, id: Int): Int? {
        // Any failure, including a missing or wrongly typed resource, is caught and turned into
        // null, so callers never see an exception from this lookup.
        return try {
            // A null context or null resources also yields null without attempting the lookup.
            context?.resources?.getColorCompat(id)
        } catch (e: Throwable) {
            // Catching Throwable rather than Exception means errors as well as exceptions are
            // swallowed here.
            null
        }
    }

    /**
     * Returns the color from the specified attribute in the given context's theme.
     *
     * @param context The context to get the theme from.
     * @param color The attribute ID of the color to retrieve.
     * @return The color from the specified attribute.
     */
    @JvmStatic
    fun getColorFromContext(context: Context, color: Int): Int =
        UiUtil.resolveColor(context, color)

    /**
     * Returns true if the [color] is light.
     */
    @JvmStatic
    fun isLightColor(context: Context, color: Int): Boolean =
        ColorUtilLegacy.isLightColor(context, color)

    /**
     * Returns the color for a darker variation of the [color] by multiplying its
     * brightness.
     *
     * @param color the original color to darken
     * @param factor the multiplier from 0 to 1
     * @return the resulting color
     */
    @JvmStatic
    fun darkenColor(color: Int, factor: Float): Int =
        ColorUtilLegacy.darkenColor(color, factor)

    /**
     * Parses a RGBA color String into an integer. Returns null if `rgbaString` does not represent a valid RGBA color.
     *
     * @param rgbaString
     * A String representing a color as its red, green, and blue components.
     *
     * @return
     * The corresponding integer color, or null if rgbaString is invalid.
     */
    @JvmStatic
    fun parseRgbaColor(rgbaString: String?): Int? =
        ColorUtilLegacy.parseRgba(rgbaString)

    /**
     * Returns the adjusted color which is lighter by a factor of [factor]
     *
     * @param color the original color to lighten
     * @param factor the multiplier from 0 to 1
     * @return the adjusted color
     */
    @JvmStatic
    fun lightenColor(color: Int, factor: Float): Int =
        ColorUtilLegacy.lightenColor(color, factor)

    /**
     * Returns black or white, whichever text color reads better on [color].
     */
    @JvmStatic
    fun getContrastingColor(context: Context, color: Int): Int =
        ColorUtilLegacy.contrastingTextColor(context, color)
}
