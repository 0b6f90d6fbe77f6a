package com.brivitra.patientengagement.todo.models;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Sort order puts the recommended zone first, then preferred zones, then all others by city;
 * compareTo assumes its argument is a TimeZoneInfo.
 */
public class TimeZoneInfo implements Comparable {
    @SerializedName("Title")
    private String _title;
    private boolean preferred = false; // determines if this timezone is a preferred timezone of the current user (not available from server)
    private boolean recommended = false; // determines if this timezone is the recommended timezone to use

    // Non-serialized values
    private TimeZone timeZone;
    private Date referenceDate;
    private String city;
    private String gmtOffset;
    private String shortName;
    private String longName;

    /**
     * Without a reference date, names and offset are computed for the current moment in this zone.
     */
    public TimeZoneInfo(String title) {
        this._title = title;
        init();
    }

    public TimeZoneInfo(String title, Date referenceDate) {
        this._title = title;
        this.referenceDate = referenceDate;
        init();
    }

    /**
     * Formats a millisecond offset as hours and minutes, e.g. -21600000 becomes "-06:00" and
     * 19800000 becomes "05:30".
     */
    private String formatOffset(int offsetInMillis) {
        if (offsetInMillis < 0) {
            // Negative offsets are formatted as their absolute value with a leading minus, so
            // minutes never come out negative.
            return "-" + formatOffset(-offsetInMillis);
        } else {
            return String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(offsetInMillis),
                    TimeUnit.MILLISECONDS.toMinutes(offsetInMillis) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(offsetInMillis))
            );
        }
    }

    /**
     * Derives the non-serialized fields from the title; a Gson-created instance skips the
     * constructor, so the getters call this lazily.
     */
    private void init() {
        timeZone = TimeZone.getTimeZone(_title);
        if (referenceDate == null) {
            Calendar c = Calendar.getInstance(timeZone);
            referenceDate = c.getTime();
        }

        // The city is the last path segment of the zone ID with underscores as spaces, e.g.
        // "America/New_York" gives "New York".
        String[] cities = timeZone.getID().split("/");
        city = cities[cities.length - 1].replace('_',' ');

        // Daylight state at the reference date picks between standard and daylight display names.
        boolean isDaylight = timeZone.inDaylightTime(referenceDate);
        longName = timeZone.getDisplayName(isDaylight,TimeZone.LONG);
        shortName = timeZone.getDisplayName(isDaylight,TimeZone.SHORT);

        // Short names like "CST" get a computed "GMT-06:00" offset; names that already start with
        // "GMT" are reused as the offset.
        if (!shortName.startsWith("GMT")) {
            gmtOffset = "GMT" + formatOffset(getOffsetMillis());
        } else {
            gmtOffset = shortName;
        }

        // Get rid of superfluous formatting
        shortName = shortName.replace("+0","+");
        shortName = shortName.replace(":00","");
    }

    @Override
    public int compareTo(Object tzObj) {
        // If both sides are recommended or both preferred, the order among them falls through to
        // the next rule.
        TimeZoneInfo otherTimeZone = (TimeZoneInfo)tzObj;

         if (this.isRecommended() != otherTimeZone.isRecommended()) return this.isRecommended() ? -1 : 1;

         if (this.isPreferred() != otherTimeZone.isPreferred()) return this.isPreferred() ? -1 : 1;

        // Sort time zones by city for the rest of the time zones.
        return this.getCity().compareTo(otherTimeZone.getCity());
    }

    /**
     * Get the IANA timezone title for this timezone. (e.g., "America/Chicago")
     * @return The title for the timezone.
     */
    public String getTitle() {
        return _title;
    }

    /**
     * Get this timezone's city.
     * @return The city for this timezone.
     */
    public String getCity() {
        if (city == null || city.isEmpty()) init();
        return city;
    }

    /**
     * Get the long name for this timezone. (e.g. "Central Standard Time")
     * @return The long name for this timezone.
     */
    public String getLongName() {
        if (longName == null || longName.isEmpty()) init();
        return longName;
    }

    /**
     * Get this timezone's short name. (e.g. "CST")
     * @return The short name for this timezone.
     */
    public String getShortName() {
        if (shortName == null || shortName.isEmpty()) init();
        return shortName;
    }

    /**
     * Get this timezone's UTC/GMT offset. (e.g. "GMT-06:00")
     * @return This timezone's UTC/GMT offset.
     */
    public String getGmtOffset() {
        if (gmtOffset == null || gmtOffset.isEmpty()) init();
        return gmtOffset;
    }

    /**
     * Gets a Java TimeZone object for this TimeZoneInfo object.
     * @return A Java TimeZone object with the same IANA title.
     */
    public TimeZone getTimeZone() {
        if (timeZone == null) init();
        return timeZone;
    }

    /**
     * Gets this timezone's UTC offset in milliseconds. (Works with daylight savings time)
     * @return This timezone's UTC offset in milliseconds.
     */
    public int getOffsetMillis() {
        if (timeZone == null) init();
        // Checked by ID so the plain GMT zone always reports zero.
        if (timeZone.getID().equals("GMT")) {
            return 0; // GMT does not observe daylight time
        }
        boolean isDaylightTime = timeZone.inDaylightTime(referenceDate);
        int offsetMillis = timeZone.getRawOffset();
        // Daylight time is taken to add exactly one hour to the raw offset.
        if (isDaylightTime) offsetMillis += TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
        return offsetMillis;
    }

    /**
     * Returns whether this object is equal to another object.
     * @param o Other object to compare to this one.
     * @return True if this object is equal to the other, otherwise false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TimeZoneInfo that = (TimeZoneInfo) o;

        // Equality and hashing use only the title; the recommended and preferred flags and derived
        // names are ignored.
        return Objects.equals(_title, that._title);
    }

    /**
     * Returns a hash code generated from this object's attributes.
     * @return The has code for this object.
     */
    @Override
    public int hashCode() {
        return Objects.hash(_title);
    }

    public boolean isRecommended() {
        return recommended;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

}
