package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Container for a collection of {@link TaskInstance}s.
 */

public class TaskGroup implements Matchable, Parcelable {

    /////////////
    // Members //
    /////////////

    protected List taskInstances = new ArrayList<TaskInstance>();

    protected boolean hasActiveInstance = false;
    protected boolean flagged = false;

    protected NotificationGroup notificationGroup = null;
    protected Date groupDate = null;
    protected TaskInfo taskInfo = null;

    /**
     * Both zones start at the default and are replaced by the last instance added through
     * addInstance.
     */
    private TimeZoneInfo startTimeZone = ToDoUtils.getDefaultTimeZoneInfo();

    private TimeZoneInfo endTimeZone = ToDoUtils.getDefaultTimeZoneInfo();

    /////////////////////////
    // Constructor methods //
    /////////////////////////

    /**
     * Main constructor, which takes in a {@link TaskInstance} instance and generates a task group
     * with that instance as the only content.
     *
     * @param ti The {@link TaskInstance} to generate a TaskGroup from
     */
    public TaskGroup(TaskInstance ti) {
        // Ensures field initializers and any default construction run before the first instance is
        // added.
        this();
        addInstance(ti);
    }

    /**
     * Creates an empty TaskGroup.
     */
    public TaskGroup() {
    }

    /**
     * Checks if the Task contained within the TaskGroup has a status of SKIPPED.
     *
     * @return True if the task has been handled as Skipped. False otherwise.
     */
    public boolean isSkipped() {
        return getStatus() == Task.TaskStatus.SKIPPED;
    }

    /////////////////////
    // Primary Methods //
    /////////////////////

    /**
     * Links this task group with a {@link NotificationGroup}.
     *
     * @param notificationGroup The NotificationGroup to link to this TaskGroup.
     */
    public void setNotificationGroup(NotificationGroup notificationGroup) {
        this.notificationGroup = notificationGroup;
    }

    public void setGroupDate(Date groupDate) {
        this.groupDate = groupDate;
    }

    /**
     * Shares the same list object rather than copying it, so later additions to either group are
     * seen by both.
     */
    public void shareTaskInstances(TaskGroup taskGroup) {
        this.taskInstances = taskGroup.taskInstances;
    }

    /**
     * Quick check as to whether the current TaskGroup corresponds to the same {@link NotificationGroup} and date as
     * another given TaskGroup.
     *
     * @param m The Matchable object to compare this TaskGroup with
     * @return True if both TaskGroups have the same groupDate and the same non-null NotificationGroup.
     */
    @Override
    public boolean matches(Matchable m) {
        if (m instanceof TaskGroup) {
            TaskGroup tg = (TaskGroup) m;
            // Throws if this group has no date yet; two groups whose notification groups are both
            // null never match.
            return getGroupDate().equals(tg.getGroupDate()) &&
                    (getNotificationGroup() != null) &&
                    (tg.getNotificationGroup() != null) &&
                    getNotificationGroup().equals(tg.getNotificationGroup());
        } else {
            return false;
        }
    }

    /**
     * Adds a {@link TaskInstance} to this group. The group's {@link NotificationGroup}, date and
     * TaskInfo are taken from the instance if not yet set; the time zones are always taken from it.
     *
     * @param ti The TaskInstance to link to this TaskGroup.
     */
    public void addInstance(TaskInstance ti) {
        taskInstances.add(ti);

        // Once true this flag is never cleared, even if the instance later stops being actionable.
        if (ti.isActionableNow()) {
            hasActiveInstance = true;
        }

        if (notificationGroup == null) {
            notificationGroup = ti.getBucket();
        }

        if (groupDate == null) {
            groupDate = ti.getDueDate();
        }

        if (taskInfo == null) {
            taskInfo = ti.getTaskInfo();
        }
        // Time zones are overwritten on every add, so the group uses the most recently added
        // instance's zones.
        startTimeZone = ti.getTimeZoneSetting().getServerTimeZone();
        endTimeZone = ti.getTimeZoneSetting().getNotificationTimeZone();
    }

    /**
     * Counts the number of tasks in the group which are incomplete AND currently active.
     *
     * @return The number of incomplete and active tasks
     */
    public int countIncomplete() {
        int retVal = 0;
        for (Object obj : taskInstances) {
            TaskInstance ti = (TaskInstance) obj;
            if (ti.isActionableNow() && ti.getTaskStatus() == Task.TaskStatus.INCOMPLETE) {
                retVal++;
            }
        }
        return retVal;
    }

