/*
 * Builds a fresh formatter for UTC timestamps with milliseconds and a literal Z suffix, fixed to
 * the US locale so the text does not depend on the device locale.
 */
package com.belnovel.common;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats used by the SDK when it writes times to the server.
 */
public final class DateHelper {

    static final String UTC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private DateHelper() {
    }

    /**
     * A new formatter each call, since SimpleDateFormat is not thread-safe. Example:
     * 2024-03-01T12:00:00.000Z.
     */
    public static DateFormat generateUTCDateFormatter() {
        SimpleDateFormat format = new SimpleDateFormat(UTC_DATE_FORMAT, Locale.US);
        // Without this the formatter would use the device's default zone while still writing a
        // literal Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
