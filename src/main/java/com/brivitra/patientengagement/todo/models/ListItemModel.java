/*
 * Keeps every to-do item with the date it is listed under, sorted by date, and builds on demand
 * the flat row list a list view shows for each mix of five show flags. loadTasks turns the service
 * lists into entries and folds medication instances that have a bucket into MedsBucketTask rows.
 * Link and footer rows live in their own lists and are mixed in while rows are built. getRows
 * caches each built list under a bitmask of the flags. Every change calls rebuild, which re-sorts
 * and empties that cache, so the next count or lookup builds fresh rows; the count methods read
 * the entries directly.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.tasks.StatementListAdapter;
import com.brivitra.patientengagement.todo.tasks.TaskCounts;
import com.brivitra.patientengagement.todo.tasks.TaskDateUtils;
import com.brivitra.patientengagement.todo.tasks.ToDoCellLinkItem;
import com.brivitra.patientengagement.todo.tasks.ToDoDayHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The to-do list's data: every item with the date it belongs to, and the rows shown for each
 * filter. Items fall into three sections by their day: overdue (before today), today and future.
 * A list shows the sections its filter names, a finished item only when finished items are shown;
 * the recent view shows today, with the progress card on top and the links to the overdue and
 * future lists. Each shown day starts with a header row.
 */
public class ListItemModel {

    /**
     * Section codes returned by getSection; they are only compared with each other, so all that
     * matters is that they differ.
     */
    private static final int OVERDUE = 0;
    private static final int TODAY = 1;
    private static final int FUTURE = 2;

    /**
     * A row linking today's list to the overdue or future list.
     */
    public static class LinkItem extends ToDoCellLinkItem {
        public LinkItem(LinkType linkType) {
            super(linkType);
        }
    }

    /**
     * One item of the list with the date it is listed under.
     */
    public static class ListItemModelEntry {
        /**
         * Not final, because saveInstance swaps a newer instance into the entry while the entry
         * keeps its original date.
         */
        private Matchable item;
        private final Date date;

        ListItemModelEntry(Matchable item, Date date) {
            this.item = item;
            // A null date is replaced by the moment of construction, so the comparator in rebuild
            // and the date helpers never receive null.
            this.date = date != null ? date : new Date();
        }

        public Matchable getItem() {
            return item;
        }

        public Date getDate() {
            return date;
        }

        /**
         * Patient-created tasks are kept out of the reminder schedule.
         */
        public boolean isHidden() {
            // Only task instances can be hidden, and only when their TaskInfo's flag is
            // Boolean.TRUE; a null info or a null flag counts as not hidden.
            if (item instanceof TaskInstance) {
                TaskInfo info = ((TaskInstance) item).getTaskInfo();
                return info != null && Boolean.TRUE.equals(info.isHidden());
            }
            return false;
        }
    }

    /**
     * Every listed item, sorted by date after each rebuild; row building and all counts read this
     * list.
     */
    private final List<ListItemModelEntry> entries = new ArrayList<>();
    /**
     * Link rows, used only in the recent view: TODAY_TO_OVERDUE links go before the dated rows and
     * TODAY_TO_FUTURE links after them. A non-empty list also makes shouldShowRecentOnly true.
     */
    private final List<ListItemModelEntry> links = new ArrayList<>();
    /**
     * Footer rows, each placed after the last row of its date's day, and only when that day has at
     * least one shown item.
     */
    private final List<ListItemModelEntry> footers = new ArrayList<>();
    /**
     * Built rows, keyed by the flag bitmask computed in getRows; rebuild empties it.
     */
    private final Map<Integer, List<Matchable>> rows = new HashMap<>();
    private TimeZoneSetting timeZoneSetting;
    /**
     * Set by populate and buildItems; loadTasks alone leaves it unchanged.
     */
    private boolean loaded;

    /**
     * Loads the items and builds the rows.
     */
    public void populate(PatientContext patientContext, List appointments, List healthAdvisories, List additionalItems,
                         List tasks, List taskInstances, List groupTasks, TimeZoneSetting timeZoneSetting) {
        loadTasks(patientContext, appointments, healthAdvisories, additionalItems, tasks, taskInstances, groupTasks, timeZoneSetting);
        loaded = true;
    }

