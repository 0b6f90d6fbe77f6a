/*
 * Turns doubles into text in three ways: localized with at most N fraction digits, plain English
 * digits without grouping, or through an English DecimalFormat pattern with at most N decimals.
 * The localized and plain forms share formatNumber, which rounds half-up. The pattern form builds
 * its format through createDecimalFormat and keeps DecimalFormat's own rounding mode. The aliases
 * at the end only forward to these three.
 */
package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.locales.FormatterUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A utility class for formatting {@code double} values into String representations.
 */
public class NumberFormatUtil {

    /**
     * Goes through the number format of the app's current locale from FormatterUtil, so readings
     * get that locale's separators (and no currency sign).
     */
    public static String formatLocalized(double number, int decimals) {
        return formatNumber(number, decimals, true);
    }

    /**
     * Only the maximum fraction digits is set, so the English instance drops trailing zeros: 2.50
     * with two decimals gives "2.5". Zero decimals rounds to a whole number, so 2.5 gives "3", and
     * a negative count is treated like zero.
     */
    private static String formatNumber(double number, int decimals, boolean useLocalizedFormat) {
        NumberFormat format;
        if (useLocalizedFormat) {
            // Grouping, minimum digits and symbols come from whatever instance FormatterUtil
            // returns; only the maximum fraction digits and the rounding mode are set below.
            format = FormatterUtil.getNumberFormat();
        } else {
            format = NumberFormat.getNumberInstance(Locale.ENGLISH);
        }
        format.setMaximumFractionDigits(decimals);
        // HALF_UP rounds ties away from zero, so 1.25 with one decimal gives "1.3". The default
        // HALF_EVEN would give "1.2".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }

    /**
     * Create a plain string for a number, without grouping separators
     */
    public static String formatPlain(double number, int digits) {
        String ret = formatNumber(number, digits, false);
        // Locale.ENGLISH groups with commas, so 1234567.5 formats as "1,234,567.5" and is returned
        // as "1234567.5".
        return ret.replace(",", "");
    }

    /**
     * Create a string with at most digits decimal places
     */
    public static String formatMaxFractionDigits(double number, int digits) {
        // The pattern is "0" followed by one "#" per digit. For example, digits 2 gives "0.##", so
        // 3.1 becomes "3.1" and 3.456 becomes "3.46". Zero or negative digits gives "0", with no
        // decimal point.
        StringBuilder sb = new StringBuilder("0");
        if (digits > 0) {
            sb.append(".");
        }
        for (int i = 0; i < digits; i++) {
            sb.append("#");
        }

        DecimalFormat decimalFormat = createDecimalFormat(sb.toString());
        return decimalFormat.format(number);
    }

    private static DecimalFormat createDecimalFormat(String pattern) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
        // When the English instance is a DecimalFormat, applying the pattern to it keeps its
        // English symbols, so the decimal separator is a period whatever the device locale.
        if (format instanceof DecimalFormat) {
            DecimalFormat decimalFormat = (DecimalFormat) format;
            decimalFormat.applyPattern(pattern);
            return decimalFormat;
        } else {
            // A DecimalFormat built directly takes its symbols from the default locale, so the
            // default is switched to English only while constructing it and then restored.
            Locale defaultLocale = Locale.getDefault();
            Locale.setDefault(Locale.ENGLISH);
            DecimalFormat decimalFormat = new DecimalFormat(pattern);
            Locale.setDefault(defaultLocale);
            return decimalFormat;
        }
    }

    /*
     * The names callers use for the methods above.
     */

    public static String formatDecimal(double number, int decimals) {
        // formatDecimal and formatShort give the pattern form, formatForDisplay and formatLong the
        // localized form, and formatWithScale and formatForStorage the plain form. In each alias
        // the second argument is the number of fraction digits.
        return formatMaxFractionDigits(number, decimals);
    }

    public static String formatForDisplay(double number, int decimals) {
        return formatLocalized(number, decimals);
    }

    public static String formatWithScale(double number, int scale) {
        return formatPlain(number, scale);
    }

    public static String formatForStorage(double number, int decimals) {
        return formatPlain(number, decimals);
    }

    public static String formatShort(double number, int decimals) {
        return formatMaxFractionDigits(number, decimals);
    }

    public static String formatLong(double number, int decimals) {
        return formatLocalized(number, decimals);
    }
}
