package com.brivitra.patientengagement.core.utilities.color;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides conversion from RGB colors in the sRGB color space to colors expressed in the HUSL
 * color space and back. The HUSL space is a variant of the cylindrical coordinate rendering of
 * the CIE LUV color space with normalized saturation values that maximize safe chroma ranges.
 */
@SuppressWarnings("PMD.PointlessNullCheck")
public class ColorConverter {

    /**
     * The Y value of the reference white point.
     */
    private static double referenceY = 1.0;

    /**
     * A matrix of double precision floating point numbers for converting from CIE XYZ to sRGB.
     */
    private static double[][] xyzToRgbMatrix = {
            {3.2406, -1.5372, -0.4986},
            {-0.9689, 1.8758, 0.0415},
            {0.0557, -0.2040, 1.0570},
    };

    /**
     * A matrix of double precision floating point numbers for converting from sRGB to CIE XYZ.
     */
    private static double[][] rgbToXyzMatrix = {
            {0.4124, 0.3576, 0.1805},
            {0.2126, 0.7152, 0.0722},
            {0.0193, 0.1192, 0.9505},
    };

    /**
     * The CIE u-value for the reference white point in the luv color model. This constant is
     * specific to the particular reference white point referenced by {@link #xyzToRgbMatrix} and
     * {@link #rgbToXyzMatrix}.
     */
    private static double refU = 0.19783000664283;

    /**
     * The CIE v-value for the reference white point in the luv color model. This constant is
     * specific to the particular reference white point referenced by {@link #xyzToRgbMatrix} and
     * {@link #rgbToXyzMatrix}.
     */
    private static double refV = 0.46831999493879;

    /**
     * Used in the conversion formula for converting luv to xyz.
     */
    private static double kappa = 903.2962962;

    /**
     * Used in the conversion formula for converting xyz to luv.
     */
    private static double epsilon = 0.0088564516;

    // Accessors used by the nested color classes
    static double[][] getXyzToRgbMatrix() {
        return xyzToRgbMatrix;
    }

    static double[][] getRgbToXyzMatrix() {
        return rgbToXyzMatrix;
    }

    static double getRefU() {
        return refU;
    }

    static double getRefV() {
        return refV;
    }

    static double getRefY() {
        return referenceY;
    }

    static double getKappa() {
        return kappa;
    }

    static double getEpsilon() {
        return epsilon;
    }

    /**
     * Package-private bridge so the nested LCHColor can reach maxChromaAtHue. Lightness is on
     * [0..100] and hue is in degrees.
     */
    static double maxChroma(double lightness, double hue) {
        return maxChromaAtHue(lightness, hue);
    }

    // region Color conversion: HUSL

    /**
     * Lightens a Android color by a specified percent. The hue and saturation are kept constant
     * in the conversion, ensuring the lightened color is of the same variety.
     *
     * @param color   The Android color to lighten.
     * @param percent A value on the range 0 to 1 defining the percent to lighten the color.
     *                For example, a value of 0.25 lightens the color by 25%.
     * @return The lightened color.
     */
    public static int lighten(int color, float percent) {
        // Convert the color to HUSL for the lightening manipulation
        HuslColor husl = toHusl(color);

        // Lighten the color by the specified percentage of its max luminance.
        double lightness = husl.getLightness();
        // Moves lightness toward 100 by a fraction of the remaining distance. For example,
        // lightness 40 with percent 0.25 gives 40 + 60 * 0.25 = 55. A percent of 1 reaches white,
        // 0 leaves the color unchanged, and a negative percent darkens; results outside [0..100]
        // are clamped by HuslColor.
        double deltaLightness = 100.0 - lightness;
        double newLightness = lightness + (deltaLightness * percent);

        // Convert the HUSL manipulated value back to RGB and return the result
        HuslColor newColor = new HuslColor(husl.getHue(), husl.getSaturation(), newLightness);
        // The result is always opaque, because RGBColor reads only red, green and blue and packs
        // with Color.rgb. Any alpha in the input color is lost.
        return huslToRgb(newColor);
    }