    /**
     * Loads the items; any list may be null. The instances of each task get the task's info, the
     * patient and the time zones; medication instances that share a time-of-day group and a day are
     * gathered into one medication bucket, those of one episode into a group within it.
     */
    public void loadTasks(PatientContext patientContext, List appointments, List healthAdvisories, List additionalItems,
                          List tasks, List taskInstances, List groupTasks, TimeZoneSetting timeZoneSetting) {
        // Only the items are cleared; links and footers survive a reload.
        entries.clear();
        this.timeZoneSetting = timeZoneSetting;
        if (appointments != null) {
            for (Object o : appointments) {
                // The lists are raw, so each element is cast, and an element of the wrong type
                // throws ClassCastException.
                entries.add(new ListItemModelEntry((Appointment) o, ((Appointment) o).getDate()));
            }
        }
        if (healthAdvisories != null) {
            for (Object o : healthAdvisories) {
                entries.add(new ListItemModelEntry((HealthAdvisory) o, ((HealthAdvisory) o).getDueDate()));
            }
        }
        if (additionalItems != null) {
            for (Object o : additionalItems) {
                // Unlike the other lists, elements that are not Matchable are skipped rather than
                // cast. The date comes from getDate by runtime type, and an unknown type gets null
                // and so the current time.
                if (o instanceof Matchable) {
                    entries.add(new ListItemModelEntry((Matchable) o, getDate((Matchable) o)));
                }
            }
        }
        if (tasks != null) {
            // Keyed by bucket number and start of day, so each bucket gets one row per day; the
            // insertion order is later overridden by the sort in rebuild.
            Map<String, MedsBucketTask> buckets = new LinkedHashMap<>();
            for (Object o : tasks) {
                Task task = (Task) o;
                for (Object i : task.getTaskInstances()) {
                    TaskInstance instance = (TaskInstance) i;
                    instance.setTaskInfo(task.getTaskInfo());
                    instance.setPatientContext(patientContext);
                    // A null setting leaves whatever time zone setting the instance already had.
                    if (timeZoneSetting != null) {
                        instance.setTimeZoneSetting(timeZoneSetting);
                    }
                    // Only doc type MAR instances that have a bucket are grouped; every other
                    // instance is listed on its own under its due date.
                    if (instance.getDocType() == Task.TaskDocType.MAR && instance.getBucket() != null) {
                        addToBucket(buckets, instance);
                    } else {
                        entries.add(new ListItemModelEntry(instance, instance.getDueDate()));
                    }
                }
            }
        }
        // Instances given directly are listed as they are; unlike instances taken from tasks, they
        // get no task info, patient or time zone here.
        if (taskInstances != null) {
            for (Object o : taskInstances) {
                entries.add(new ListItemModelEntry((TaskInstance) o, ((TaskInstance) o).getDueDate()));
            }
        }
        if (groupTasks != null) {
            for (Object o : groupTasks) {
                entries.add(new ListItemModelEntry((TaskGroup) o, ((TaskGroup) o).getGroupDate()));
            }
        }
        // Sorts the new entries and empties the row cache.
        rebuild();
    }

    /**
     * Finds or creates the bucket row for the instance's bucket and day, then places the instance.
     * It goes straight into the bucket when it has no group id, otherwise into the bucket's group
     * whose first instance has the same group id, otherwise into a new group. For example, two
     * instances of bucket 2 at 8:00 and 9:00 on one day share the key "2_" plus that day's start
     * in milliseconds; with group ids A and A they end up in one MedsGroupTask.
     */
    private void addToBucket(Map<String, MedsBucketTask> buckets, TaskInstance instance) {
        // A null due date counts as now, matching the fallback for the entry's date.
        Date day = TaskDateUtils.getStartOfDay(instance.getDueDate() != null ? instance.getDueDate() : new Date());
        String key = instance.getBucket().getNumber() + "_" + day.getTime();
        MedsBucketTask bucket = buckets.get(key);
        if (bucket == null) {
            bucket = new MedsBucketTask();
            bucket.setNotificationGroup(instance.getBucket());
            bucket.setGroupDate(instance.getDueDate());
            buckets.put(key, bucket);
            // The bucket is listed under the due date of the instance that created it, so later
            // instances on the same day do not move it.
            entries.add(new ListItemModelEntry(bucket, instance.getDueDate()));
        }
        if (StringUtils.isBlank(instance.getGroupId())) {
            bucket.addInstance(instance);
            return;
        }
        for (MedsGroupTask group : bucket.getGroupTasks()) {
            // A group is identified by its first instance's group id; the instance's own group id
            // is known not to be blank here.
            if (instance.getGroupId().equals(((TaskInstance) group.getTaskInstances().get(0)).getGroupId())) {
                group.addInstance(instance);
                return;
            }
        }
        bucket.addGroupTask(new MedsGroupTask(instance));
    }

