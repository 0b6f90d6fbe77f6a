package epic.mychart.android.library.utilities;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.CustomStrings;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Utility class to help with core Java String manipulation.
 */
public class StringValidator {
    /**
     * A class full of static methods that should not be instantiated.
     */
    StringValidator() {
        // intentionally empty
    }

    /**
     * Joins the given collection into a single string, separated by the given separator.
     *
     * @param collection The collection to join
     * @return The collection as a one string, with separators
     */
    public static String join(Collection<String> collection, String separator) {
        if (collection == null || collection.isEmpty()) {
            return "";
        }

        // A null or empty separator becomes a single space.
        if (isEmpty(separator)) {
            separator = " ";
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String o : collection) {
            if (first) {
                first = false;
            } else {
                sb.append(separator);
            }
            // A null element is appended as "null".
            sb.append(o);
        }

        return sb.toString();
    }

    /**
     * Compares two Strings and checks if they are equal.
     *
     * @param string1 The first String to compare
     * @param string2 The second String to compare
     * @return True if the Strings are the same in value, and false if they are not.
     */
    public static boolean areEqual(String string1, String string2) { return StringUtils.equalsIgnoreCaseNullSafe(string1, string2); }


    /**
     * Removes carriage returns on the given String.
     *
     * @param input The String to clean
     * @return The input with removed carriage returns
     */
    public static String removeCarriageReturns(String input) {
        if (!isEmpty(input)) {
            return input.replace("\r", "");
        }
        // Null input gives an empty string, not null.
        return "";
    }

    /**
     * Encodes the given CharSequence into a byte array.
     *
     * @param in The character sequence to encode.
     * @return The encoded character sequence as byte array, or null if it cannot be encoded.
     * @throws CharacterCodingException If encoding fails
     */
    public static byte[] encodeUtf8(CharSequence in) throws CharacterCodingException {
        CharsetEncoder encoder = ColorUtil2.UTF8_CHARSET.newEncoder();
        // Text that cannot be encoded returns null rather than throwing.
        if (!encoder.canEncode(in)) {
            return null;
        }

        ByteBuffer bbuf = encoder.encode(CharBuffer.wrap(in));

        // The buffer's backing array may be longer than the encoded bytes, so it is cut at limit;
        // for example, 3 bytes in an 8-byte array give a copy of 3.
        byte[] base = bbuf.array();
        int limit = bbuf.limit();
        return Arrays.copyOf(base, limit);
    }

    /**
     * Joins a list and separates each element by a list separator.
     *
     * @param context The context used to build the list.
     * @param values The list of values to join.
     * @return The built string.
     */
    public static String joinList(Context context, List<String> values) {
        String listSeparator = CustomStrings.resolveString(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY);
        return TextUtils.join(listSeparator, values);
    }

    /**
     * Builds a styled text field when a label and value are both required.
     *
     * @return A char sequence with the styled characters.
     */
    public static CharSequence buildStyledText(Context context, String label, int labelStyle, String value, int valueStyle) {
        // The default separator is a non-breaking space, which keeps the label and the value on
        // the same line.
        return buildStyledTextWithSeparator(context, label, labelStyle, value, valueStyle, "\u00a0");
    }