    /**
     * Converts the specified sRGB color into a HUSL color.
     *
     * @param color An android (ARGB) color to convert.
     * @return A color object in HUSL color space.
     */
    public static HuslColor toHusl(int color) {
        // Only the red, green and blue channels are read, so alpha plays no part in the HUSL
        // value.
        RGBColor rgb = new RGBColor(color);
        LCHColor lch = rgbToLch(rgb);
        HuslColor husl = LCHColor.toHusl(lch);
        return husl;
    }

    /**
     * Converts the specified HUSL color into an sRGB color.
     *
     * @param husl The HUSL color to convert.
     * @return An android (ARGB) color.
     */
    public static int huslToRgb(HuslColor husl) {
        LCHColor lch = huslToLch(husl);
        RGBColor rgb = lchToRgb(lch);
        return RGBColor.toInt(rgb);
    }

    /**
     * Converts the specified HUSL color to LCH color space. HUSL color space is a normalized
     * coordinate variant of LCH with the same luminance and hue, so the conversion is very
     * simple. The saturation of the HUSL defines the percent of the LCH max chroma at the
     * current hue and luminance.
     *
     * @param husl The HSL color to convert.
     * @return The color expressed in LCH color space.
     */
    private static LCHColor huslToLch(HuslColor husl) {
        double H = husl.getHue();
        double S = husl.getSaturation();
        double L = husl.getLightness();

        // White and black have 0 chroma
        if (L > 99.9999999) {
            return new LCHColor(100, 0, H);
        } else if (L < 0.00000001) {
            return new LCHColor(0, 0, H);
        } else {
            double maxChroma = maxChromaAtHue(L, H);
            // Saturation is a percent of the largest in-gamut chroma for this hue and lightness.
            // For example, saturation 50 with a max chroma of 80 gives chroma 40.
            double chroma = maxChroma / 100.0 * S;
            return new LCHColor(L, chroma, H);
        }
    }

    /**
     * Converts the specified HUSLp color into an sRGB color.
     *
     * @param husl The HUSLp color to convert.
     * @return An android (ARGB) color.
     */
    public static int huslpToRgb(HuslColor husl) {
        LCHColor lch = huslpToLch(husl);
        RGBColor rgb = lchToRgb(lch);
        return RGBColor.toInt(rgb);
    }

    /**
     * Converts the specified HUSLp color to LCH color space. HUSLp color space is a variant of
     * LCH with the same luminance and hue, but the maximum value of saturation is the smallest
     * maximum chroma across all hues at the current luminance, rather than the maximum chroma
     * at the particular current hue.
     *
     * @param husl The HSLp color to convert.
     * @return The color expressed in LCH color space.
     */
    private static LCHColor huslpToLch(HuslColor husl) {
        double H = husl.getHue();
        double S = husl.getSaturation();
        double L = husl.getLightness();

        // Used only for its lightness, which equals L except at the ends, where huslToLch snaps it
        // to 0 or 100.
        LCHColor lch = huslToLch(husl);

        // get max possible color for pastel interpretation
        double maxChroma = maxSafeChroma(LCHColor.getLightness(lch));

        // Scaling against the smallest safe chroma instead of the per-hue maximum means a given
        // saturation yields the same chroma at every hue for this lightness.
        double chroma = maxChroma / 100.0 * S;

        return new LCHColor(L, chroma, H);
    }

    /**
     * Converts a LCH color into an RGB color by converting LCH to it's equivalent LUV color
     * space value and then to an XYZ value and from there into the rgb space.
     *
     * @param lch The LCH color to convert to RGB
     * @return The input LCH color converted to sRGB space.
     */
    private static RGBColor lchToRgb(LCHColor lch) {
        LUVColor luv = LCHColor.toLuv(lch);
        XYZColor xyz = LUVColor.toXyz(luv);
        RGBColor rgb = XYZColor.toRgb(xyz);
        return rgb;
    }

    /**
     * Converts an RGB color into an LCH color by converting from RGB to XYZ, then from XZY into
     * LUV, and finally from LUV into LCH.
     *
     * @param rgb The RGB color to convert into LCH
     * @return The input RGB color converted to LCH space.
     */
    private static LCHColor rgbToLch(RGBColor rgb) {
        XYZColor xyz = RGBColor.toXyz(rgb);
        LUVColor luv = XYZColor.toLuv(xyz);
        LCHColor lch = LUVColor.toLch(luv);
        return lch;
    }

