package com.brivitra.patientengagement.core.utilities.color;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * This class provides little used legacy color operations.
 */
@Deprecated
public class ColorUtilLegacy {

    /**
     * Parses a rgba formatted color string and returns a color value that Android would use to
     * represent the parsed rgba color value. The rgba format consists of 4 comma delimited
     * values, for example rgba(255, 255, 0, 0.5).
     *
     * @param rgba - The color string to parse.
     * @return An int representing the rgba color, or null if the string could not be parsed.
     */
    public static Integer parseRgba(String rgba) {
        final int decimalBytesPerColor = 4;
        final int rAlphaByte = 0;
        final int gAlphaByte = 1;
        final int bAlphaByte = 2;
        final int alphaChannelFractionNumber = 3;
        final int lengthOfRgba = 5;
        try {
            if (StringUtils.isBlank(rgba)) {
                return null;
            }

            // If the color isn't rgba(#) drop it.
            if (!rgba.startsWith("rgba(")) {
                return null;
            }

            // Parse the color data out from the format rgba(#,#,#,0.#)
            int endOfRgba = rgba.indexOf(')');
            if (endOfRgba == -1) {
                return null;
            }
            // Skips the five characters of "rgba(" and drops everything from the first ')' on, so
            // trailing text is ignored.
            String colorString = rgba.substring(lengthOfRgba, endOfRgba);
            String[] colorParts = colorString.split(",");
            // Exactly four parts are required, so "rgba(1,2,3)" or a fifth value returns null.
            if (colorParts.length != decimalBytesPerColor) {
                return null;
            }

            // When we read rgba formatted text, the alpha channel is a decimal fraction. Convert
            // the value to a whole number channel and set it to the alpha channel part of what
            // we will return.
            int[] bytes = new int[decimalBytesPerColor];
            for (int i = 0; i < decimalBytesPerColor; ++i) {
                // Float.parseFloat trims surrounding whitespace, so "255, 0" parses. A malformed
                // number throws, and the catch below returns null.
                float floatVal = Float.parseFloat(colorParts[i]);
                if (i == alphaChannelFractionNumber) {
                    floatVal *= 255;
                }
                // The cast truncates toward zero. For example, alpha 0.5 gives 127.5 and stores
                // 127, and red "12.9" stores 12.
                bytes[i] = (int) floatVal;
                // The check runs after scaling and truncation, so alpha is tested on the same
                // 0..255 scale as the color channels.
                if (bytes[i] < 0 || bytes[i] > 255) {
                    return null;
                }
            }

            // Our colors include the alpha channel in their color values. Thus, return a color
            // that contains an alpha value
            int alpha = bytes[alphaChannelFractionNumber];
            int red = bytes[rAlphaByte];
            int green = bytes[gAlphaByte];
            int blue = bytes[bAlphaByte];

            // The alpha byte lands in the top bits, so opaque colors come out as negative ints.
            return packArgb(alpha, red, green, blue);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lightens a color by blending it with white.
     * @param color The color to lighten.
     * @param percent The amount of white to blend in, on the interval [0,1] with 1 being white
     *                and 0 being no change at all.
     * @return The lightened version of the specified color.
     */
    public static int lighten(int color, float percent) {
        // blendARGB also blends alpha toward the 255 of white, so a translucent color becomes more
        // opaque as percent grows.
        return ColorUtils.blendARGB(color, Color.WHITE, percent);
    }

    /**
     * One way of identifying colors that are likely to be light in hue.
     * @param context App context to read the white color reference.
     * @param color   A color to compare to white to see if the color if light.
     * @return True if the color provided is likely to be light colored. False otherwise.
     */
    public static boolean isLightColor(Context context, int color) {
        // calculateContrast throws IllegalArgumentException for a translucent background, so the
        // alpha of the color is forced to 255 first.
        int whiteToCompare = ColorUtils.setAlphaComponent(color, 255);
        double contrast = ColorUtils.calculateContrast(context.getResources().getColor(R.color.wp_White, null), whiteToCompare);
        // The ratio runs from 1 for the same color up to 21 for black against pure white. Anything
        // below 4.5 is close enough to white to count as light.
        return contrast < 4.5;
    }

    /**
     * Given a background color, this method will decide whether to make the text dark or light
     * @param context App context to read white and black color reference.
     * @param color A color to compare to make the text light or dark.
     * @return A contrasting color for text to place on the input color
     */
    public static int contrastingTextColor(Context context, int color) {
        int black = context.getResources().getColor(R.color.wp_Black, null);
        int white = context.getResources().getColor(R.color.wp_White, null);
        if (isLightColor(context, color)) {
            return black;
        } else {
            return white;
        }
    }

    /**
     * Blends two colors according to percent given to the background color.
     * @param background The bottom color of the blend
     * @param overlay The top color of the blend
     * @param percentOfBackgroundColor The percent of the background color in the blend
     * @return The blended color consisting of background and overlay colors
     */
    public static int blendColors(int background, int overlay, float percentOfBackgroundColor) {
        int red = blendChannel(Color.red(background), Color.red(overlay), percentOfBackgroundColor);
        int green = blendChannel(Color.green(background), Color.green(overlay), percentOfBackgroundColor);
        int blue = blendChannel(Color.blue(background), Color.blue(overlay), percentOfBackgroundColor);

        // The alpha of both inputs is ignored, and the result is opaque.
        return Color.rgb(red, green, blue);
    }

    /**
     * Blends a channel of two colors
     * @param bg The channel value from the Color we blend
     * @param overlay The channel value from the Color we overlay
     * @param percentOfBackgroundColor The percent of the background color in the blend
     * @return The integer value for the channel blend.
     */
    private static int blendChannel(int bg, int overlay, float percentOfBackgroundColor) {
        // For example, 0.25 of background 200 with overlay 100 gives 50 + 75 = 125. A percent of 1
        // returns the background channel and 0 returns the overlay.
        int val = Math.round((percentOfBackgroundColor * bg) + ((1.0f - percentOfBackgroundColor) * overlay));
        return val;
    }

    /**
     * Scales the saturation of a color.
     * @param color A color to modify.
     * @param percent A factor by which to scale the saturation.
     * @return The modified color value.
     */
    public static int scaleSaturation(int color, float percent) {
        float[] hsv = new float[3];
        int saturationIndex = 1;
        Color.colorToHSV(color, hsv);

        // Android HSV saturation is a fraction on [0..1]; for example, 0.8 scaled by 0.5 gives
        // 0.4. HSVToColor returns an opaque color, so the input alpha is lost.
        hsv[saturationIndex] = hsv[saturationIndex] * percent;
        return Color.HSVToColor(hsv);
    }

    /**
     * Darkens a color by multiplying its brightness (HSV value), keeping its alpha.
     * @param color The color to darken.
     * @param factor The multiplier on [0,1]; 1 leaves the color as it is and 0 gives black.
     * @return The darkened color.
     */
    public static int darkenColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] * factor));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Lightens a color by moving its brightness (HSV value) toward full, keeping its alpha.
     * @param color The color to lighten.
     * @param factor The share of the missing brightness to add; 0 leaves the color as it is and
     *               1 or more gives full brightness.
     * @return The lightened color.
     */
    public static int lightenColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.max(0f, Math.min(1f, hsv[2] + (1f - hsv[2]) * factor));
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Packs alpha, red, green and blue channel values into a single color value.
     * @param alpha A value on the range [0,255] for which 0 is fully transparent and 255 is a
     *              fully opaque color.
     * @param red   The red channel value for the packed color.
     * @param green The green channel value for the packed color.
     * @param blue  The blue channel value for the packed color.
     * @return A color value set with the specified rgba values.
     */
    public static int packArgb(int alpha, int red, int green, int blue) {
        // Channels are not masked, so each must already be on [0..255] or it spills into its
        // neighbors. parseRgba checks the range before calling.
        int rgbaColor = (alpha << 24) | (red << 16) | (green << 8) | blue;
        return rgbaColor;
    }
}
