/*
 * An IPETheme backed by a map from each BrandedColor to a color int; it is Serializable, and Gson
 * reads it from "ThemeColors". The no-arg constructor exists for Gson. The phonebook constructor
 * copies the application's default theme and then applies the organization's header, tint, bar and
 * neutral-button colors. The theme constructor copies every color of the given theme, or of the
 * default theme when none is given. Any color missing from the map resolves through
 * getBrandedColor.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import android.graphics.Color
import androidx.annotation.Keep
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.BAR_BUTTON_COLOR
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.BAR_TEXT_COLOR
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.BAR_TINT_COLOR
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.TINT_COLOR
import com.brivitra.patientengagement.core.utilities.color.ColorUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LoginTheme : IPETheme, Serializable {
    @SerializedName("ThemeColors")
    private var colorMap = HashMap<BrandedColor, Int>()

    @Keep
    constructor() {
        // No-op Default constructor for GSON
    }

    constructor(context: Context, phonebookEntry: IAuthenticationComponentAPI.IPhonebookEntry) {
        colorMap = createColorMap(context, this.getDefaultTheme())
        val brandedColor = phonebookEntry.getResolvedLoginBackgroundColor(context)
        // The header uses the branded RGB at alpha 68 of 255. For example, 0xFF336699 becomes
        // 0x44336699.
        colorMap[HEADER_BACKGROUND_COLOR] = getFadedColor(brandedColor)

        // The tint is only replaced when the branded color does not resolve to white.
        if (ColorUtil.getColorFromContext(context, brandedColor) != Color.WHITE) {
            colorMap[TINT_COLOR] = brandedColor
        }

        // These six values replace the defaults copied from the default theme.
        colorMap[BAR_TINT_COLOR] = phonebookEntry.getBarTintColor(context)
        colorMap[BAR_BUTTON_COLOR] = phonebookEntry.getBarButtonColor(context)
        colorMap[BAR_TEXT_COLOR] = phonebookEntry.getBarTextColor(context)
        colorMap[STATUS_BAR_TINT_COLOR] = phonebookEntry.getStatusBarTintColor(context)
        colorMap[NEUTRAL_BUTTON_COLOR] = phonebookEntry.getNeutralButtonColor(context)
        colorMap[NEUTRAL_BUTTON_TEXT_COLOR] = phonebookEntry.getNeutralButtonTextColor(context)
    }

    constructor(context: Context, theme: IPETheme?) {
        // If both themes are null, the map stays empty and every lookup falls through in
        // getBrandedColor.
        val myTheme = theme ?: this.getDefaultTheme()
        colorMap = createColorMap(context, myTheme)
    }

    override fun getBackgroundImageUrl() = null

    override fun shouldTurnOffToDoTheme(context: Context?) = false

    /**
     * Lookup order is this map, then the application's current default theme (fetched again on
     * each miss), then Color.WHITE.
     */
    override fun getBrandedColor(context: Context?, color: BrandedColor) =
        colorMap[color] ?: getDefaultTheme()?.getBrandedColor(context, color) ?: Color.WHITE

    private fun createColorMap(context: Context, theme: IPETheme?): HashMap<BrandedColor, Int> {
        val map = HashMap<BrandedColor, Int>()

        // A null theme yields an empty map rather than an error.
        if (theme == null) {
            return map
        }

        // The map is a snapshot of every BrandedColor taken at construction, so later changes to
        // the source theme are not seen.
        BrandedColor.values().forEach { key ->
            map[key] = theme.getBrandedColor(context, key)
        }

        return map
    }

    private fun getDefaultTheme() : IPETheme? {
        // Returns null when no Application component API is registered.
        return ComponentAPIProvider.getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.theme
    }

    /**
     * Keeps the red, green and blue channels and replaces only the alpha.
     */
    private fun getFadedColor(color: Int) = Color.argb(68, Color.red(color), Color.green(color), Color.blue(color))
}