    /**
     * Finds the maximum chroma value for the specified luminance value and color hue.
     *
     * @param lightness The color lightness for which to calculate the maximum safe chroma.
     * @param hue       Realistically, any value from [0..360). The color hue for which to
     *                  determine the maximum chroma.
     * @return The maximum chroma for the given H and L values.
     */
    private static double maxChromaAtHue(double lightness, double hue) {
        // Convert the hue from degrees to radians
        double perp = hue / 360.0 * Math.PI * 2;
        // Stays at Double.MAX_VALUE if no line yields a usable length, for instance when every
        // length is negative or NaN.
        double maxChroma = Double.MAX_VALUE;
        List boundingLines = boundingLines(lightness);
        for (Object boundingLine : boundingLines) {
            double[] line = (double[]) boundingLine;
            // Get the max chroma for this particular line
            double lineMaxChroma = rayLength(perp, line);
            // A negative length means the ray points away from the line. NaN lengths also fail
            // this test, so neither can shrink the result.
            if (lineMaxChroma >= 0) {
                maxChroma = Math.min(maxChroma, lineMaxChroma);
            }
        }

        return maxChroma;
    }

    /**
     * Returns the maximum safe chroma value for the given lightness value, measured as the
     * smallest distance from the origin to all of the bounding lines.
     *
     * @param lightness The lightness value from which to determine the minimum safe chroma
     * @return Minimum safe chroma value for this lightness
     */
    private static double maxSafeChroma(double lightness) {
        List boundingLinePairs = boundingLines(lightness);

        double minLength = Double.MAX_VALUE;
        // Every bounding line is measured, covering the lower and upper bound of each channel.
        for (int i = 0; i < boundingLinePairs.size(); i++) {
            double m1 = ((double[]) boundingLinePairs.get(i))[0];
            double b1 = ((double[]) boundingLinePairs.get(i))[1];
            // x where line interecepts with perpendicular running through (0,0)
            double x = intersectionX(new double[]{m1, b1},
                    new double[]{-1 / m1, 0});
            // size of this chroma value
            double length = magnitude(new double[]{x, b1 + x * m1});
            minLength = Math.min(minLength, length);
        }

        return minLength;
    }

    /**
     * Returns the length of a ray starting from the origin (0,0) at a specified angle and
     * extending until intersection with a provided line.
     *
     * @param theta Realistically, any value between (0..2pi]. Angle at which the ray is
     *              extended from the origin point (0,0).
     * @param line  A double array containing the slope and Y-intercept of the line
     *              {slope, intercept}.
     * @return The length of the current ray before it intercepts the defined line. A negative
     * value means the ray does not intercept the line.
     */
    private static double rayLength(double theta, double[] line) {
        // Solves r * sin(theta) = m * r * cos(theta) + b for r. For example, theta = pi/2 on y =
        // 2x + 10 gives 10 / (1 - 0) = 10. A ray parallel to the line divides by zero and gives an
        // infinite length.
        return line[1] / (Math.sin(theta) - line[0] * Math.cos(theta));
    }

    /**
     * Get the bounding lines for the RGB triplet boundary in LUV space for the given
     * lightness.
     *
     * @param lightness Lightness in LUV color space
     * @return List of the six RGB bounding lines, two per channel, with each line represented
     * as an array: {line.slope, line.yintercept}.
     */
    private static List boundingLines(double lightness) {
        // Lines are added as row 0 lower, row 0 upper, row 1 lower, and so on, so index 2k + t
        // belongs to matrix row k and bound t.
        List lines = new ArrayList();

        // Below the epsilon threshold the linear part of the lightness curve applies
        double sub1 = Math.pow(lightness + 16.0, 3.0) / 1560896.0;
        double sub2 = sub1 > epsilon ? sub1 : lightness / kappa;

        // Then, do each of the operations to solve for the y-intercept and slope for each line.
        for (int k = 0; k < 3; k++) {
            double[] prime = xyzToRgbMatrix[k];
            double m1 = prime[0];
            double m2 = prime[1];
            double m3 = prime[2];

            // Make a line for the lower (0) and upper (1) bound of this channel
            for (int t = 0; t < 2; t++) {
                // t is the channel value the line bounds, 0 or 1. At lightness 0, sub2 is 0, so
                // bottom is 0 for t = 0 and the slope becomes 0 / 0.
                double bottom = (632260.0 * m3 - 126452.0 * m2) * sub2 + 126452.0 * t;
                double slope = (284517.0 * m1 - 94839.0 * m3) * sub2 / bottom;
                double yIntercept = ((838422.0 * m3 + 769860.0 * m2 + 731718.0 * m1) * lightness * sub2
                        - 769860.0 * t * lightness) / bottom;

                double[] line = new double[]{slope, yIntercept};
                lines.add(line);
            }
        }

        return lines;
    }

