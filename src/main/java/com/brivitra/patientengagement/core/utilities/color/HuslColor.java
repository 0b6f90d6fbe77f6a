package com.brivitra.patientengagement.core.utilities.color;

/**
 * A model for a color specified in the HUSL color space. The space specifies colors in
 * cylindrical coordinate form using Hue, Saturation, and Luminance values.
 *
 * The HuslColor class defines this class as having Hue clamped to the degree color range
 * [0..360], the Saturation clamped as a percentage [0..100], and Luminance clamped to
 * [0..100], for which 0 is black and 100 is white. Like HSV, the Hue and Saturation values
 * define the color, while the Luminance value accounts for lightening or darkening a color.
 */
public class HuslColor {
    private double hue;
    private double saturation;
    private double lightness;

    /**
     * Initializes a new HUSL color with Hue, Saturation, and Lightness values to
     * define the new color. Hue specifies the color tone, saturation defines the
     * chroma or vividness of the color, and lightness defines how light the color
     * is.
     *
     * @param hue Expects hue on [0..360], values outside are clamped to this range.
     * @param saturation Expects saturation on [0,100], values outside are clamped to
     *            this range. A Saturation of 100 creates the most vivid color.
     * @param lightness Expects lightness on [0,100], values outside are clamped to this
     *             range. A value of 100 is the lightest color, and 0 is the darkest color.
     */
    public HuslColor(double hue, double saturation, double lightness) {
        // The setters are private and each one clamps, so every instance keeps its constructed
        // values inside the documented ranges and never changes afterwards.
        this.setHue(hue);
        this.setSaturation(saturation);
        this.setLightness(lightness);
    }

    /**
     * Sets the hue of the color, clamping to [0..360]. The hue specifies the color
     * tone by specifying the position of the hue on a color wheel.
     * @param hue Expects values [0..360]. Values outside of this range are clamped
     *            to this interval.
     */
    private void setHue(double hue) {
        double lowerBound = 0;
        double upperBound = 360;
        // Hue is clamped, not wrapped, so 370 becomes 360 and -10 becomes 0. NaN passes through,
        // because Math.max and Math.min return NaN when either argument is NaN.
        this.hue = Math.min(Math.max(hue, lowerBound), upperBound);
    }

    /**
     * Sets the saturation of the color, clamping to [0,100]. A saturation of 0 is a
     * pure gray equal to the lightness of the color, and a saturation of 100 is the
     * shade of the hue with the most chroma (vividness) for the specified hue and
     * lightness.
     * @param saturation Expects a number on [0,100]. Values are clamped to be within
     *                   this range.
     */
    private void setSaturation(double saturation) {
        double lowerBound = 0;
        double upperBound = 100;
        // A saturation of 120 becomes 100. Saturation is relative to the max chroma at this hue
        // and lightness, so 100 at two hues can mean different chroma.
        this.saturation = Math.min(Math.max(saturation, lowerBound), upperBound);
    }

    /**
     * Sets the lightness of the color, clamping to [0,100].
     * @param lightness Expects a number on [0,100]. Values are clamped to be within
     *                  this range.
     */
    private void setLightness(double lightness) {
        double lowerBound = 0;
        double upperBound = 100;
        // Lightness above 100 or below 0, which lighten can produce, ends at white or black.
        this.lightness = Math.min(Math.max(lightness, lowerBound), upperBound);
    }

    /**
     * Gets the hue of the color, which is a degree on the range [0..360].
     * @return The hue of the color.
     */
    public double getHue() {
        return hue;
    }

    /**
     * Gets the saturation of the color, which is a value on the range [0..100].
     * @return The saturation of the color, between [0..100].
     */
    public double getSaturation() {
        return saturation;
    }

    /**
     * Gets the lightness of the HUSL color. A 0 saturation HUSL color is a gray
     * of this lightness.
     * @return The lightness of the color, on the range [0..100].
     */
    public double getLightness() {
        return lightness;
    }
}
