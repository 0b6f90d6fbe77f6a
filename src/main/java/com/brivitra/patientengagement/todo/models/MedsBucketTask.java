/*
 * Groups a bucket of medication task instances, inherited from TaskGroup, together with nested
 * MedsGroupTask entries, and counts both when reporting progress. Each counting override adds the
 * group tasks' share to the parent's result. getStatusMessage turns the completed, skipped and
 * remaining totals into a localized summary. Parcelling writes the parent's state first and then
 * the group tasks as a typed list, and the Parcel constructor reads them in the same order.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.R;

import java.util.ArrayList;
import java.util.List;

public class MedsBucketTask extends TaskGroup {

    /**
     * Nested groups, counted alongside the inherited task instances. Every constructor initializes
     * this list.
     */
    private List<MedsGroupTask> groupTasks;
    public MedsBucketTask() {
        super();
        groupTasks = new ArrayList<>();
    }

    public MedsBucketTask(TaskInstance taskInstance) {
        super(taskInstance);
        groupTasks = new ArrayList<>();
    }

    /**
     * Assigns the source's lists directly, so both objects share the same lists afterwards, and a
     * change made through one shows in the other.
     */
    public void copyFrom(MedsBucketTask source) {
        taskInstances = source.taskInstances;
        groupTasks = source.groupTasks;
    }

    public void addGroupTask(MedsGroupTask groupTask) {
        groupTasks.add(groupTask);
    }

    @Override
    public int getInstanceCount() {
        // Each group task counts as one instance; for example, 3 instances from the parent plus 2
        // group tasks give 5.
        return super.getInstanceCount() + getGroupTasks().size();
    }

    /**
     * Remaining is the total minus the completed and skipped counts. For example, 5 instances with
     * 2 completed and 1 skipped leave 2 remaining, which picks the taken, not-taken and remaining
     * message with 2, 1 and 2. When nothing is completed or skipped, including an empty bucket of
     * 0 instances, the first branch reports everything as remaining.
     */
    public String getStatusMessage(Context context) {
        int completedCount = countCompleted();
        int notTakenCount = countSkipped();
        int remainingCount = getInstanceCount() - (completedCount + notTakenCount);

        if (remainingCount == getInstanceCount()) {
            return context.getString(R.string.wp_todo_medscoach_bucket_status_all_med_remains, Integer.toString(remainingCount));
        } else if (remainingCount == 0) {
            // Nothing remains and nothing was completed, so every instance was skipped.
            if (completedCount == 0) {
                return context.getString(R.string.wp_todo_medscoach_bucket_status_no_med_taken);
            } else {
                if (notTakenCount == 0) {
                    return context.getString(R.string.wp_todo_medscoach_bucket_status_all_med_taken);
                } else {
                    return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_taken_and_nottaken, Integer.toString(completedCount), Integer.toString(notTakenCount));
                }
            }
        } else {
            if (completedCount == 0) {
                return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_nottaken_and_remaining, Integer.toString(notTakenCount), Integer.toString(remainingCount));
            } else {
                if (notTakenCount == 0) {
                    return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_taken_and_remaining, Integer.toString(completedCount), Integer.toString(remainingCount));
                } else {
                    return context.getString(R.string.wp_todo_medscoach_bucket_status_all_meds_taken_nottaken_and_remaining, Integer.toString(completedCount), Integer.toString(notTakenCount), Integer.toString(remainingCount));
                }
            }
        }
    }

    /**
     * Picks the icon from the MAR doc type and this group's status; getMarStatusText does the same
     * for the text.
     */
    public int getMarStatusIcon() {
        return TaskInstance.getStatusIcon(Task.TaskDocType.MAR, getStatus());
    }

    public String getMarStatusText(Context context) {
        return TaskInstance.getStatusText(context, Task.TaskDocType.MAR, getStatus());
    }

    public List<MedsGroupTask> getGroupTasks() {
        return groupTasks;
    }

    @Override
    public int countIncomplete() {
        int numIncomplete = super.countIncomplete();
        for(MedsGroupTask groupTask : getGroupTasks()){
            // A group adds to the count only when it has an active instance and is not finished.
            if(groupTask.hasActiveInstance() && !groupTask.isFinished()){
                numIncomplete++;
            }
        }
        return numIncomplete;
    }

    @Override
    public int countIncompleteMatching(boolean filterByActiveInstance) {
        int incomplete = super.countIncompleteMatching(filterByActiveInstance);
        for (MedsGroupTask groupTask : getGroupTasks()){
            // Finished groups never count. With filterByActiveInstance false every unfinished
            // group counts; with true, only those with an active instance count.
            if(groupTask.isFinished()) {
                continue;
            }

            if(filterByActiveInstance && !groupTask.hasActiveInstance()) {
                continue;
            }

            incomplete++;
        }
        return incomplete;
    }

    @Override
    public int countSkipped() {
        int skipped = super.countSkipped();
        for (MedsGroupTask groupTask : groupTasks) {
            // Only the SKIPPED status adds to the count; every other status is ignored.
            switch (groupTask.getStatus()) {
                case SKIPPED:
                    skipped++;
                    break;
            }
        }
        return skipped;
    }

    @Override
    public int countCompleted() {
        int completed = super.countCompleted();
        for (MedsGroupTask groupTask : groupTasks) {
            // Only COMPLETED adds; together with countSkipped this feeds the remaining count in
            // getStatusMessage.
            switch (groupTask.getStatus()) {
                case COMPLETED:
                    completed++;
                    break;
            }
        }
        return completed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent's data, so the Parcel constructor must call super(in) before it
        // reads this list.
        dest.writeTypedList(groupTasks);
    }

    public MedsBucketTask(Parcel in) {
        super(in);
        // readTypedList fills the list passed to it, so the list has to be created first.
        groupTasks = new ArrayList<>();
        in.readTypedList(groupTasks, MedsGroupTask.CREATOR);
    }

    public static final Parcelable.Creator<MedsBucketTask> CREATOR = new Parcelable.Creator<MedsBucketTask>() {
        public MedsBucketTask createFromParcel(Parcel in) {
            return new MedsBucketTask(in);
        }

        public MedsBucketTask[] newArray(int size) {
            return new MedsBucketTask[size];
        }
    };
}
