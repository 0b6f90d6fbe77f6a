/*
 * Static date helpers. Display formatting builds a new SimpleDateFormat on each call from a
 * style's skeleton, localized for the default locale, in a given zone or the device's zone.
 * Parsing tries a fixed list of ISO patterns strictly and accepts only a full match; the zone
 * applies only to values that carry no offset. The day helpers all reduce dates to midnight in the
 * device's zone through getStartOfDay before comparing or counting. Because each call builds its
 * own formatter, calls from different threads never share one.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import androidx.annotation.Nullable;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Formats dates for display in the styles the screens use, and reads and writes the ISO 8601
 * strings that the web services send.
 */
public final class DateUtil {

    /**
     * A display style; each is a skeleton that the current locale orders and punctuates.
     */
    public enum DateFormatStyle {
        SHORT_HOURS_MINUTES("jmm"),
        SHORT_MONTH_DATE_YEAR("yMd"),
        MEDIUM_MONTH_DATE("MMMd"),
        MEDIUM_MONTH_DATE_YEAR("yMMMd"),
        MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES("yMMMdjmm"),
        MEDIUM_MONTH_DATE_YEAR_HOURS_MINUTES_SECONDS("yMMMdjmmss"),
        LONG_MONTH_DATE("MMMMd"),
        LONG_MONTH_DATE_YEAR("yMMMMd");

        private final String skeleton;

        DateFormatStyle(String skeleton) {
            this.skeleton = skeleton;
        }

        /**
         * The skeleton names fields only. getBestDateTimePattern returns the locale's order and
         * separators, and "j" asks for the locale's preferred 12- or 24-hour clock.
         */
        String getPattern(Locale locale) {
            return android.text.format.DateFormat.getBestDateTimePattern(locale, skeleton);
        }
    }

    private static final String ISO_DATE = "yyyy-MM-dd";
    /**
     * XXX writes the offset as hours and minutes with a colon, or Z for UTC.
     */
    private static final String ISO_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ssXXX";
    // Tried in order; a pattern only matches when it reads the whole string.
    private static final String[] ISO_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            ISO_DATE_TIME,
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            ISO_DATE,
    };

    private DateUtil() {
    }

    public static String formatDate(@Nullable Date date, DateFormatStyle style) {
        return formatDate(date, style, TimeZone.getDefault());
    }

    /**
     * A null date gives an empty string; a null zone means the device's zone.
     */
    public static String formatDate(@Nullable Date date, DateFormatStyle style, @Nullable TimeZone timeZone) {
        if (date == null) {
            return "";
        }
        Locale locale = Locale.getDefault();
        SimpleDateFormat format = new SimpleDateFormat(style.getPattern(locale), locale);
        // A null zone falls back to the device zone here too, so both overloads agree.
        format.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
        return format.format(date);
    }

    public static String formatDateInTimeZone(@Nullable Date date, DateFormatStyle style, @Nullable TimeZone timeZone) {
        return formatDate(date, style, timeZone);
    }

    public static String getDateTimeString(@Nullable Date date, DateFormatStyle style, @Nullable TimeZone timeZone) {
        return formatDate(date, style, timeZone);
    }

    /**
     * The time of day as the device's settings show it (12 or 24 hours).
     */
    public static String getTimeString(Date date, Context context) {
        return android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Reads an ISO 8601 date ("2024-03-05") or date-time, with or without fractions of a second and
     * an offset. A date-time without an offset is in the device's zone. Null, blank or unreadable
     * input gives null.
     */
    @Nullable
    public static Date parseIsoDate(@Nullable String iso) {
        return parse(iso, TimeZone.getDefault());
    }

    @Nullable
    public static Date parseISODate(@Nullable String iso) {
        return parseIsoDate(iso);
    }

    /**
     * As {@link #parseIsoDate(String)}, but a value without an offset is in UTC.
     */
    @Nullable
    public static Date parseIsoInstant(@Nullable String iso) {
        // A value that carries an offset is still read with its own offset; only values without
        // one differ from parseIsoDate.
        return parse(iso, TimeZone.getTimeZone("UTC"));
    }

    @Nullable
    private static Date parse(@Nullable String iso, TimeZone zone) {
        if (iso == null) {
            return null;
        }
        // Surrounding whitespace is allowed. A blank string trims to empty, which no pattern
        // matches, so null comes back.
        String text = iso.trim();
        for (String pattern : ISO_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Strict parsing rejects out-of-range fields, such as a 13th month or a 25th hour,
            // instead of rolling them over.
            format.setLenient(false);
            format.setTimeZone(zone);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // The end-position check rejects partial matches. A value ending in hours and minutes
            // fails every pattern that needs seconds, and the date-only pattern stops after the
            // date, so only the minutes pattern reads the whole string.
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * Writes the date-time with the device zone's offset, e.g. "2024-03-05T09:30:00-06:00".
     */
    public static String formatISODate(Date date) {
        // Uses the device's default zone, so the offset written is that zone's offset at the given
        // instant.
        return new SimpleDateFormat(ISO_DATE_TIME, Locale.US).format(date);
    }

    /**
     * Midnight that begins the date's day in the device's zone.
     */
    public static Date getStartOfDay(Date date) {
        // Calendar.getInstance uses the device's zone, so the result is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The day the date is shown under: the start of its day, or null for no date.
     */
    @Nullable
    public static Date toDisplayDate(@Nullable Date date) {
        return date == null ? null : getStartOfDay(date);
    }

    public static boolean isSameDay(@Nullable Date first, @Nullable Date second) {
        // Null on either side gives false, so isToday, isYesterday and isTomorrow are false for
        // null.
        if (first == null || second == null) {
            return false;
        }
        // Comparing the two midnights counts two instants as the same day even when they are
        // nearly 24 hours apart.
        return getStartOfDay(first).equals(getStartOfDay(second));
    }

    public static boolean isToday(@Nullable Date date) {
        return isDaysFromToday(date, 0);
    }

    public static boolean isYesterday(@Nullable Date date) {
        return isDaysFromToday(date, -1);
    }

    public static boolean isTomorrow(@Nullable Date date) {
        return isDaysFromToday(date, 1);
    }

    private static boolean isDaysFromToday(@Nullable Date date, int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add carries across month and year ends, so -1 from the first day of a year
        // lands in the previous year.
        day.add(Calendar.DAY_OF_YEAR, days);
        return isSameDay(date, day.getTime());
    }

    public static boolean isInPast(@Nullable Date date) {
        // A null date counts as not in the past.
        return date != null && date.before(new Date());
    }

    /**
     * An expiration is reached at its own instant.
     */
    public static boolean isExpired(Date expiration) {
        return !expiration.after(new Date());
    }

    /**
     * Calendar days from the date's day to today; negative for a day still to come.
     */
    public static int getDaysSince(Date date) {
        // Both ends are reduced to midnight first, so the time of day doesn't count: late one
        // evening to early the next morning is 1 day. A span across a change to daylight saving
        // time is 23 hours, and 23/24 ≈ 0.96 rounds to 1.
        long span = getStartOfDay(new Date()).getTime() - getStartOfDay(date).getTime();
        // Rounded, as a day that changes to or from daylight saving time is not 24 hours long.
        return (int) Math.round(span / (double) TimeUnit.DAYS.toMillis(1));
    }
}
