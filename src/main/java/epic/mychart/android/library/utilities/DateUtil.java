/*
 * getFormat maps each DateFormatType to a newly built DateFormat, and the format and parse methods
 * go through it. Server forms use fixed US-locale patterns; display forms use the user's locale
 * and best-pattern skeletons. Many public methods are aliases for formatDateInZone and parseDate.
 * Day arithmetic uses Calendars in the given zone or the device default, and daysBetween uses
 * java.time in the system zone. A new format object is made on every call, so no formatter is
 * shared between calls.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Formats dates for display and for the server, and parses the server's dates.
 */
public final class DateUtil {

    /**
     * The ways a date is written. The SERVER and ISO forms are the ones the server reads and writes.
     */
    public enum DateFormatType {
        SERVER, SERVER_DATE, SERVER_TIME, SERVER_WITH_TIMEZONE, ISO_8601,
        DATE, MEDIUM, LONG, FULL, TIME, TIME_24, DATETIME, MEDIUM_DATE_AND_TIME, FULL_DATE_AND_TIME,
        LONG_WITHOUT_YEAR, FULL_WITHOUT_TIME_OR_YEAR, DAY_IN_WEEK, DAY_IN_WEEK_AND_MONTH,
        DAY_IN_WEEK_AND_FULL_MONTH, MONTH_YEAR, RELATIVE, DAY_WITH_RELATIVE_DATE
    }

    /**
     * Formats whose pattern callers read.
     */
    public enum DateFormatStringType {
        /**
         * MONTH_DATE_SHORT gets a month-and-day pattern; MEDIUM_DATE gets the locale's medium
         * date.
         */
        MEDIUM_DATE, MONTH_DATE_SHORT
    }

    /**
     * .NET ticks (100 ns since 0001-01-01) at the Unix epoch.
     */
    private static final long TICKS_AT_EPOCH = 621355968000000000L;

    private DateUtil() {
    }

    private static Locale getLocale() {
        return LocaleUtil.getCurrentJavaLocale();
    }

    private static String bestPattern(String skeleton) {
        // getBestDateTimePattern orders the skeleton's fields and adds separators to suit the
        // locale, so "MMMd" can become "d MMM" in some locales.
        return android.text.format.DateFormat.getBestDateTimePattern(getLocale(), skeleton);
    }