    /**
     * Computes the length of a 2D vector.
     *
     * @param v Any 2D vector with a magnitude / length.
     * @return The 2D Euclidean length of the vector.
     */
    private static double magnitude(double[] v) {
        return Math.sqrt(Math.pow(v[0], 2) + Math.pow(v[1], 2));
    }

    /**
     * Computes the X value at which two lines intersect.
     *
     * @param line1 A 2D line represented as array {line.slope, line.yintercept}.
     * @param line2 A 2D line represented as array {line.slope, line.yintercept}.
     * @return The X value at which the two provided lines intercept.
     */
    private static double intersectionX(double[] line1, double[] line2) {
        // Do a simple equation solve for x
        // m1x + b1 = m2x + b2, solve for x
        // x(m2 - m1) = b1 - b2
        // x = (b1 - b2) / (m2 - m1)
        return (line1[1] - line2[1]) / (line2[0] - line1[0]);
    }

    /**
     * Generic function to get a dotproduct of two vectors.
     *
     * @param v1 The left vector.
     * @param v2 The right vector.
     * @return The dotProduct of the two vectors.
     */
    static double dotProduct(double[] v1, double[] v2) {
        return dotVectors(v1, v2);
    }

    /**
     * Generic function to round a value to a given number of decimal points.
     *
     * @param number the value to round.
     * @param points The number of decimal points to round to.
     * @return The rounded number.
     */
    private static double roundTo(double number, int points) {
        // For example, roundTo(0.12345, 3) is Math.round(123.45) / 1000 = 0.123. The long result
        // is divided by a double, so no integer division happens.
        double multiplier = Math.pow(10, points);
        number = Math.round(number * multiplier) / multiplier;
        return number;
    }

    // endregion Color conversion: HUSL

    // region Color conversion: RGB to XYZ

    /**
     * Gamma-encodes a linear value for sRGB conversion to non-linear sRGB for display.
     *
     * @param color The linear color to encode to gamma-space.
     * @return The encoded double value, normalized on [0..1] as being nonlinear (gamma) sRGB.
     */
    static double gammaEncode(double color) {
        return gammaEncodeChannel(color);
    }

    /**
     * Gamma-decodes a nonlinear sRGB value for sRGB conversion to linear sRGB to which the xyz
     * conversion matrix is applied to get the XYZ value.
     *
     * @param color The nonlinear (gamma) sRGB intensity value to decode.
     * @return The decoded double value.
     */
    static double gammaDecode(double color) {
        return gammaDecodeChannel(color);
    }

    /**
     * Gamma-encode an input, expected on the range [0..1], to an encoded value on [0..1] which
     * is not linear, but gamma.
     *
     * @param input Linear input to gamma-encode.
     * @return Encoded value
     */
    private static double gammaEncodeChannel(double input) {
        // This is the sRGB transfer curve: a linear segment near black, then a power of 1/2.4. For
        // example, 0.5 encodes to about 0.735. Inputs outside [0..1] are not clamped, and
        // negatives stay on the linear branch.
        if (input <= 0.0031308) {
            return 12.92 * input;
        }
        return 1.055 * Math.pow(input, 0.4166666666666667) - 0.055;
    }

