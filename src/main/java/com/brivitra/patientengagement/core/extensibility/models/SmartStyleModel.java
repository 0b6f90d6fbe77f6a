/*
 * Describes styling as strings that Gson serializes under the capitalized key names. fromTheme
 * fills the colors from the app theme and the rest from fixed defaults. Theme colors pass through
 * toHexColor, so each becomes a six-digit hex string without alpha.
 */
package com.brivitra.patientengagement.core.extensibility.models;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.google.gson.annotations.SerializedName;

/**
 * A model mapping an IPETheme to values that are serialized to JSON.
 */
public class SmartStyleModel {
    /**
     * Colors are hex strings such as #1A2B3C. Dimensions carry a px unit, and font families are
     * comma-separated lists.
     */
    @SerializedName("ColorBackground")
    public String ColorBackground;

    @SerializedName("ColorError")
    public String ColorError;

    @SerializedName("ColorHighlight")
    public String ColorHighlight;

    @SerializedName("ColorModalBackdrop")
    public String ColorModalBackdrop;

    @SerializedName("ColorSuccess")
    public String ColorSuccess;

    @SerializedName("ColorText")
    public String ColorText;

    @SerializedName("DimBorderRadius")
    public String DimBorderRadius;

    @SerializedName("DimFontSize")
    public String DimFontSize;

    @SerializedName("DimSpacingSize")
    public String DimSpacingSize;

    @SerializedName("FontFamilyBody")
    public String FontFamilyBody;

    @SerializedName("FontFamilyHeading")
    public String FontFamilyHeading;

    /**
     * Stores each argument as given with no validation, so nulls pass straight through to the
     * serialized output.
     */
    public SmartStyleModel(String colorBackground, String colorError, String colorHighlight,
                           String colorModalBackdrop, String colorSuccess, String colorText,
                           String dimBorderRadius, String dimFontSize, String dimSpacingSize,
                           String fontFamilyBody, String fontFamilyHeading) {
        this.ColorBackground = colorBackground;
        this.ColorError = colorError;
        this.ColorHighlight = colorHighlight;
        this.ColorModalBackdrop = colorModalBackdrop;
        this.ColorSuccess = colorSuccess;
        this.ColorText = colorText;
        this.DimBorderRadius = dimBorderRadius;
        this.DimFontSize = dimFontSize;
        this.DimSpacingSize = dimSpacingSize;
        this.FontFamilyBody = fontFamilyBody;
        this.FontFamilyHeading = fontFamilyHeading;

    }

    /**
     * theme is dereferenced directly, so it must not be null. Highlight and success both come from
     * the positive background color, and error comes from the negative text color. Backdrop, text,
     * dimensions and fonts are fixed values.
     */
    public static SmartStyleModel fromTheme(Context context, IPETheme theme) {
        return new SmartStyleModel(
                // colorBackground
                toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR)),

                // colorError
                toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR)),

                // colorHighlight
                toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR)),

                // colorModalBackdrop
                "#ffffff",

                // colorSuccess
                toHexColor(theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR)),

                // colorText
                "#000000",

                // dimBorderRadius
                "6px",

                // dimFontSize
                "17px",

                // dimSpacingSize
                "8px",

                // fontFamilyBody
                "Source Sans Pro, Roboto",

                // fontFamilyHeading
                "Source Sans Pro, Roboto");
    }

    /**
     * Example: 0xFF1A2B3C masks to 0x1A2B3C and becomes #1A2B3C. 0xFF00000A keeps its zero padding
     * as #00000A.
     */
    private static String toHexColor(int colorInt) {
        // Mask out the alpha channel
        int color = colorInt & 0xFFFFFF;

        // Six digit hex string with a leading '#', keeping leading zeroes
        return String.format("#%06X", color);
    }
}