    /**
     * Re-sorts, empties the row cache and marks the model as loaded, as populate does.
     */
    public void buildItems(Context context, PatientContext patientContext) {
        rebuild();
        loaded = true;
    }

    /**
     * Links are never sorted and appear in the order they were added.
     */
    public void addLinkItem(Date date, LinkItem linkItem) {
        links.add(new ListItemModelEntry(linkItem, date));
        rebuild();
    }

    public void addFooter(Date date, StatementListAdapter footer) {
        footers.add(new ListItemModelEntry(footer, date));
        rebuild();
    }

    /**
     * Drops the built rows, so they are built again from the items' current state.
     */
    public void rebuild() {
        // Collections.sort is stable, so items with equal dates keep their load order:
        // appointments, advisories, additional items, task instances and buckets, direct
        // instances, then groups.
        Collections.sort(entries, new Comparator<ListItemModelEntry>() {
            @Override
            public int compare(ListItemModelEntry a, ListItemModelEntry b) {
                return a.getDate().compareTo(b.getDate());
            }
        });
        // Rows are rebuilt lazily on the next getRows call, so an item changed without a call to
        // rebuild leaves stale rows in the cache.
        rows.clear();
    }

    /**
     * Picks the date accessor by runtime type for additional items; any other type gives null,
     * which ListItemModelEntry replaces with now.
     */
    private static Date getDate(Matchable item) {
        if (item instanceof TaskInstance) {
            return ((TaskInstance) item).getDueDate();
        } else if (item instanceof TaskGroup) {
            return ((TaskGroup) item).getGroupDate();
        } else if (item instanceof Appointment) {
            return ((Appointment) item).getDate();
        } else if (item instanceof HealthAdvisory) {
            return ((HealthAdvisory) item).getDueDate();
        } else if (item instanceof ScheduledEvent) {
            return ((ScheduledEvent) item).getDate();
        }
        return null;
    }

    private static boolean isTask(Matchable item) {
        return item instanceof TaskInstance || item instanceof TaskGroup;
    }

    /**
     * Whether the item is finished: a resolved task, a finished group, a pending or scheduled
     * advisory, or an appointment whose check-in is completed.
     */
    static boolean isDone(Matchable item) {
        if (item instanceof TaskInstance) {
            return ((TaskInstance) item).isResolved();
        } else if (item instanceof TaskGroup) {
            return ((TaskGroup) item).isFinished();
        } else if (item instanceof HealthAdvisory) {
            HealthAdvisory advisory = (HealthAdvisory) item;
            return advisory.getStatus() == HealthAdvisory.Status.PENDING || advisory.isScheduled();
        } else if (item instanceof Appointment) {
            return ((Appointment) item).getCheckInStatus() == Appointment.ECheckInStatus.COMPLETED;
        }
        return false;
    }

    /**
     * Sorts by the day difference from today given by TaskDateUtils: negative is overdue, zero is
     * today, positive is future.
     */
    private static int getSection(ListItemModelEntry entry) {
        int days = TaskDateUtils.getDaysFromToday(entry.getDate());
        return days < 0 ? OVERDUE : days == 0 ? TODAY : FUTURE;
    }

