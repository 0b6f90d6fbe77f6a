/*
 * Groups a deserialized list of inpatient events into timeline sections for yesterday, earlier
 * today, later today and tomorrow. buildSections walks the "Events" list once and resolves each
 * event's start and end. It prefers the parsed ISO string and falls back to the Date field. Each
 * event goes into one of four buckets, and each non-empty bucket is sorted by sortByDate. The
 * result holds one section per non-empty bucket, in chronological order, with localized names read
 * from the given Context.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.models.TimelineSection;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class InpatientSchedule {
    /**
     * Filled by Gson from the "Events" key; buildSections iterates it directly.
     */
    @SerializedName("Events")
    private ArrayList<InpatientEvent> _events;

    /**
     * Sorts the list in place by start time, resolved the same way as in buildSections: ISO string
     * first, then the Date field.
     */
    private void sortByDate(ArrayList<InpatientEvent> list) {
        java.util.Collections.sort(list, new Comparator<InpatientEvent>() {
            @Override
            public int compare(InpatientEvent lhs, InpatientEvent rhs) {

                Date lStart = DateUtil.parseIsoDate(lhs.getStartISOTime());
                if (lStart == null) {
                    lStart = lhs.getStart();
                }
                Date rStart = DateUtil.parseIsoDate(rhs.getStartISOTime());
                if (rStart == null) {
                    rStart = rhs.getStart();
                }
                // Two resolved starts compare chronologically; otherwise an event without a start
                // goes after one with a start, e.g. lhs null and rhs set returns 1.
                if (lStart != null && rStart != null) {
                    return lStart.compareTo(rStart);
                } else {
                    // Used when an event has neither a parsable ISO string nor a Date field; such
                    // events sort last.
                    return lStart == null ? (rStart == null ? 0 : 1) : -1;
                }

            }

            @Override
            public boolean equals(Object object) {
                return false;
            }
        });
    }

    /**
     * Returns an empty list for a null Context, since every section name needs getString;
     * otherwise returns only the non-empty sections.
     */
    public ArrayList<TimelineSection<InpatientEvent>> buildSections(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }

        ArrayList<InpatientEvent> yesterday = new ArrayList<>();
        ArrayList<InpatientEvent> alreadyHappenedToday = new ArrayList<>();
        ArrayList<InpatientEvent> supposedToHappenToday = new ArrayList<>();
        ArrayList<InpatientEvent> tomorrow = new ArrayList<>();
        // Captured once, so every event in one call is judged against the same instant.
        Date now = new Date();

        for (InpatientEvent li : _events) {

            Date eventStart = DateUtil.parseIsoDate(li.getStartISOTime());
            if (eventStart == null) {
                eventStart = li.getStart();
            }
            // An event with no ISO start and no Date start cannot be placed on a day and is
            // skipped.
            if (eventStart == null) {
                // If missing/invalid StartTime, do not add to timeline.
                continue;
            }

            Date eventEnd = DateUtil.parseIsoDate(li.getEndISOTime());
            if (eventEnd == null) {
                eventEnd = li.getEnd();
            }
            // With no end at all, the start stands in, so a start-only event counts as past once
            // its start time passes.
            if (eventEnd == null) {
                eventEnd = eventStart;
            }

            // The day is chosen by start, and the before/after split inside today by end. For
            // example, at 14:00 an event from 09:00 to 10:00 goes to earlier today, but one from
            // 13:00 to 15:00 goes to later today because its end is not before now. Events on any
            // other day fall through every branch and are dropped.
            if (DateUtil.isYesterday(eventStart)) {
                yesterday.add(li);
            } else if (DateUtil.isToday(eventStart)) {
                // Events in the "Today" section can either be in the past or the future.
                // The corresponding section headers will be named and sorted accordingly.
                if (eventEnd.before(now)) {
                    alreadyHappenedToday.add(li);
                } else {
                    supposedToHappenToday.add(li);
                }
            } else if (DateUtil.isTomorrow(eventStart)) {
                tomorrow.add(li);
            }

        }

        // Sections are added yesterday, earlier today, later today, tomorrow; the first two pass
        // true as the last constructor argument and the other two pass false.
        ArrayList<TimelineSection<InpatientEvent>> result = new ArrayList<>();

        if (yesterday.size() > 0) {
            sortByDate(yesterday);
            String name = context.getString(R.string.wp_happening_soon_section_name_yesterday);
            result.add(new TimelineSection<InpatientEvent>(yesterday, name, true));
        }

        if (alreadyHappenedToday.size() > 0) {
            sortByDate(alreadyHappenedToday);
            String name = context.getString(R.string.wp_happening_soon_section_name_earlier_today);
            result.add(new TimelineSection<InpatientEvent>(alreadyHappenedToday, name, true));
        }

        if (supposedToHappenToday.size() > 0) {
            sortByDate(supposedToHappenToday);
            String name = context.getString(R.string.wp_happening_soon_section_name_later_today);
            result.add(new TimelineSection<InpatientEvent>(supposedToHappenToday, name, false));
        }

        if (tomorrow.size() > 0) {
            sortByDate(tomorrow);
            String name = context.getString(R.string.wp_happening_soon_section_name_tomorrow);
            result.add(new TimelineSection<InpatientEvent>(tomorrow, name, false));
        }

        return result;
    }
}
