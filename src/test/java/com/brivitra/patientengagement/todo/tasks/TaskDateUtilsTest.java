/*
 * Checks TaskDateUtils' day arithmetic and its header labels against dates built from the current
 * time, by shifting the calendar day and setting only the hour.
 */
package com.brivitra.patientengagement.todo.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TaskDateUtilsTest {

    /**
     * Minutes and seconds stay those of now; only the day and the hour change.
     */
    private static Date daysFromNow(int days, int hourOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        return calendar.getTime();
    }

    @Test
    public void daysAreCountedByCalendarDayNotByHours() {
        // Hours 0 and 23 of today both give 0. Yesterday at 23:00 gives -1 and tomorrow at 00:00
        // gives 1, even when these are less than a day from now. So the count follows calendar
        // days, not elapsed hours.
        assertEquals(0, TaskDateUtils.getDaysFromToday(daysFromNow(0, 0)));
        assertEquals(0, TaskDateUtils.getDaysFromToday(daysFromNow(0, 23)));
        assertEquals(-1, TaskDateUtils.getDaysFromToday(daysFromNow(-1, 23)));
        assertEquals(1, TaskDateUtils.getDaysFromToday(daysFromNow(1, 0)));
        assertEquals(40, TaskDateUtils.getDaysFromToday(daysFromNow(40, 12)));
    }

    @Test
    public void headerNamesTheNearDaysAndDatesTheOthers() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Today", TaskDateUtils.getDateHeaderText(context, daysFromNow(0, 8)));
        assertEquals("Yesterday", TaskDateUtils.getDateHeaderText(context, daysFromNow(-1, 8)));
        assertEquals("Tomorrow", TaskDateUtils.getDateHeaderText(context, daysFromNow(1, 8)));
        // Two days ahead is not named; the test only requires that the label is not "Tomorrow".
        assertNotEquals("Tomorrow", TaskDateUtils.getDateHeaderText(context, daysFromNow(2, 8)));
    }
}
