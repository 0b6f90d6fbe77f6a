/*
 * Builds TaskInstance objects from hand-written parcels and feeds them to ListItemModel to test
 * how the model splits tasks into overdue, today, future and recent lists. Each list is selected
 * by five flags: completed, future, overdue, today and recent. The same flag set must be passed to
 * every count, lookup and position call for one list. The tests read each list row by row,
 * covering day headers, leading count and link rows, and how a status change removes or keeps
 * rows.
 */
package com.brivitra.patientengagement.todo.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.todo.tasks.TaskCounts;
import com.brivitra.patientengagement.todo.tasks.ToDoCellLinkItem;
import com.brivitra.patientengagement.todo.tasks.ToDoDayHeader;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListItemModelTest {

    /**
     * The writes must follow the exact order in which TaskInstance.CREATOR reads its fields, or
     * every later field is misread. The due time is 09:00 on the day that is the given number of
     * days from today. The id is also used as the instance's instant.
     */
    private static TaskInstance task(String id, int days, Task.TaskStatus status) {
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, days);
        due.set(Calendar.HOUR_OF_DAY, 9);
        TaskInfo info = new TaskInfo();
        info.setTaskId(id);
        info.setDocType(Task.TaskDocType.GENERIC);
        info.setApptModality(Task.ApptModality.UNKNOWN);
        // the parceled form the list hands between screens: info, due date, instant, group,
        // flags, bucket, status, progress, questionnaire and appointment
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(info, 0);
        parcel.writeLong(due.getTimeInMillis());
        parcel.writeString(id);
        parcel.writeString(null);
        parcel.writeBooleanArray(new boolean[]{true, false});
        parcel.writeParcelable(null, 0);
        // The status is stored as an int, narrowed from the enum's long value.
        parcel.writeInt((int) status.getLongValue());
        parcel.writeString(null);
        parcel.writeString(null);
        parcel.writeString(null);
        // Rewinding is required; without it CREATOR would start reading after the last write.
        parcel.setDataPosition(0);
        TaskInstance instance = TaskInstance.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return instance;
    }

    private static ListItemModel model(TaskInstance... instances) {
        ListItemModel model = new ListItemModel();
        // Only the task-instance list is filled; every other source passed to populate is null.
        model.populate(null, null, null, null, null, Arrays.asList(instances), null, null);
        return model;
    }

    /**
     * Row indexes run from 0 to countItems for the same flags, so each list is read exactly as an
     * adapter would read it.
     */
    private static List<Object> rows(ListItemModel model, boolean completed, boolean future, boolean overdue, boolean today, boolean recent) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < model.countItems(completed, future, overdue, today, recent); i++) {
            rows.add(model.getItem(completed, future, overdue, today, recent, i));
        }
        return rows;
    }

    @Test
    public void eachListShowsItsDaysUnderHeadersAndFinishedTasksOnlyWhenAsked() {
        TaskInstance late = task("late", -2, Task.TaskStatus.INCOMPLETE);
        TaskInstance doneLate = task("doneLate", -2, Task.TaskStatus.COMPLETED);
        TaskInstance now = task("now", 0, Task.TaskStatus.INCOMPLETE);
        TaskInstance later = task("later", 3, Task.TaskStatus.INCOMPLETE);
        // The tasks are passed out of date order, so any grouping by day must come from the model
        // itself.
        ListItemModel model = model(later, now, doneLate, late);

        // overdue list, finished shown: past day and today, each under its header
        List<Object> overdue = rows(model, true, false, true, true, false);
        // Five rows: the header for two days ago, late and doneLate in some order, then the today
        // header and now. This fixes the second header at index 3.
        assertEquals(5, overdue.size());
        assertTrue(overdue.get(0) instanceof ToDoDayHeader);
        assertTrue(overdue.containsAll(Arrays.asList(late, doneLate, now)));
        assertTrue(overdue.get(3) instanceof ToDoDayHeader);
        assertFalse(overdue.contains(later));

        // without finished tasks the completed one is gone
        assertFalse(rows(model, false, false, true, true, false).contains(doneLate));

        // the future list has today and the future day, not the overdue one
        List<Object> future = rows(model, true, true, false, true, false);
        assertTrue(future.contains(later) && future.contains(now) && !future.contains(late));

        // Only late counts as overdue, because the completed doneLate is left out. Only later
        // counts as future. Today's task is in neither count.
        assertEquals(1, model.getOverdueCount());
        assertEquals(1, model.getFutureCount());
        assertTrue(model.hasTodayItems());
    }

    @Test
    public void recentListIsTodayWithProgressAndLinks() {
        TaskInstance late = task("late", -1, Task.TaskStatus.INCOMPLETE);
        TaskInstance now = task("now", 0, Task.TaskStatus.INCOMPLETE);
        ListItemModel model = model(late, now);
        // Without a link item the model does not switch to recent-only; adding one is what turns
        // it on.
        assertFalse(model.shouldShowRecentOnly());
        model.addLinkItem(new Date(), new ListItemModel.LinkItem(ToDoCellLinkItem.LinkType.TODAY_TO_OVERDUE));
        assertTrue(model.shouldShowRecentOnly());

        // The recent list starts with a TaskCounts row and then the link row, followed by today's
        // tasks only.
        List<Object> recent = rows(model, false, false, false, false, true);
        assertTrue(recent.get(0) instanceof TaskCounts);
        assertTrue(recent.get(1) instanceof ToDoCellLinkItem);
        assertTrue(recent.contains(now));
        assertFalse(recent.contains(late));
    }

    @Test
    public void finishingTheLastTaskOfADayRemovesTheDay() {
        TaskInstance now = task("now", 0, Task.TaskStatus.INCOMPLETE);
        TaskInstance later = task("later", 2, Task.TaskStatus.INCOMPLETE);
        ListItemModel model = model(now, later);
        // getItemDate gives the day of later's row, and getPositionForDate finds that day's header
        // row in the same list.
        Date day = model.getItemDate(false, true, false, true, false, later);
        int header = model.getPositionForDate(false, true, false, true, false, day);
        assertTrue(model.getItem(false, true, false, true, false, header) instanceof ToDoDayHeader);

        // Completing the only task of that day removes both its row and its header from a list
        // that hides finished tasks, and the call returns true.
        assertTrue(model.applyStatus(later, false, Task.TaskStatus.COMPLETED));
        assertEquals(-1, model.getPositionForDate(false, true, false, true, false, day));
        assertEquals(-1, model.findPosition(false, true, false, true, false, later));
        // shown again with finished tasks, and an undo keeps it in place
        assertTrue(model.findPosition(true, true, false, true, false, later) > 0);
        // Undoing with finished tasks shown leaves the row where it is, so the call returns false.
        // The status is still changed.
        assertFalse(model.applyStatus(later, true, Task.TaskStatus.INCOMPLETE));
        assertEquals(Task.TaskStatus.INCOMPLETE, later.getTaskStatus());
    }
}