    /**
     * Gamma-decode a nonlinear (gamma) sRGB input to a linear value.
     *
     * @param input Input to gamma-decode.
     * @return Decoded value
     */
    private static double gammaDecodeChannel(double input) {
        // Inverse of gammaEncodeChannel. 0.04045 is 0.0031308 * 12.92, so the two branches meet.
        // For example, 0.5 decodes to about 0.214.
        if (input > 0.04045) {
            return Math.pow((input + 0.055) / (1.0 + 0.055), 2.4);
        }
        return input / 12.92;
    }

    /**
     * Computes the dot product of two vectors.
     *
     * @param left Any n-dimensional vector.
     * @param right Any n-dimensional vector.
     * @return The dotProduct of the two vectors.
     */
    private static double dotVectors(double[] left, double[] right) {
        double result = 0;
        // right must have at least left.length entries or this throws
        // ArrayIndexOutOfBoundsException; extra entries in right are ignored.
        for (int i = 0; i < left.length; i++) {
            result += left[i] * right[i];
        }

        return result;
    }

    // endregion Color conversion: RGB to XYZ

    // region Color conversion: XYZ

    /**
     * Class representing a color in the XYZ color space using CIE XYZ 2-degree observer.
     * The class also provides conversion methods to and from LUV and RGB.
     */
    private static class XYZColor {
        private double x, y, z;

        /**
         * Constructs a color in the XZY color space.
         * @param x The x value that specifies the XZY color.
         * @param y The y value that specifies the XZY color.
         * @param z The z value that specifies the XZY color.
         */
        private XYZColor(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /**
         * Converts the specified XYZ color into LUV color space.
         * @param xyz The XYZ color to convert.
         * @return The equivalent LUV color value.
         */
        static LUVColor toLuv(XYZColor xyz) {
            return xyz.toLuvColor();
        }

        /**
         * Converts the specified XYZ color into RGB color space.
         * @param xyz The XYZ color to convert.
         * @return The equivalent RGB color value.
         */
        static RGBColor toRgb(XYZColor xyz) {
            return xyz.toRgbColor();
        }

        /**
         * Linear below epsilon and a cube-root curve above, with Y taken relative to referenceY.
         * For example, y = 0.18 gives 116 * 0.5646 - 16, about 49.5.
         */
        private static double yToLightness(double y) {
            if (y <= getEpsilon()) {
                return (y / getRefY()) * getKappa();
            } else {
                return 116 * Math.pow(y / getRefY(), 1.0 / 3.0) - 16;
            }
        }

        private LUVColor toLuvColor() {
            double x = this.x;
            double y = this.y;
            double z = this.z;

            // varU = (4X)/(X + 15Y + 3Z)
            double varU = (4 * x) / (x + (15 * y) + (3 * z));
            // varV = (9Y)/(X + 15Y + 3Z)
            double varV = (9 * y) / (x + (15 * y) + (3 * z));
            double lightness = yToLightness(y);
            if (lightness == 0.0) {
                return new LUVColor(0, 0, 0);
            }

            // u and v scale with lightness, so they shrink toward 0 as the color darkens. They are
            // 0 at the reference white chromaticity.
            double u = 13 * lightness * (varU - getRefU());
            double v = 13 * lightness * (varV - getRefV());

            return new LUVColor(lightness, u, v);
        }

        private RGBColor toRgbColor() {
            // Build a vector out of this XYZ color
            double[] xyz = this.toArray();

            // Find the dotproduct of the xyz vector and the xyzToRgb matrix to get the RGB values
            double r = dotProduct(getXyzToRgbMatrix()[0], xyz);
            double g = dotProduct(getXyzToRgbMatrix()[1], xyz);
            double b = dotProduct(getXyzToRgbMatrix()[2], xyz);

            // Now gamma-encode, since sRGB values are nonlinear
            r = gammaEncode(r);
            g = gammaEncode(g);
            b = gammaEncode(b);

            return new RGBColor(r, g, b);
        }

        private double[] toArray() {
            return new double[] {this.x, this.y, this.z};
        }
    }

    // endregion Color conversion: XYZ

    // region Color conversion: RGB