    /**
     * Finished items are dropped first unless showCompleted is set; then the item's section
     * decides. Today's items show for either showToday or showRecent, so the recent view always
     * includes today.
     */
    private static boolean isShown(ListItemModelEntry entry, boolean showCompleted, boolean showFuture,
                                   boolean showOverdue, boolean showToday, boolean showRecent) {
        if (!showCompleted && isDone(entry.getItem())) {
            return false;
        }
        switch (getSection(entry)) {
            case OVERDUE:
                return showOverdue;
            case TODAY:
                return showToday || showRecent;
            default:
                return showFuture;
        }
    }

    private List<Matchable> getRows(boolean showCompleted, boolean showFuture, boolean showOverdue, boolean showToday, boolean showRecent) {
        // Packs the five flags into bits 0 to 4, giving each of the 32 combinations its own cache
        // slot. For example, showToday with showRecent alone gives 8 | 16 = 24.
        int key = (showCompleted ? 1 : 0) | (showFuture ? 2 : 0) | (showOverdue ? 4 : 0) | (showToday ? 8 : 0) | (showRecent ? 16 : 0);
        List<Matchable> result = rows.get(key);
        // The cached list object itself is returned, so callers see the same list until the next
        // rebuild.
        if (result != null) {
            return result;
        }
        result = new ArrayList<>();
        if (showRecent) {
            TaskCounts counts = getTodayCounts();
            // The progress card is shown when today has any task due or still to come; a day with
            // no tasks leaves it out.
            if (counts.getTotal() + counts.getRemaining() > 0) {
                result.add(counts);
            }
            // Overdue links come after the progress card and before the first day header.
            addLinks(result, ToDoCellLinkItem.LinkType.TODAY_TO_OVERDUE);
        }
        // Day of the previous shown item. It is null until the first one, so the first shown item
        // always gets a header.
        Date day = null;
        for (ListItemModelEntry entry : entries) {
            if (!isShown(entry, showCompleted, showFuture, showOverdue, showToday, showRecent)) {
                continue;
            }
            Date entryDay = TaskDateUtils.getStartOfDay(entry.getDate());
            // Entries are sorted, so a new day means the previous day is over: its footers are
            // emitted, then the new day's header. For example, items at 9:00 and 15:00 on one day
            // and at 8:00 the next give: header, item, item, footers, header, item.
            if (!entryDay.equals(day)) {
                addFooters(result, day);
                day = entryDay;
                result.add(new ToDoDayHeader(entryDay));
            }
            result.add(entry.getItem());
        }
        // Adds the footers of the last shown day; when no item is shown, day is still null and no
        // footer is added.
        addFooters(result, day);
        if (showRecent) {
            // Future links go at the very end, after the last footer.
            addLinks(result, ToDoCellLinkItem.LinkType.TODAY_TO_FUTURE);
        }
        rows.put(key, result);
        return result;
    }

    private void addLinks(List<Matchable> result, ToDoCellLinkItem.LinkType type) {
        for (ListItemModelEntry link : links) {
            if (((ToDoCellLinkItem) link.getItem()).getLinkType() == type) {
                result.add(link.getItem());
            }
        }
    }

    /**
     * Footers for days with no shown item are never emitted.
     */
    private void addFooters(List<Matchable> result, Date day) {
        if (day == null) {
            return;
        }
        for (ListItemModelEntry footer : footers) {
            if (TaskDateUtils.getStartOfDay(footer.getDate()).equals(day)) {
                result.add(footer.getItem());
            }
        }
    }

    /**
     * Today's tasks: those due by now, of which completed are finished, and those still to come.
     */
    private TaskCounts getTodayCounts() {
        int total = 0;
        int completed = 0;
        int remaining = 0;
        Date now = new Date();
        for (ListItemModelEntry entry : entries) {
            if (!isTask(entry.getItem()) || getSection(entry) != TODAY) {
                continue;
            }
            // Only task instances and groups in today's section count. A finished one counts
            // toward both completed and total, whatever its time. An unfinished one counts as
            // remaining if it is due after now, otherwise toward total. At noon, tasks at 8:00
            // done, 10:00 open and 18:00 open give total 2, completed 1, remaining 1.
            if (isDone(entry.getItem())) {
                completed++;
                total++;
            } else if (entry.getDate().after(now)) {
                remaining++;
            } else {
                total++;
            }
        }
        return new TaskCounts(total, completed, remaining);
    }