    public NotificationGroup getNotificationGroup() {
        return notificationGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The reminder time is computed from the group date and notification group using the last
     * stored start and end time zones.
     */
    public Date getEffectiveDate() {
        return ToDoUtils.convertReminderTime(getGroupDate(), getNotificationGroup(), startTimeZone,
                endTimeZone);
    }

    public Date getDisplayDate() {
        return DateUtil.toDisplayDate(groupDate);
    }

    public Date getGroupDate() {
        return groupDate;
    }

    /**
     * Determines the status of the group from the statuses of its instances.
     *
     * @return Returns the appropriate Task.TaskStatus for the group
     */
    public Task.TaskStatus getStatus() {
        Task.TaskStatus retVal = Task.TaskStatus.INCOMPLETE;

        int completed = countCompleted();
        int skipped = countSkipped();

        // For example 5 instances with 3 completed and 1 skipped leaves 1 incomplete, so the group
        // stays INCOMPLETE.
        int incomplete = getInstanceCount() - (completed + skipped);

        // An empty group also has 0 incomplete and so reports COMPLETED.
        if (incomplete == 0) {
            // Once every instance is handled, any skipped instance makes the group skipped;
            // otherwise the group is completed.
            retVal = skipped > 0 ? Task.TaskStatus.SKIPPED : Task.TaskStatus.COMPLETED;
        }

        return retVal;
    }

    /**
     * Gets the number of instances the group contains.
     *
     * @return the number of instances in the group
     */
    public int getInstanceCount() {
        return taskInstances.size();
    }

    /**
     * When onlyIfActive is false every INCOMPLETE instance counts; when true only those actionable
     * now.
     */
    public int countIncompleteMatching(boolean onlyIfActive) {
        int retVal = 0;
        for (Object obj : taskInstances) {
            TaskInstance ti = (TaskInstance) obj;

            switch (ti.getTaskStatus()) {
                case INCOMPLETE:
                    if (!onlyIfActive || ti.isActionableNow()) {
                        retVal++;
                    }
                    break;
            }
        }
        return retVal;
    }

    /**
     * Returns the first non-null patient context in insertion order, or null if none has one.
     */
    public PatientContext getPatientContext() {
        for (Object obj : taskInstances) {
            TaskInstance ti = (TaskInstance) obj;
            if (ti.getPatientContext() != null) {
                return ti.getPatientContext();
            }
        }
        return null;
    }

    /**
     * Counts how many tasks are skipped in this group.
     *
     * @return The number of skipped tasks
     */
    public int countSkipped() {
        int retVal = 0;
        for (Object obj : taskInstances) {
            TaskInstance ti = (TaskInstance) obj;
            switch (ti.getTaskStatus()) {
                case SKIPPED:
                    retVal++;
                    break;
            }
        }
        return retVal;
    }

    /**
     * Counts how many tasks are completed in this group.
     *
     * @return The number of completed tasks
     */
    public int countCompleted() {
        int retVal = 0;
        for (Object obj : taskInstances) {
            TaskInstance ti = (TaskInstance) obj;
            switch (ti.getTaskStatus()) {
                case COMPLETED:
                    retVal++;
                    break;
            }
        }
        return retVal;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public List getTaskInstances() {
        return taskInstances;
    }

    ///////////////////////////////////////
    // Additional Setters and Validators //
    ///////////////////////////////////////

    /**
     * Determines if any of the tasks in this group are actionable now.
     *
     * @return TRUE if has an actionable task, FALSE otherwise.
     */
    public boolean hasActiveInstance() {
        return hasActiveInstance;
    }

    /**
     * Checks if this group is considered finished to be handled. Finished means the task group is either
     * Completed or Skipped.
     *
     * @return TRUE if this group has attempted to be handled, FALSE otherwise.
     */
    public boolean isFinished() {
        Task.TaskStatus status = getStatus();
        return (status == Task.TaskStatus.COMPLETED) || (status == Task.TaskStatus.SKIPPED);
    }

    /**
     * Checks whether this task group's effective date is not in the past.
     *
     * @return True if the group's effective date (including time) is in the future, False if in the past
     */
    public boolean isNotPast() {
        // Past time is judged on the zone-adjusted effective date, not the raw group date.
        return !DateUtil.isInPast(getEffectiveDate());
    }

    /**
     * Time zones are not parceled, so a group rebuilt from a Parcel uses the default zones until
     * an instance is added.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(notificationGroup, flags);
        out.writeParcelable(taskInfo, flags);
        ToDoUtils.writeDate(out, groupDate);

        // Array order must match the Parcel constructor: active flag first, flagged second.
        boolean flagsArr[] = new boolean[]{
                hasActiveInstance,
                flagged
        };

        out.writeBooleanArray(flagsArr);
        out.writeTypedList(taskInstances);
    }

    public TaskGroup(Parcel in) {
        this.notificationGroup = in.readParcelable(NotificationGroup.class.getClassLoader());
        this.taskInfo = in.readParcelable(TaskInfo.class.getClassLoader());
        this.groupDate = ToDoUtils.readDate(in);

        boolean flagsArr[] = new boolean[2];
        in.readBooleanArray(flagsArr);
        this.hasActiveInstance = flagsArr[0];
        this.flagged = flagsArr[1];

        // Instances are read directly into the list, so hasActiveInstance comes from the parceled
        // flag rather than being recomputed.
        in.readTypedList(taskInstances, TaskInstance.CREATOR);
    }

    public static final Parcelable.Creator<TaskGroup> CREATOR = new Parcelable.Creator<TaskGroup>() {
        public TaskGroup createFromParcel(Parcel in) {
            return new TaskGroup(in);
        }

        public TaskGroup[] newArray(int size) {
            return new TaskGroup[size];
        }
    };

    /**
     * Checks whether the group's display date is today.
     */
    public boolean isDueToday() {
        // Compares the display form of the group date with today.
        return DateUtil.isToday(DateUtil.toDisplayDate(getGroupDate()));
    }
}