    /**
     * Class representing a color in the sRGB color space with r, g, and b intensities represented
     * by double values. The class also provides methods for conversion to XYZ color space. The
     * constructor is private, and inputs are expected to be normalized values.
     */
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    private static class RGBColor {
        private double r, g, b;

        /**
         * Constructs an RGB object by normalizing the Android color argument to sRGB space.
         * @param color An integer specifying a color in the Android color space.
         */
        private RGBColor(int color) {
            // Only red, green and blue are read; the alpha byte of the color is ignored.
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);

            this.r = toUnit(r);
            this.g = toUnit(g);
            this.b = toUnit(b);
        }

        private RGBColor(double r, double g, double b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }

        /**
         * Converts a sRGB formatted color to an XYZ colorspace equivalent.
         * @param rgb The RGB value to convert.
         * @return The XYZ color equivalent of the specified sRGB format color.
         */
        static XYZColor toXyz(RGBColor rgb) {
            return rgb.toXyzColor();
        }

        /**
         * Converts the RGB value into a packed Android color integer.
         * @param rgb The RGB value to convert.
         * @return The Android color integer for the RGB value.
         */
        static int toInt(RGBColor rgb) {
          return rgb.packRgb();
        }

        /**
         * Converts sRGB channel byte values to a normalized double value for the given channel.
         * @param byteValue The value to normalize.
         * @return The equivalent double value in range [0..1].
         */
        private static double toUnit(int byteValue) {
            // For example, 255 maps to 1.0 and 128 to about 0.502.
            return byteValue / 255.0;
        }

        /**
         * Converts a normalized RGB intensity double precision to an sRGB channel value of a byte.
         * @param normalizedValue The double precision floating point value to convert.
         * @return The byte value for the normalized double intensity value.
         */
        private static int toByte(double normalizedValue) {
            // Round to the 3rd decimal point before scaling to a byte value
            return (int) Math.round(roundTo(normalizedValue, 3) * 255);
        }

        /**
         * Gamma must be removed before the matrix is applied, because the sRGB-to-XYZ matrix works
         * on linear intensities.
         */
        private XYZColor toXyzColor() {
            // Show this RGB color in a linear representation
            double[] linearRgb = new double[] {gammaDecode(this.r), gammaDecode(this.g), gammaDecode(this.b)};

            // Now convert the linear values to xyz instead of rgb for the return vector
            double x = dotProduct(getRgbToXyzMatrix()[0], linearRgb);
            double y = dotProduct(getRgbToXyzMatrix()[1], linearRgb);
            double z = dotProduct(getRgbToXyzMatrix()[2], linearRgb);

            return new XYZColor(x, y, z);
        }

        private int packRgb() {
            // toByte rounds to three decimals first. For example, 0.50049 becomes 0.5, then 127.5,
            // then byte 128.
            int r = toByte(this.r);
            int g = toByte(this.g);
            int b = toByte(this.b);

            // Use Android's packing function for rgb to int
            return Color.rgb(r, g, b);
        }
    }

    // endregion Color conversion: RGB

    // region Color conversion: LUV

