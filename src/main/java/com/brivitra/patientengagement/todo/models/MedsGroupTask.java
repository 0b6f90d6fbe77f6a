/*
 * Groups medication task instances and derives group-level display values from them: a shared
 * medication name, due date, title and instruction. Each value is recomputed from
 * getTaskInstances() on every call and becomes null or falls back when instances disagree. Status
 * comes from completed and skipped counts and is then mapped to MAR status text and icon.
 * Parceling writes the TaskGroup state first and the reminder flag after it.
 */
package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.Date;
import java.util.List;

public class MedsGroupTask extends TaskGroup {

    /**
     * Reads the TaskGroup fields through super(in) before the reminder flag, the same order
     * writeToParcel writes them; reading the flag first would misalign every field after it.
     */
    public MedsGroupTask(Parcel in)
    {
        super(in);

        boolean[] booleans = new boolean[1];
        in.readBooleanArray(booleans);
        _reminderSent = booleans[0];
    }

    public MedsGroupTask()
    {}

    public MedsGroupTask(TaskInstance item)
    {
        super(item);
    }


    private String formatMedication(Medication medication, Context context)
    {
        return ToDoUtils.MedicationNameUtils.getMedicationGenericName(medication, context, getPatientContext());
    }

    /**
     * Returns the generic name only when every instance formats to the same text. A null or empty
     * list, or a first instance that formats to null, gives null. For example, two instances
     * formatting to the same name return that name, but a differing second one resets the result
     * to null and stops the loop.
     */
    public String getSharedMedicationText(Context context)
    {
        String medicationText = null;
        List<TaskInstance> ti = getTaskInstances();
        if(ti != null && ti.size() > 0) {
            medicationText = formatMedication(ti.get(0).getTaskInfo().getMedication(), context);
            if(medicationText != null) {
                for (TaskInstance i : ti) {
                    if (!medicationText.equals(formatMedication(i.getTaskInfo().getMedication(), context))) {
                        medicationText = null;
                        break;
                    }
                }
            }
        }
        return medicationText;
    }

    /**
     * Uses the same all-or-nothing rule as getSharedMedicationText but compares with Date.equals,
     * so two due dates one millisecond apart make the result null.
     */
    public Date getSharedDueDate()
    {
        Date date = null;
        List<TaskInstance> ti = getTaskInstances();
        if(ti != null && ti.size() > 0){
            date = ti.get(0).getDueDate();
            //Need to check for equality here as well
            if(date != null){
                for(TaskInstance i : ti){
                    if(!date.equals(i.getDueDate())){
                        date = null;
                        break;
                    }
                }
            }
        }
        return date;
    }

    /**
     * A single anticoagulant order anywhere in the group switches the whole group to the anticoag
     * instruction; an empty or null list falls through to the general one.
     */
    public String getInstructionText(Context context)
    {
        List<TaskInstance> ti = getTaskInstances();
        if(ti != null && ti.size() > 0){
            for(TaskInstance i : ti){
                if(i.getTaskInfo().getMedication().isAnticoagOrder()){
                    return context.getString(R.string.wp_todo_medsgroup_instruction_anticoag);
                }
            }
        }
        return context.getString(R.string.wp_todo_medsgroup_instruction);
    }

    /**
     * Returns null for an empty group. With mixed frequencies the title is the reminder string
     * built from the first medication's MdlName. Otherwise it is the short name shared by all
     * instances, or the first medication's MdlName when the short names differ or the first is
     * null.
     */
    public String getTitle(Context context)
    {
        String title = null;
        List<TaskInstance> ti = getTaskInstances();
        if(ti != null && ti.size() > 0){
            Medication m = ti.get(0).getTaskInfo().getMedication();
            if(hasMixedFrequency()) {
                title = context.getString(R.string.wp_todo_medsgroup_title_reminder, m.getMdlName());
            }else{
                Medication med = ti.get(0).getTaskInfo().getMedication();
                title = med.getShortName();
                if(title != null){
                    for(TaskInstance i : ti){
                        if(!title.equals(i.getTaskInfo().getMedication().getShortName())){
                            title = null;
                            break;
                        }
                    }
                }
                if(title == null)
                    title = med.getMdlName();
            }
        }
        return title;
    }

    public int getStatusCount()
    {
        return TaskInstance.getStatusIcon(Task.TaskDocType.MAR, getStatus());
    }

    public String getStatusText(Context context)
    {
        return TaskInstance.getStatusText(context, Task.TaskDocType.MAR, getStatus());
    }

    /**
     * Returns true once any detail differs from the first one's, and also when the first detail is
     * null, so one instance with a null detail already counts as mixed; a null or empty list gives
     * false.
     */
    public boolean hasMixedFrequency()
    {
        List<TaskInstance> ti = getTaskInstances();
        String freqGroup = null;

        if(ti != null && ti.size()>0){
            freqGroup = ti.get(0).getTaskInfo().getDetail();
            for(TaskInstance t : ti){
                if(freqGroup == null || !freqGroup.equals(t.getTaskInfo().getDetail()))
                    return true;
            }
        }
        return false;
    }

    public boolean getReminderSent()
    {
        return _reminderSent;
    }

    public void setReminderSent(boolean value)
    {
        _reminderSent = value;
    }

    /**
     * COMPLETED needs every instance completed and SKIPPED needs every instance skipped; for
     * example, 3 instances with 2 completed and 1 skipped stay INCOMPLETE. The completed check
     * runs first, so equal counts such as all zero give COMPLETED.
     */
    @Override
    public Task.TaskStatus getStatus()
    {
        Task.TaskStatus status = Task.TaskStatus.INCOMPLETE;

        int complete = countCompleted();
        int skipped = countSkipped();
        int instanceCount = getInstanceCount();

        if(instanceCount == complete){
            status = Task.TaskStatus.COMPLETED;
        }else if(instanceCount == skipped){
            status = Task.TaskStatus.SKIPPED;
        }

        return status;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeBooleanArray(new boolean[] {_reminderSent});
    }

    public final static Parcelable.Creator<MedsGroupTask> CREATOR = new Parcelable.Creator<MedsGroupTask>() {

        public MedsGroupTask createFromParcel(Parcel in)
        {
            return new MedsGroupTask(in);
        }

        public MedsGroupTask[] newArray(int size)
        {
            return new MedsGroupTask[size];
        }
    };

        private boolean _reminderSent;

}
