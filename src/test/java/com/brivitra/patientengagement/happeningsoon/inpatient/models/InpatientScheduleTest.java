/*
 * Checks how an InpatientSchedule, parsed straight from JSON by Gson, groups its events into
 * TimelineSection day buckets relative to the current moment. The events are fed in shuffled
 * order, with one a week old and one lacking a start time. The test flattens the resulting
 * sections into titles and display names, so one pass verifies grouping, ordering within a day,
 * dropping of unusable events and the past flag together.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import static org.junit.Assert.assertEquals;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.happeningsoon.models.TimelineSection;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InpatientScheduleTest {

    /**
     * Formats a local time `days` days from today at the given clock time, with milliseconds left
     * at their current value. The cases at(0, 0, 0, 1) and at(0, 23, 59, 58) sit at the two edges
     * of today, so the split between Earlier today and Later today falls on the current time.
     */
    private static String at(int days, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return DateUtil.formatISODate(calendar.getTime());
    }

    /**
     * Builds an event whose name serves as both EventId and DisplayName, with explicit start and
     * end times.
     */
    private static String event(String name, String start, String end) {
        return "{\"EventId\":\"" + name + "\",\"DisplayName\":\"" + name + "\",\"StartISOTime\":\"" + start
                + "\",\"EndISOTime\":\"" + end + "\"}";
    }

    @Test
    public void eventsFallIntoDaySectionsInTimeOrderAndOthersAreDropped() {
        // The week-old event and the one without StartISOTime are expected to be dropped; every
        // other event lands in one of four day sections.
        String json = "{\"Events\":["
                + event("tomorrow late", at(1, 20, 0, 0), at(1, 21, 0, 0)) + ","
                + event("last week", at(-7, 9, 0, 0), at(-7, 10, 0, 0)) + ","
                + event("later today", at(0, 23, 59, 58), at(0, 23, 59, 59)) + ","
                + event("tomorrow early", at(1, 8, 0, 0), at(1, 9, 0, 0)) + ","
                + event("earlier today", at(0, 0, 0, 1), at(0, 0, 0, 2)) + ","
                + event("yesterday", at(-1, 9, 0, 0), at(-1, 10, 0, 0)) + ","
                + "{\"EventId\":\"no start\",\"DisplayName\":\"no start\"}]}";
        InpatientSchedule schedule = new Gson().fromJson(json, InpatientSchedule.class);

        // The Robolectric application supplies the Context that buildSections takes.
        ArrayList<TimelineSection<InpatientEvent>> sections = schedule.buildSections(RuntimeEnvironment.getApplication());

        List<String> titles = new ArrayList<>();
        List<String> events = new ArrayList<>();
        for (TimelineSection<InpatientEvent> section : sections) {
            titles.add(section.getTitle());
            for (InpatientEvent event : section.getEvents()) {
                events.add(event.getDisplayName());
            }
        }
        // Sections run oldest first. Within Tomorrow, the 08:00 event comes before the 20:00 one
        // even though it appears later in the input.
        assertEquals(List.of("Yesterday", "Earlier today", "Later today", "Tomorrow"), titles);
        assertEquals(List.of("yesterday", "earlier today", "later today", "tomorrow early", "tomorrow late"), events);
        // Only Yesterday and Earlier today count as past; Later today is not past even though it
        // shares today's date.
        assertEquals(List.of(true, true, false, false),
                List.of(sections.get(0).getIsPast(), sections.get(1).getIsPast(), sections.get(2).getIsPast(), sections.get(3).getIsPast()));
    }
}
