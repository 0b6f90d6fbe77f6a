/*
 * Static unit conversions into Celsius, meters, kilograms and mmol/L, each a single multiplication
 * or division by a fixed factor. One formatter turns a numeric temperature string into one decimal
 * place with a Fahrenheit sign.
 */
package epic.mychart.android.library.utilities;


/**
 * Converts readings to the units the server stores, and formats temperatures.
 */
public final class TemperatureUtil {
    private TemperatureUtil() {
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        // Subtracting 32 before scaling keeps the offset right, and the double operand avoids
        // integer division: 98.6 gives 66.6 * 5 / 9 = 37.0.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double feetToMeters(double feet) {
        return feet * 0.3048;
    }

    public static double inchesToMeters(double inches) {
        return inches * 0.0254;
    }

    public static double centimetersToMeters(double centimeters) {
        return centimeters / 100;
    }

    public static double kilometersToMeters(double kilometers) {
        return kilometers * 1000;
    }

    public static double milesToMeters(double miles) {
        return miles * 1609.344;
    }

    public static double poundsToKilograms(double pounds) {
        return pounds * 0.45359237;
    }

    /**
     * Blood glucose: 1 mmol/L is 18.0 mg/dL.
     */
    public static double mgPerDlToMmolPerL(double mgPerDl) {
        // For example, 90 mg/dL gives 5.0 mmol/L.
        return mgPerDl / 18.0;
    }

    /**
     * @return The temperature with its degree sign, in the Fahrenheit the server reports, or the
     * text unchanged if it is not a number.
     */
    public static String formatTemperature(String temperature) {
        if (StringValidator.isEmpty(temperature)) {
            return temperature;
        }
        try {
            // Surrounding spaces are trimmed before parsing, and the decimal mark follows the
            // current locale, so " 98.6" gives 98.6°F, or 98,6°F in a locale that writes commas.
            return String.format(LocaleUtil.getCurrentJavaLocale(), "%.1f\u00b0F", Double.parseDouble(temperature.trim()));
        } catch (NumberFormatException ex) {
            return temperature;
        }
    }
}