    /**
     * The percentage of today's due tasks that are finished.
     */
    public float getProgressPercent() {
        TaskCounts counts = getTodayCounts();
        // Gives zero when nothing is due yet, which also avoids dividing by zero; the example
        // above gives 50.
        return counts.getTotal() == 0 ? 0f : 100f * counts.getCompleted() / counts.getTotal();
    }

    public int countItems(boolean showCompleted, boolean showFuture, boolean showOverdue, boolean showToday, boolean showRecent) {
        // Builds the rows for these flags when they are not cached.
        return getRows(showCompleted, showFuture, showOverdue, showToday, showRecent).size();
    }

    public Matchable getItem(boolean showCompleted, boolean showFuture, boolean showOverdue, boolean showToday, boolean showRecent, int position) {
        List<Matchable> list = getRows(showCompleted, showFuture, showOverdue, showToday, showRecent);
        // A position out of range gives null instead of throwing.
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    /**
     * The row of the item, or of an item that stands for the same thing; -1 when it is not shown.
     */
    public int findPosition(boolean showCompleted, boolean showFuture, boolean showOverdue, boolean showToday, boolean showRecent, Matchable item) {
        List<Matchable> list = getRows(showCompleted, showFuture, showOverdue, showToday, showRecent);
        for (int i = 0; i < list.size(); i++) {
            // Identity is checked first; for any other row the result rests on the searched item's
            // matches method.
            if (list.get(i) == item || item.matches(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The date the item is listed under, or null for a row that is no item.
     */
    public Date getItemDate(boolean showCompleted, boolean showFuture, boolean showOverdue, boolean showToday, boolean showRecent, Matchable item) {
        // Headers carry their own date. Other rows are looked up by identity among the entries, so
        // links, footers, the progress card and instances nested in a bucket give null.
        if (item instanceof ToDoDayHeader) {
            return ((ToDoDayHeader) item).getDate();
        }
        for (ListItemModelEntry entry : entries) {
            if (entry.getItem() == item) {
                return entry.getDate();
            }
        }
        return null;
    }

    /**
     * The row of the header of the date's day; -1 when that day shows no items.
     */
    public int getPositionForDate(boolean showCompleted, boolean showFuture, boolean showOverdue, boolean showToday, boolean showRecent, Date date) {
        if (date == null) {
            return -1;
        }
        return findPosition(showCompleted, showFuture, showOverdue, showToday, showRecent, new ToDoDayHeader(date));
    }

    /**
     * Gives the task, or each task of the group, the status and rebuilds the rows.
     *
     * @return whether the item leaves the list, because it is now finished and finished items are
     * hidden
     */
    public boolean applyStatus(Matchable item, boolean showCompleted, Task.TaskStatus status) {
        if (item instanceof TaskInstance) {
            ((TaskInstance) item).setTaskStatus(status);
        } else if (item instanceof TaskGroup) {
            for (Object instance : ((TaskGroup) item).getTaskInstances()) {
                ((TaskInstance) instance).setTaskStatus(status);
            }
        }
        rebuild();
        // The result follows from the status alone, not from isDone; COMPLETED and SKIPPED are the
        // statuses that count as finishing the item.
        return !showCompleted && (status == Task.TaskStatus.COMPLETED || status == Task.TaskStatus.SKIPPED);
    }

    /**
     * Puts the instance in place of the listed instance that stands for the same task.
     */
    public void saveInstance(TaskInstance instance) {
        // Every matching instance entry is replaced, not just the first. Instances held inside
        // buckets are not entries and are left unchanged.
        for (ListItemModelEntry entry : entries) {
            if (entry.getItem() instanceof TaskInstance && instance.matches(entry.getItem())) {
                entry.item = instance;
            }
        }
        rebuild();
    }

    /**
     * Takes over the instances of a bucket that was changed on its own screen.
     */
    public void updateMedsBucketTask(MedsBucketTask task) {
        for (ListItemModelEntry entry : entries) {
            // The listed bucket object stays in place and is filled through copyFrom, so existing
            // references to it still point at the same object.
            if (entry.getItem() instanceof MedsBucketTask && task.matches(entry.getItem())) {
                ((MedsBucketTask) entry.getItem()).copyFrom(task);
            }
        }
        rebuild();
    }

    /**
     * A scheduled event carries no items of its own, so it cannot be expanded.
     *
     * @return -1
     */
    public int expandEvent(ScheduledEvent event) {
        return -1;
    }

    public int countTasks() {
        // Counts entries that are task instances or task groups; each group counts once, however
        // many instances it holds.
        int count = 0;
        for (ListItemModelEntry entry : entries) {
            if (isTask(entry.getItem())) {
                count++;
            }
        }
        return count;
    }

    public int countCompleted() {
        int count = 0;
        for (ListItemModelEntry entry : entries) {
            // Counts the same entries as countTasks, limited to those isDone reports as finished.
            if (isTask(entry.getItem()) && isDone(entry.getItem())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Unfinished tasks that are due later than now.
     */
    public int countUpcoming() {
        int count = 0;
        Date now = new Date();
        for (ListItemModelEntry entry : entries) {
            // Unlike getTodayCounts, this spans every day, not just today.
            if (isTask(entry.getItem()) && !isDone(entry.getItem()) && entry.getDate().after(now)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts open entries in one section. With tasksOnly false, appointments and advisories count
     * too, and any other item type counts whenever its section matches, because isDone is false
     * for it.
     */
    private int countOpen(int section, boolean tasksOnly) {
        int count = 0;
        for (ListItemModelEntry entry : entries) {
            if (getSection(entry) == section && !isDone(entry.getItem()) && (!tasksOnly || isTask(entry.getItem()))) {
                count++;
            }
        }
        return count;
    }

    public int getOverdueCount() {
        return countOpen(OVERDUE, false);
    }

    public int getFutureCount() {
        return countOpen(FUTURE, false);
    }

    public int getOverdueTaskCount() {
        return countOpen(OVERDUE, true);
    }

    public int getFutureTaskCount() {
        return countOpen(FUTURE, true);
    }

    /**
     * True even when all of today's items are finished.
     */
    public boolean hasTodayItems() {
        for (ListItemModelEntry entry : entries) {
            if (getSection(entry) == TODAY) {
                return true;
            }
        }
        return false;
    }

    /**
     * With links to the overdue and future lists, the main list shows only today.
     */
    public boolean shouldShowRecentOnly() {
        return !links.isEmpty();
    }

    public boolean hasTimeZoneData() {
        return timeZoneSetting != null;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public List getEntries() {
        // The live list is returned, so changes made through it bypass rebuild and the row cache.
        return entries;
    }

    /**
     * The number of today's unfinished task instances of each document type, medication buckets and
     * groups counted by their instances.
     */
    public Hashtable toHashtable() {
        // Keyed by doc type; a type with no open instance today has no key, rather than a value of
        // 0.
        Hashtable<Task.TaskDocType, Integer> counts = new Hashtable<>();
        for (ListItemModelEntry entry : entries) {
            if (getSection(entry) != TODAY) {
                continue;
            }
            List<TaskInstance> instances = new ArrayList<>();
            if (entry.getItem() instanceof TaskInstance) {
                instances.add((TaskInstance) entry.getItem());
            } else if (entry.getItem() instanceof MedsBucketTask) {
                instances.addAll(((MedsBucketTask) entry.getItem()).getTaskInstances());
                for (MedsGroupTask group : ((MedsBucketTask) entry.getItem()).getGroupTasks()) {
                    instances.addAll(group.getTaskInstances());
                }
            } else if (entry.getItem() instanceof TaskGroup) {
                instances.addAll(((TaskGroup) entry.getItem()).getTaskInstances());
            }
            for (TaskInstance instance : instances) {
                // Only unresolved instances count; appointments and advisories never add anything
                // here.
                if (!instance.isResolved()) {
                    Integer count = counts.get(instance.getDocType());
                    counts.put(instance.getDocType(), count == null ? 1 : count + 1);
                }
            }
        }
        return counts;
    }
}