    /**
     * Builds a styled text field with the specified label, value, and separator char sequence.
     *
     * @return A char sequence with the styled characters.
     */
    public static CharSequence buildStyledTextWithSeparator(Context context, String label, int labelStyle, String value, int valueStyle, String separator) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!StringValidator.isEmpty(label)) {
            builder.append(label);
            // A label style span covers only the label, which starts at 0 because the builder
            // begins empty.
            builder.setSpan(new TextAppearanceSpan(context, labelStyle), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!StringValidator.isEmpty(value)) {
            // The value's style also covers the separator. A separator is added even when there is
            // no label.
            int start = builder.length();
            if (separator != null) {
                builder.append(separator);
            }
            builder.append(value);
            builder.setSpan(new TextAppearanceSpan(context, valueStyle), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Returns true if the given CharSequence is null or zero-length, false otherwise
     *
     * @param in The char sequence to check
     * @return Whether or not said character sequence is null or zero-length
     */
    public static boolean isEmpty(CharSequence in) {
        return in == null || in.length() == 0;
    }

    /**
     * Strips out the tags inside the HTML and converts to a string
     * @param htmlString The HTML to parse
     */
    public static String stripHtml(String htmlString) {
        return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /**
     * Parses the int out of the String passed in; if an exception occurs, the function returns the default value.
     *
     * @param intString The String representation of the int to be parsed
     * @param defaultValue The default value to return if the function throws an exception
     */
    public static int parseIntOrDefault(String intString, int defaultValue) {
        int value;
        try {
            // Null input also throws NumberFormatException, so null returns the default value.
            value = Integer.parseInt(intString);
        } catch (NumberFormatException e) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Capitalizes the first character of the given string.
     *
     * @param string a string with possibly mixedCaSE.
     * @return A capitalized version of the input string, or an empty string if it is blank.
     */
    public static String capitalize(String string) {
        if (string == null) {
            return null;
        }

        // The length of the trimmed text only decides the branch; the original string is used, so
        // " a" stays " a".
        int strLen = string.trim().length();
        if (strLen == 0) {
            return "";
        } else if (strLen == 1) {
            // For a string whose trimmed length is 1, only the first character is kept, so "a "
            // becomes "A" but " a" becomes " ".
            return Character.toString(Character.toUpperCase(string.charAt(0)));
        } else {
            return Character.toUpperCase(string.charAt(0)) + string.substring(1);
        }
    }

    /**
     * Returns the string trimmed of any starting or trailing whitespace or empty string if null or blank.
     *
     * @param string The string to trim or get as an empty string.
     * @return The trimmed string or empty string
     */
    public static String trimOrEmpty(String string) {
        return (StringUtils.isBlank(string)) ? "" : string.trim();
    }

    /**
     * Cleans a string for compare.
     * @param string The string to clean.
     * @return
     *      The cleaned string.
     */
    public static String cleanString(String string) {
        return StringUtils.toLowerNullSafe(string);
    }

    /**
     * Returns the Locale.US version of {@link String#toUpperCase()}, or an empty String if the String passed in is null.
     *
     * @param input The Original String to convert to uppercase.
     */
    public static String toUpperInvariant(String input) {
        if (input == null) {
            return "";
        }
        // Locale.US avoids locale-specific case rules, such as Turkish dotless i.
        return input.toUpperCase(Locale.US);
    }

    /**
     * Returns true if the given String is null or zero-length.
     */
    public static boolean isNullOrEmpty(CharSequence in) {
        return isEmpty(in);
    }

    /**
     * Returns the given String, or an empty String if it is null.
     */
    public static String nullToEmpty(String in) {
        return in == null ? "" : in;
    }

    /**
     * Returns the Locale.US lower-case form of the given String, or an empty String if it is null.
     */
    public static String usLowerCase(String input) {
        return input == null ? "" : input.toLowerCase(Locale.US);
    }

    /**
     * Lower-cases a String for comparison, as {@link #cleanString(String)} does.
     */
    public static String toLowerCase(String input) {
        return cleanString(input);
    }

    /**
     * Compares two Strings as {@link #areEqual(String, String)} does.
     */
    public static boolean stringsEqual(String string1, String string2) {
        return areEqual(string1, string2);
    }

    /**
     * Formats an address for display, without carriage returns.
     */
    public static String formatAddress(String address) {
        return removeCarriageReturns(address);
    }

    /**
     * Joins a list with the list separator, as {@link #joinList(Context, List)} does.
     */
    public static String getStringFromList(Context context, List<String> values) {
        return joinList(context, values);
    }

    /**
     * Returns the display form of a value: trimmed, or an empty String if it is blank.
     */
    public static String toFormattedValue(String value) {
        return trimOrEmpty(value);
    }

    /**
     * Makes a link usable as a URL by giving it an http prefix if it has none.
     */
    public static String normalizeUrl(String url) {
        return UrlUtil.ensureHttpPrefix(url);
    }
}
