/*
 * Holds the descriptive data for one task (its kind, ids, texts, linked medication, education
 * point, questionnaire series, flowsheet rows, due date and appointment modality) and carries it
 * across Android Parcels. Fields are filled either through the setters or by the Parcel
 * constructor. That constructor and writeToParcel must handle the same fields in the same order.
 * The two Boolean flags travel together as one boolean array through writeFlags and readFlags.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.todo.utilities.ToDoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Contains metadata about a unique task
 */
public class TaskInfo implements Parcelable {
    /**
     * Goes into a Parcel as a long from getLongValue and comes back through
     * Task.TaskDocType.fromCategoryValue.
     */
    private Task.TaskDocType docType;
    private String taskId;

    private String title;
    private String message;
    private String detail;
    private String instructions;
    private String notes;
    private String groupId;
    private int sequenceNumber;
    /**
     * Boxed so that an unset flag is null; isActionable and writeFlags both read null as false, so
     * after a Parcel round trip both flags are non-null.
     */
    private Boolean actionable;
    private Boolean hidden;

    private Medication medication;
    private EducationPoint educationPoint;
    private QuestionnaireSeries questionnaireSeries;
    /**
     * Starts as an empty list because the Parcel constructor fills this instance in place with
     * readTypedList; setFlowsheetRows replaces the reference.
     */
    private List flowsheetRows = new ArrayList<>();
    private Date dueDate;
    private Task.ApptModality apptModality;

    public void setFlowsheetRows(List flowsheetRows) {
        this.flowsheetRows = flowsheetRows;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setActionable(Boolean actionable) {
        this.actionable = actionable;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public void setMedication(Medication medication) {
        this.medication = medication;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setQuestionnaireSeries(QuestionnaireSeries questionnaireSeries) {
        this.questionnaireSeries = questionnaireSeries;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setDocType(Task.TaskDocType docType) {
        this.docType = docType;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public Task.ApptModality getApptModality() {
        return apptModality;
    }

    public String getMessage() {
        return message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Task.TaskDocType getDocType() {
        return docType;
    }

    public EducationPoint getEducationPoint() {
        return educationPoint;
    }

    public TaskInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one read without the
     * matching write shifts every later field.
     */
    public TaskInfo(Parcel source) {
        taskId = source.readString();
        docType = Task.TaskDocType.fromCategoryValue(source.readLong());
        title = source.readString();
        message = source.readString();
        detail = source.readString();
        instructions = source.readString();
        medication = source.readParcelable(Medication.class.getClassLoader());
        educationPoint = source.readParcelable(EducationPoint.class.getClassLoader());
        questionnaireSeries = source.readParcelable(QuestionnaireSeries.class.getClassLoader());
        // Appends into the list created at the field declaration.
        source.readTypedList(flowsheetRows, FlowsheetRow.CREATOR);
        // Must come right after the flowsheet rows, matching where writeFlags is called in
        // writeToParcel.
        readFlags(source);
        dueDate = ToDoUtils.readDate(source);
        sequenceNumber = source.readInt();
        groupId = source.readString();
        apptModality = Task.ApptModality.fromCategoryValue(source.readLong());
        notes = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGroupId() {
        return groupId;
    }

    public List getFlowsheetRows() {
        return flowsheetRows;
    }

    public String getDetail() {
        return detail;
    }

    public Boolean isActionable() {
        // A null flag counts as false.
        return (actionable != null && actionable);
    }

    public Medication getMedication() {
        return medication;
    }

    public QuestionnaireSeries getQuestionnaireSeries() {
        return questionnaireSeries;
    }

    public String getNotes() {
        return notes;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    public Boolean isHidden() {
        // Unlike isActionable, returns the stored Boolean unchanged, so it is null until set or
        // read from a Parcel.
        return hidden;
    }

    public void setApptModality(Task.ApptModality apptModality) {
        this.apptModality = apptModality;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setEducationPoint(EducationPoint educationPoint) {
        this.educationPoint = educationPoint;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        // docType must be set before parceling, since its long value is read here; the same holds
        // for apptModality further down.
        dest.writeLong(docType.getLongValue());
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(detail);
        dest.writeString(instructions);
        dest.writeParcelable(medication, flags);
        dest.writeParcelable(educationPoint, flags);
        dest.writeParcelable(questionnaireSeries, flags);
        dest.writeTypedList(flowsheetRows);
        writeFlags(dest);
        ToDoUtils.writeDate(dest, dueDate);
        dest.writeInt(sequenceNumber);
        dest.writeString(groupId);
        dest.writeLong(apptModality.getLongValue());
        dest.writeString(notes);
    }

    /**
     * Writes [actionable, hidden] in that index order, with null written as false; readFlags
     * relies on that order.
     */
    private void writeFlags(Parcel dest) {
        if (dest != null) {
            dest.writeBooleanArray(
                    new boolean[]{(actionable != null && actionable), (hidden != null && hidden)});
        }
    }

    private void readFlags(Parcel src) {
        // The length of 2 must match the array that writeFlags writes, because readBooleanArray
        // fills a caller-supplied array.
        boolean[] flags = new boolean[2];
        if (src != null) {
            src.readBooleanArray(flags);
            actionable = flags[0];
            hidden = flags[1];
        }
    }

    /**
     * Used by Parcel.readParcelable and typed-list reads to rebuild instances through the Parcel
     * constructor.
     */
    public static final Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {
        @Override
        public TaskInfo createFromParcel(Parcel in) {
            return new TaskInfo(in);
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