    /**
     * Class representing a color in the CIE LUV color space. The class also provides conversion
     * methods to LCH color space and to XYZ.
     */
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    private static class LUVColor {
        private double lightness, u, v;

        /**
         * Constructs a color in the LUV color space.
         * @param lightness A value specifying the lightness of the LUV color, on [0..100].
         * @param u A value specifying the green-red color axis of the CIE LUV color space.
         * @param v A value specifying the blue-yellow color axis of the CIE LUV color space.
         */
        private LUVColor(double lightness, double u, double v) {
            this.lightness = lightness;
            this.u = u;
            this.v = v;
        }

        /**
         * Converts a specified LUV color into LCH color space.
         * @param luv The LUV color to convert.
         * @return The equivalent LCH color value.
         */
        static LCHColor toLch(LUVColor luv) {
            return luv.toLchColor();
        }

        /**
         * Converts a LUV color into a representation in XYZ color space.
         * @param xyz The LUV color to convert.
         * @return The LUV color converted to XYZ.
         */
        static XYZColor toXyz(LUVColor xyz) {
            return xyz.toXyzColor();
        }

        private static double lightnessToY(double lightness) {
            // The branches meet at lightness 8: 8 / kappa and ((8 + 16) / 116)^3 are both about
            // 0.008856, which is the epsilon yToLightness uses.
            if (lightness <= 8) {
                return (getRefY() * lightness) / getKappa();
            } else {
                return getRefY() * Math.pow((lightness + 16) / 116, 3);
            }
        }

        private LCHColor toLchColor() {
            double chroma = Math.sqrt( (this.u * this.u) + (this.v * this.v) );
            double hue;

            // A near-zero chroma is a gray whose atan2 angle carries no meaning, so its hue is
            // fixed at 0.
            if (chroma < 0.00000001) {
                hue = 0;
            } else {
                hue = (Math.atan2(this.v, this.u) * 180 / Math.PI);
                // atan2 gives degrees on (-180..180], and negatives are shifted into [0..360). For
                // example, -90 becomes 270.
                if (hue < 0) {
                    hue = 360 + hue;
                }
            }

            return new LCHColor(this.lightness, chroma, hue);
        }

        private XYZColor toXyzColor() {
            // Lightness 0 returns black directly, because the lines below divide by 13 *
            // lightness.
            if (this.lightness == 0.0) {
                return new XYZColor(0, 0, 0);
            }

            double varU = this.u / (13 * this.lightness) + getRefU();
            double varV = this.v / (13 * this.lightness) + getRefV();
            double y = lightnessToY(this.lightness);
            // Inverts varU = 4X / (X + 15Y + 3Z) and varV = 9Y / (X + 15Y + 3Z) from toLuvColor,
            // given Y.
            double x = 0 - (9 * y * varU) / ((varU - 4) * varV - varU * varV);
            double z = (9 * y - 15 * varV * y - varV * x) / (3 * varV);

            return new XYZColor(x, y, z);
        }
    }

    // endregion Color conversion: LUV

    // region Color conversion: LCH

    /**
     * Class representing a color in the CIE LCH color space, the cylindrical form of the LUV
     * color space. The class also provides methods for conversion to LUV color space and to HUSL.
     */
    private static class LCHColor {
        private double lightness, chroma, hue;

        /**
         * Constructs a LCH color from the specified values.
         * @param lightness The lightness of the color on the L-axis, normalized on [0..100].
         * @param chroma The chroma of the color on the C-axis (saturation)
         * @param hue The hue of the color normalized as an interval of values on a degree color
         *            range: [0..360).
         */
        private LCHColor(double lightness, double chroma, double hue) {
            this.lightness = lightness;
            this.chroma = chroma;
            this.hue = hue;
        }

        /**
         * Converts the specified LCH color into LUV color space.
         * @param lch The LCH color to convert.
         * @return The equivalent LUV color value.
         */
        static LUVColor toLuv(LCHColor lch) {
            return lch.luvFromLch();
        }

        /**
         * Converts the specified LCH color into HUSL color space.
         * @param lch The LCH color to convert.
         * @return The equivalent HSL color value.
         */
        static HuslColor toHusl(LCHColor lch) {
            return lch.huslFromLch();
        }

        /**
         * Gets the lightness of a LCH color.
         * @param lch The LCH color to get the lightness from.
         * @return The L value of this color normalized on [0..100].
         */
        static double getLightness(LCHColor lch) {
            return lch.lightness;
        }

        private HuslColor huslFromLch() {
            double h = this.hue;
            double l = this.lightness;

            // White and black have 0 saturation
            if (l > 99.9999999) {
                return new HuslColor(h, 0, 100);
            } else if (l < 0.00000001) {
                return new HuslColor(h, 0, 0);
            } else {
                double max = maxChroma(l, h);
                // For example, chroma 40 with max 80 gives saturation 50. Values outside [0..100]
                // are clamped by the HuslColor constructor.
                double s = (this.chroma / max) * 100;
                HuslColor result = new HuslColor(h, s, this.lightness);
                return result;
            }
        }

        private LUVColor luvFromLch() {
            // u = C * cos(h)
            // v = C * sin(h)

            // Convert the hue from degrees to radians
            double h = (this.hue / 360.0 * 2 * Math.PI);
            double u = Math.cos(h) * this.chroma;
            double v = Math.sin(h) * this.chroma;

            return new LUVColor(this.lightness, u, v);
        }
    }

    // endregion Color conversion: LCH
}
