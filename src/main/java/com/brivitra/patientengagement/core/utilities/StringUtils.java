package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.text.BidiFormatter;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StringUtils {
    public static String getStringEscaped(final Context context, int resId, Object... formatArgs) {
        // String arguments are bidi-wrapped before formatting, and the formatted result is wrapped
        // again, so mixed-direction arguments do not reorder surrounding text. The caller's array
        // is modified in place.
        if (formatArgs != null) {
            for (int i = 0; i < formatArgs.length; ++i) {
                if (formatArgs[i] instanceof String) {
                    formatArgs[i] = StringUtils.toDisplayText(formatArgs[i].toString());
                }
            }
        }

        String stringUnescaped = context.getString(resId, formatArgs);
        return toDisplayText(stringUnescaped);
    }

    public static String getQuantityStringEscaped(final Context context, int resId, int quantity, Object... formatArgs) {

        if (formatArgs != null) {
            for (int i = 0; i < formatArgs.length; ++i) {
                if (formatArgs[i] instanceof String) {
                    formatArgs[i] = StringUtils.toDisplayText(formatArgs[i].toString());
                }
            }
        }
        String stringUnescaped = context.getResources().getQuantityString(resId, quantity, formatArgs);
        return toDisplayText(stringUnescaped);
    }

    public static String toDisplayText(final String s) {
        // The formatter is created lazily and shared in a public static; this check-then-set is
        // not synchronized.
        if (bidiFormatter == null) {
            bidiFormatter = BidiFormatter.getInstance();
        }

        return bidiFormatter.unicodeWrap(s, androidx.core.text.TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR, true);
    }

    public static String getOrganizationCustomString(final Context context, final IPEOrganization.OrganizationCustomString customStringType, final Map<String, String> arguments) {
        Map<String, String> customStringArguments = new HashMap<>();
        if (arguments != null) {
            // Only values are wrapped; keys are passed through unchanged for placeholder lookup.
            Iterator it = arguments.keySet().iterator();
            while (it.hasNext()) {
                String key = (String)it.next();
                customStringArguments.put(key, toDisplayText(arguments.get(key)));
            }
        }

        String stringUnescaped = getCustomStringFromContext(context, customStringType, customStringArguments);
        return toDisplayText(stringUnescaped);
    }

    /**
     * Gets the provided Organization custom string using the provided arguments. This is a wrapper for IPEOrganization::getCustomString(), except
     * this wrapper handles getting the current organization from the current organization context. This method will return an empty string if there
     * is no current organization/organization context.
     *
     * @param context            Context needed to fetch the resources.
     * @param customStringType   The OrganizationCustomString to get the string for.
     * @param customStringArgs   The arguments for this custom string.
     * @return The custom string with the arguments replaced with their values from customStringArgs. If there is no current organization context,
     * returns an empty string.
     */
    private static String getCustomStringFromContext(final Context context, final IPEOrganization.OrganizationCustomString customStringType, final Map<String, String> customStringArgs) {
        // With no organization in the current context the result is an empty string, which is then
        // still bidi-wrapped.
        String customString = "";
        if (ContextProvider.getInstance() != null &&
            ContextProvider.getInstance().getOrganizationContext() != null &&
            ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
            IPEOrganization organization = ContextProvider.getInstance().getOrganizationContext().getOrganization();
            customString = organization.getCustomString(context, customStringType, customStringArgs);
        }
        return customString;
    }

    public static BidiFormatter bidiFormatter;

    public static String joinWithSlash(final Object obj1, final Object obj2) {
        // Nulls are not special-cased; a null argument appears as the text "null".
        return obj1 + "/" + obj2;
    }

    public static boolean equalsNullSafe(final String a, final String b) {
        if (a == null) {
            return b == null;
        }

        return a.equals(b);
    }

    public static boolean equalsIgnoreCaseNullSafe(String a, String b) {
        if (a == null) {
            return b == null;
        }

        return a.equalsIgnoreCase(b);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Checks if a string is null, empty or contains only whitespace.
     *
     * @param s The input string
     * @return True, if blank. False, if not.
     */
    public static boolean isBlank(final CharSequence s) {
        return s == null || StringUtils.isNullOrEmpty(s.toString().trim());
    }

    public static boolean isNotBlank(final CharSequence s) {
        return !isBlank(s);
    }

    public static boolean isNullOrWhiteSpace(final CharSequence s) {
        return isBlank(s);
    }

    public static boolean isEmptyOrWhitespace(final CharSequence s) {
        return isBlank(s);
    }

    public static boolean areEqual(final String a, final String b) {
        return equalsNullSafe(a, b);
    }

    public static boolean isEqual(final String a, final String b) {
        return equalsNullSafe(a, b);
    }

    /**
     * The form two IDs are compared in: without surrounding whitespace. Null stays null.
     */
    public static String normalize(final String s) {
        return s == null ? null : s.trim();
    }

    /**
     * True when the normalized strings are equal ignoring case.
     */
    public static boolean matches(final String a, final String b) {
        return equalsIgnoreCaseNullSafe(normalize(a), normalize(b));
    }

    /**
     * True when {@code prefix} begins {@code s}; false if either is null.
     */
    public static boolean isPrefixOf(final String prefix, final String s) {
        return prefix != null && s != null && s.startsWith(prefix);
    }

    /**
     * A title as shown: HTML tags and entities turned to plain text, without surrounding whitespace.
     */
    public static String sanitizeTitle(final String title) {
        return stripHtml(title).trim();
    }

    public static boolean containsToken(String s, String delimiters, String token, boolean caseSensitive) {
        return containsSplitToken(s, delimiters, token, caseSensitive);
    }

    public static List<String> split(String value, char separator) {
        return splitNonEmpty(value, separator);
    }

    public static boolean schemeInsensitiveCompare(String url1, String url2) {
        return sameUrlIgnoringScheme(url1, url2);
    }

    public static String capitalize(String s) {
        // A null string yields an empty string. Only the first char is uppercased, using the
        // default locale rules.
        if (s == null) return "";
        switch (s.length()) {
            case 0:
                return "";
            case 1:
                return Character.toString(Character.toUpperCase(s.charAt(0)));
            default:
                return Character.toUpperCase(s.charAt(0)) + s.substring(1);
        }
    }

    public static boolean containsSplitToken(String s, String delimiters, String token,
                                             boolean caseSensitive) {
        // The delimiters value is a regular expression, not a set of characters, so characters
        // like '|' or '.' must be escaped. A null s throws.
        String[] split = s.split(delimiters);
        for (String str : split) {
            if (caseSensitive && str.equals(token)) {
                return true;
            }
            if (!caseSensitive && str.equalsIgnoreCase(token)) {
                return true;
            }

        }
        return false;
    }

    public static String getBeforeDash(String s) {
        // For "en-US" this returns "en"; blank input returns "".
        return isBlank(s) ? "" : s.split("-")[0];
    }

    public static boolean equalsBeforeDash(String s1, String s2) {
        // Two blank strings are never equal here, even though both have the same empty prefix.
        return !isBlank(s1) && !isBlank(s2) && (getBeforeDash(s1).equalsIgnoreCase(getBeforeDash(s2)));
    }

    public static List<String> splitNonEmpty(String value, char separator) {
        List<String> list = new ArrayList();
        TextUtils.SimpleStringSplitter split = new TextUtils.SimpleStringSplitter(separator);
        // Empty and whitespace-only pieces are dropped, so "a,,b, " split on ',' gives ["a", "b"].
        split.setString(value);
        Iterator it = split.iterator();
        while (it.hasNext()) {
            String s = (String) it.next();
            if (!StringUtils.isBlank(s)) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Strips HTML tags from plain string.
     *
     * @return The given input string with all HTML tags removed. Preserves all non HTML text in the string.
     */
    public static String stripHtml(final String plainTextHtmlString) {
        return Html.fromHtml(plainTextHtmlString, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /**
     * Compares the item for equality ignoring scheme
     *
     * @param url1 The first URL String
     * @param url2 The second URL String
     * @return Boolean of whether the contents of the strings are semantically same
     */
    public static Boolean sameUrlIgnoringScheme(String url1, String url2) {
        if(url1 == null && url2 == null) return true;
        if(url1 == null || url2 == null) return false;
        String urlString1 = url1.contains("://") ? url1.substring(url1.indexOf("://") + 3) : url1;
        String urlString2 = url2.contains("://") ? url2.substring(url2.indexOf("://") + 3) : url2;
        return urlString1.equalsIgnoreCase(urlString2);
    }

    /**
     * Return the lower case string given no null pointer exception
     * @param s The string
     * @return the lower case string
     */
    public static String toLowerNullSafe(String s) {
        // Locale.US keeps lowercasing stable on devices whose default locale has special case
        // rules.
        return s == null ? "" : s.toLowerCase(Locale.US);
    }

    /**
     * Wraps a document fragment in a html document
     * @param context The application context.
     * @param documentFragment The document fragment to place inside the document's body.
     * @return Full html document with body having documentFragment.
     */
    public static String wrapInHtmlDocument(Context context, String documentFragment) {
        return "<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                "<head>" +
                "<title></title>" +
                "<style type=\"text/css\">" +
                String.format("body { %s }", LocaleUtil.isRightToLeft(context) ? "text-align: right;" : "") +
                "</style>" +
                "</head>" +
                "<body>" +
                documentFragment +
                "</body>" +
                "</html>";
    }
}
