package epic.mychart.android.library.utilities;

import java.util.Date;

/**
 * Helper class to access date information in the app
 */
public final class ServerDateUtil {

    /** Private constructor to prevent instantiation */
    private ServerDateUtil() {}

    /**
     * Returns null when isDateEnabled is false, so callers must handle null.
     */
    public static Date getServerDate() {
        if (isDateEnabled()) {
            return DateUtil.parseDate("", DateUtil.DateFormatType.SERVER_DATE);
        } else {
            return null;
        }
    }

    /**
     * Method to check if a CharSequence is empty, i.e. null or blank
     */
    public static boolean isBlank(CharSequence s) {
        // Whitespace-only text counts as blank; for example "  " returns true.
        return (s == null) || s.toString().trim().isEmpty();
    }

    /**
     * Method to see if a server date value is configured
     */
    public static boolean isDateEnabled() {
        return !isBlank("");
    }
}
