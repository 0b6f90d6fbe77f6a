/*
 * Checks DateUtil's ISO parsing and formatting, its calendar-day comparisons and its checks
 * against the current time. setUp pins the default zone to America/Chicago and the locale to US,
 * so parsed dates and formatted text do not depend on the machine. tearDown restores the saved
 * defaults for later tests.
 */
package com.brivitra.patientengagement.core.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {
    private static final TimeZone CHICAGO = TimeZone.getTimeZone("America/Chicago");
    private TimeZone savedZone;
    private Locale savedLocale;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        TimeZone.setDefault(CHICAGO);
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }

    /**
     * Builds a Date in the given zone from a one-based month, shifted to Calendar's zero-based
     * month, so at(2024, 3, 5, ...) is March 5. clear() zeroes the seconds and milliseconds that
     * set() leaves untouched, so equality with parsed dates is exact.
     */
    private static Date at(int year, int month, int day, int hour, int minute, TimeZone zone) {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void parsesTheIsoFormsTheServicesSend() {
        assertEquals(at(2024, 3, 5, 0, 0, CHICAGO), DateUtil.parseIsoDate("2024-03-05"));
        // The explicit -06:00 offset wins over the Chicago default: 09:30 at that offset is 15:30
        // UTC.
        assertEquals(at(2024, 3, 5, 15, 30, TimeZone.getTimeZone("UTC")), DateUtil.parseIsoDate("2024-03-05T09:30:00-06:00"));
        assertEquals(at(2024, 3, 5, 9, 30, CHICAGO), DateUtil.parseISODate("2024-03-05T09:30:00"));
        assertEquals(at(2024, 3, 5, 9, 30, TimeZone.getTimeZone("UTC")).getTime() + 250,
                DateUtil.parseIsoDate("2024-03-05T09:30:00.250Z").getTime());
        // An instant without an offset is in UTC, a date-time in the device's zone.
        assertEquals(at(2024, 3, 5, 9, 30, TimeZone.getTimeZone("UTC")), DateUtil.parseIsoInstant("2024-03-05T09:30:00"));
    }

    @Test
    public void unreadableInputGivesNoDate() {
        assertNull(DateUtil.parseIsoDate(null));
        assertNull(DateUtil.parseIsoDate(""));
        assertNull(DateUtil.parseIsoDate("March 5"));
        // The shape is right but month 13 and day 45 must give null, so invalid fields may not
        // roll over into a later date. The trailing-text case below requires the whole string to
        // be read.
        assertNull(DateUtil.parseIsoDate("2024-13-45"));
        assertNull(DateUtil.parseIsoDate("2024-03-05 trailing"));
    }

    @Test
    public void isoTextReadsBackAsTheSameInstant() {
        Date date = new Date(1709652600000L);
        // Formatting and parsing back must keep the instant exactly, so the text may not drop
        // anything the parser needs.
        assertEquals(date, DateUtil.parseISODate(DateUtil.formatISODate(date)));
    }

    @Test
    public void formatsInTheStyleAndZoneAsked() {
        Date date = at(2024, 3, 5, 23, 30, CHICAGO);
        assertEquals("March 5, 2024", DateUtil.formatDate(date, DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR));
        assertEquals("Mar 5, 2024", DateUtil.formatDate(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR));
        assertEquals("3/5/2024", DateUtil.formatDate(date, DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
        // 23:30 in Chicago is already the next day in UTC.
        assertEquals("3/6/2024", DateUtil.formatDateInTimeZone(date, DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR, TimeZone.getTimeZone("UTC")));
        // A null date formats as the empty string rather than throwing.
        assertEquals("", DateUtil.formatDate(null, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE));
    }

    @Test
    public void comparesCalendarDaysNotHours() {
        // These cases run against the real clock, so only the day offset and the hour are fixed.
        // Yesterday at 23:00 can be only hours before now, yet it is a different day, and
        // getDaysSince must give 1. Early tomorrow gives -1.
        Calendar now = Calendar.getInstance();
        Calendar lateYesterday = (Calendar) now.clone();
        lateYesterday.add(Calendar.DAY_OF_YEAR, -1);
        lateYesterday.set(Calendar.HOUR_OF_DAY, 23);
        Calendar earlyTomorrow = (Calendar) now.clone();
        earlyTomorrow.add(Calendar.DAY_OF_YEAR, 1);
        earlyTomorrow.set(Calendar.HOUR_OF_DAY, 0);

        assertTrue(DateUtil.isToday(now.getTime()));
        assertTrue(DateUtil.isYesterday(lateYesterday.getTime()));
        assertFalse(DateUtil.isToday(lateYesterday.getTime()));
        assertTrue(DateUtil.isTomorrow(earlyTomorrow.getTime()));
        assertTrue(DateUtil.isSameDay(at(2024, 3, 5, 0, 1, CHICAGO), at(2024, 3, 5, 23, 59, CHICAGO)));
        assertFalse(DateUtil.isSameDay(at(2024, 3, 5, 23, 59, CHICAGO), at(2024, 3, 6, 0, 1, CHICAGO)));
        assertEquals(1, DateUtil.getDaysSince(lateYesterday.getTime()));
        assertEquals(-1, DateUtil.getDaysSince(earlyTomorrow.getTime()));
    }

    @Test
    public void expiryAndPastAreAgainstNow() {
        Date aSecondAgo = new Date(System.currentTimeMillis() - 1000);
        Date inAMinute = new Date(System.currentTimeMillis() + 60_000);
        assertTrue(DateUtil.isExpired(aSecondAgo));
        assertTrue(DateUtil.isInPast(aSecondAgo));
        assertFalse(DateUtil.isExpired(inAMinute));
        assertFalse(DateUtil.isInPast(inAMinute));
        // A null date never counts as in the past.
        assertFalse(DateUtil.isInPast(null));
    }
}