    /**
     * @return The format of the type, in the given time zone (or the device's when null).
     */
    private static DateFormat getFormat(Context context, DateFormatType type, TimeZone timeZone) {
        Locale locale = getLocale();
        DateFormat format;
        switch (type) {
            case SERVER:
                // Server patterns use Locale.US so digits and field text do not change with the
                // user's language.
                format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                break;
            case SERVER_DATE:
                format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                break;
            case SERVER_TIME:
                format = new SimpleDateFormat("HH:mm:ss", Locale.US);
                break;
            case SERVER_WITH_TIMEZONE:
                // XXX writes and reads the offset in the form +05:00, with Z for UTC.
                format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
                break;
            case ISO_8601:
                format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
                break;
            case DATE:
                format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
                break;
            case MEDIUM:
                format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
                break;
            case LONG:
                format = DateFormat.getDateInstance(DateFormat.LONG, locale);
                break;
            case FULL:
                format = DateFormat.getDateInstance(DateFormat.FULL, locale);
                break;
            case TIME:
                // With a context and the device set to 24-hour time, the locale's best hour-minute
                // pattern is used. Otherwise the locale's short time is used, which may be
                // 12-hour; this includes a null context, which parseDate passes.
                format = context != null && android.text.format.DateFormat.is24HourFormat(context)
                        ? new SimpleDateFormat(bestPattern("Hm"), locale)
                        : DateFormat.getTimeInstance(DateFormat.SHORT, locale);
                break;
            case TIME_24:
                format = new SimpleDateFormat(bestPattern("Hm"), locale);
                break;
            case DATETIME:
                format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
                break;
            case MEDIUM_DATE_AND_TIME:
                format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
                break;
            case FULL_DATE_AND_TIME:
                format = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, locale);
                break;
            case LONG_WITHOUT_YEAR:
                format = new SimpleDateFormat(bestPattern("MMMMd"), locale);
                break;
            case FULL_WITHOUT_TIME_OR_YEAR:
            // Both of these types use one weekday, month and day pattern.
            case DAY_IN_WEEK_AND_FULL_MONTH:
                format = new SimpleDateFormat(bestPattern("EEEEMMMMd"), locale);
                break;
            case DAY_IN_WEEK:
                format = new SimpleDateFormat("EEEE", locale);
                break;
            case DAY_IN_WEEK_AND_MONTH:
                format = new SimpleDateFormat(bestPattern("EEEMMMd"), locale);
                break;
            case MONTH_YEAR:
                format = new SimpleDateFormat(bestPattern("MMMMyyyy"), locale);
                break;
            // RELATIVE and DAY_WITH_RELATIVE_DATE reach this case when getFormat gets them
            // directly, as parseDate can pass them, and so get the medium date.
            default:
                format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
                break;
        }
        // Every format, the server forms included, uses the passed zone or the device default.
        format.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
        return format;
    }

    public static DateFormat getFormat(DateFormatStringType type) {
        if (type == DateFormatStringType.MONTH_DATE_SHORT) {
            return new SimpleDateFormat(bestPattern("MMMd"), getLocale());
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale());
    }

    //region Formatting
    /**
     * Writes the date in the given form; RELATIVE and DAY_WITH_RELATIVE_DATE say "Today" and the
     * like for dates near today. A null date gives an empty string.
     */
    public static String formatDateInZone(Context context, Date date, DateFormatType type, TimeZone timeZone) {
        if (date == null) {
            return "";
        }
        if (type == DateFormatType.RELATIVE || type == DateFormatType.DAY_WITH_RELATIVE_DATE) {
            TimeZone zone = timeZone != null ? timeZone : TimeZone.getDefault();
            // Relative wording applies when the date, or the date one day earlier or later, falls
            // on today in the zone. For example, 10:00 tomorrow qualifies because one day earlier
            // is today.
            if (isTodayInZone(date, zone) || isTodayInZone(new Date(date.getTime() - TimeUnit.DAYS.toMillis(1)), zone)
                    || isTodayInZone(new Date(date.getTime() + TimeUnit.DAYS.toMillis(1)), zone)) {
                // DAY_IN_MILLIS as the minimum resolution makes the span be reported in days.
                return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString();
            }
            // Other dates fall back: RELATIVE to the medium date, and DAY_WITH_RELATIVE_DATE to
            // weekday, short month and day.
            type = type == DateFormatType.RELATIVE ? DateFormatType.MEDIUM : DateFormatType.DAY_IN_WEEK_AND_MONTH;
        }
        return getFormat(context, type, timeZone).format(date);
    }

    public static String formatDateType(Context context, Date date, DateFormatType type) {
        return formatDateInZone(context, date, type, null);
    }

    public static String formatDateInZone(Context context, Date date, DateFormatType type) {
        return formatDateInZone(context, date, type, null);
    }

    public static String formatDate(Context context, Date date, DateFormatType type) {
        return formatDateType(context, date, type);
    }

    public static String formatDate(Context context, Date date, DateFormatType type, TimeZone timeZone) {
        return formatDateInZone(context, date, type, timeZone);
    }

    public static String formatWithType(Context context, Date date, DateFormatType type) {
        return formatDateType(context, date, type);
    }

    public static String format(Context context, Date date, DateFormatType type) {
        return formatDateType(context, date, type);
    }

    /**
     * @return The date in the medium form, such as "Jan 5, 2024".
     */
    public static String formatDate(Context context, Date date) {
        return formatDateType(context, date, DateFormatType.MEDIUM);
    }

    public static String formatDate(Context context, Object date) {
        // The cast throws ClassCastException for an object that is not a Date; null passes through
        // and gives an empty string.
        return formatDate(context, (Date) date);
    }

    public static String formatWithPattern(Date date, String pattern) {
        // Formats in the device's zone with the user's locale; an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern, getLocale()).format(date);
    }

    private static String formatInZone(Date date, String pattern, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, getLocale());
        format.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
        return format.format(date);
    }

    public static String formatDayOfMonth(Date date, TimeZone timeZone) {
        // The pattern "d" gives "5" for the fifth, with no leading zero.
        return formatInZone(date, "d", timeZone);
    }

    public static String formatShortMonth(Date date, TimeZone timeZone) {
        return formatInZone(date, "MMM", timeZone);
    }

    public static String formatMonthName(Date date, TimeZone timeZone) {
        return formatInZone(date, "MMMM", timeZone);
    }

    public static String formatYear(Date date, TimeZone timeZone) {
        return formatInZone(date, "yyyy", timeZone);
    }
    //endregion

    //region Parsing
    /**
     * Reads the whole text in the given form.
     *
     * @return The date, or null if the text is empty or not in that form.
     */
    public static Date parseDate(String text, DateFormatType type) {
        if (StringValidator.isEmpty(text)) {
            return null;
        }
        ParsePosition position = new ParsePosition(0);
        // A null context makes TIME use the locale's short time. Parsing starts at index 0 and
        // stops at the first character the format cannot read.
        Date date = getFormat(null, type, null).parse(text.trim(), position);
        // Leftover text rejects the parse: "2024-01-05T10:00" read as SERVER_DATE stops at index
        // 10 of 16 and gives null. This lets parseDate(String) try each form in turn.
        return position.getIndex() == text.trim().length() ? date : null;
    }

    /**
     * Reads a date the server wrote, in any of its forms.
     */
    public static Date parseDate(String text) {
        // Forms are tried from the longest pattern to the shortest, and the first one that reads
        // the whole text wins; null or empty text fails every form and gives null.
        for (DateFormatType type : new DateFormatType[]{DateFormatType.ISO_8601, DateFormatType.SERVER_WITH_TIMEZONE,
                DateFormatType.SERVER, DateFormatType.SERVER_DATE}) {
            Date date = parseDate(text, type);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    public static Date parseIsoDate(String text) {
        return parseDate(text);
    }

    public static Date parseInstant(String text) {
        return parseDate(text);
    }

    public static Date parseDateTimeString(String text) {
        return parseDate(text);
    }

    public static Date parseDateOnly(String text) {
        return parseDate(text, DateFormatType.SERVER_DATE);
    }

    public static Date stringToDate(String text, DateFormatType type) {
        return parseDate(text, type);
    }

    public static Date stringToDate(String text) {
        return parseDate(text);
    }

    /**
     * @return The time zone with the id, or null if there is no id.
     */
    public static TimeZone parseTimeZone(String timeZoneId) {
        // TimeZone.getTimeZone returns GMT, not null, for an id it does not know.
        return StringValidator.isEmpty(timeZoneId) ? null : TimeZone.getTimeZone(timeZoneId);
    }

    /**
     * @return The date of .NET ticks (100 ns steps since the year 1).
     */
    public static Date fromTicks(long ticks) {
        // A tick is 100 ns, so 10,000 ticks make a millisecond: TICKS_AT_EPOCH + 10,000 gives 1 ms
        // after the epoch. Integer division drops the part below a millisecond, rounding toward
        // zero.
        return new Date((ticks - TICKS_AT_EPOCH) / 10000);
    }

    public static long toTicks(Date date) {
        // The inverse of fromTicks, except for the part below a millisecond that fromTicks drops.
        return date.getTime() * 10000 + TICKS_AT_EPOCH;
    }

    public static Date getDateFromMillis(long millis) {
        return new Date(millis);
    }

    public static long getMillisFromDate(Date date) {
        return date.getTime();
    }

    /**
     * @return A date as the number yyyyMMdd; the month is 1 to 12.
     */
    public static int getCompactDate(int year, int month, int day) {
        // Example: 2024, 3, 7 gives 20240307.
        return year * 10000 + month * 100 + day;
    }

    /**
     * @return A date and time as the number yyyyMMddHHmm; the month is 1 to 12.
     */
    public static long getCompactTimestamp(int year, int month, int day, int hour, int minute) {
        // Multiplied as a long because yyyyMMdd times 10,000 is beyond the int range: 20240307 at
        // 14:05 gives 202403071405.
        return getCompactDate(year, month, day) * 10000L + hour * 100L + minute;
    }
    //endregion

    //region Day arithmetic
    private static Calendar calendarOf(Date date, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone != null ? timeZone : TimeZone.getDefault());
        calendar.setTime(date);
        return calendar;
    }

    public static void setToStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static Date getStartOfDay(Date date) {
        Calendar calendar = calendarOf(date, null);
        setToStartOfDay(calendar);
        return calendar.getTime();
    }

    public static Date startOfDay(Date date) {
        return getStartOfDay(date);
    }

    /**
     * @return The last millisecond of the date's day.
     */
    public static Date getEndOfDay(Date date) {
        // The next midnight minus 1 ms. Going through Calendar makes days of 23 or 25 hours around
        // daylight-saving changes still end at 23:59:59.999.
        Calendar calendar = calendarOf(getStartOfDay(date), null);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static Date endOfDay(Date date) {
        return getEndOfDay(date);
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = calendarOf(date, null);
        // Calendar day arithmetic keeps the wall-clock time across daylight-saving changes instead
        // of adding fixed 24-hour blocks.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * @return The date of the first day with the time of the second.
     */
    public static Date combineDateAndTime(Date date, Date time) {
        Calendar day = calendarOf(date, null);
        Calendar clock = calendarOf(time, null);
        // Only the four time fields are copied, and the year, month and day stay from the first
        // date; both dates are read in the device's zone.
        day.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, clock.get(Calendar.SECOND));
        day.set(Calendar.MILLISECOND, clock.get(Calendar.MILLISECOND));
        return day.getTime();
    }

    /**
     * @return The number of calendar days from the first date to the second; negative if the
     * second is earlier.
     */
    public static int daysBetween(Date first, Date second) {
        // Compared as local dates, so 23:00 to 01:00 the next day counts as 1 even though only two
        // hours pass.
        LocalDate from = first.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate to = second.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return (int) ChronoUnit.DAYS.between(from, to);
    }

    /**
     * @return {@link #daysBetween}, but no more than the limit.
     */
    public static int daysBetweenLimited(Date first, Date second, int limit) {
        // The limit is only an upper bound; a negative result is returned unchanged.
        return Math.min(daysBetween(first, second), limit);
    }

    /**
     * @return The date with the given calendar fields (such as Calendar.SECOND) cleared to their least value.
     */
    public static Date truncate(Date date, int[] fields) {
        Calendar calendar = calendarOf(date, null);
        for (int field : fields) {
            // Each field is set to its least value for this calendar, such as 0 for HOUR_OF_DAY or
            // 1 for DAY_OF_MONTH.
            calendar.set(field, calendar.getActualMinimum(field));
        }
        return calendar.getTime();
    }

    public static boolean isSameTruncated(Date first, Date second, int[] fields) {
        // If either date is null, the result is false.
        return first != null && second != null && truncate(first, fields).equals(truncate(second, fields));
    }

    /**
     * Clearing the fields below the day makes two times on the same day compare equal.
     */
    private static final int[] BELOW_DAY = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
    private static final int[] BELOW_MINUTE = {Calendar.SECOND, Calendar.MILLISECOND};

    public static boolean isSameDay(Date first, Date second) {
        return isSameTruncated(first, second, BELOW_DAY);
    }

    public static boolean isSameMinute(Date first, Date second) {
        return isSameTruncated(first, second, BELOW_MINUTE);
    }

    public static boolean isSameDateTime(Date first, Date second) {
        return isSameMinute(first, second);
    }

    public static boolean isSameMonth(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = calendarOf(first, null);
        Calendar b = calendarOf(second, null);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }

    public static boolean isInCurrentYear(Date date) {
        // Compared with the current year in the device's zone.
        return date != null && calendarOf(date, null).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    public static boolean isTodayInZone(Date date, TimeZone timeZone) {
        if (date == null) {
            return false;
        }
        Calendar day = calendarOf(date, timeZone);
        Calendar today = calendarOf(new Date(), timeZone);
        // The year and the day of the year must both match, so the same date a year ago is not
        // today.
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(Date date) {
        return isTodayInZone(date, null);
    }

    public static boolean isTomorrow(Date date) {
        // A date is tomorrow when, moved one day earlier, it would be today.
        return date != null && isToday(addDays(date, -1));
    }

    public static boolean isWeekend(Date date) {
        int day = calendarOf(date, null).get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    /**
     * @return The earliest date a reading may have: January 1, 1900.
     */
    public static Date getMinimumDate() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time, so the result is exactly midnight, not midnight plus the
        // time of day now.
        calendar.clear();
        calendar.set(1900, Calendar.JANUARY, 1);
        return calendar.getTime();
    }

    private static Date startOfToday(int field, int amount, int startField) {
        // The locale decides the first day of the week used below; the zone is the device's.
        Calendar calendar = Calendar.getInstance(getLocale());
        setToStartOfDay(calendar);
        calendar.add(field, amount);
        if (startField == Calendar.DAY_OF_WEEK) {
            // Moves to the locale's first weekday within the shifted week, such as Sunday in the
            // US or Monday in much of Europe.
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        } else if (startField != 0) {
            // Otherwise the field goes to its least value: day 1 of the month or of the year.
            calendar.set(startField, calendar.getActualMinimum(startField));
        }
        return calendar.getTime();
    }

    public static Date firstDayOfLastWeek() {
        // Start of the first day of the week before this one.
        return startOfToday(Calendar.WEEK_OF_YEAR, -1, Calendar.DAY_OF_WEEK);
    }

    public static Date firstDayOfLastMonth() {
        return startOfToday(Calendar.MONTH, -1, Calendar.DAY_OF_MONTH);
    }

    public static Date firstDayOfLastYear() {
        return startOfToday(Calendar.YEAR, -1, Calendar.DAY_OF_YEAR);
    }
    //endregion
}
