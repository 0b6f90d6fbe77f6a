/*
 * Models a to-do task received from the server through Gson keys, mapping the numeric categories
 * for document type and appointment modality onto enums with fallback constants. getTaskInfo
 * flattens the raw fields into a TaskInfo once and caches it, and that cached object also travels
 * through the Parcel. writeToParcel and the Parcel constructor form a matched pair. Every field,
 * including the packed boolean flags, the two lists and the start date, is written and read in one
 * fixed order, so a change to one side must be mirrored in the other.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Container class describing a task to which the user should respond.
 */

public class Task implements Parcelable {
    public enum TaskDocType {
        MAR(1),
        FLOWSHEET(5),
        EDUCATION(6),
        QUESTIONNAIRE(22),
        APPOINTMENT(23),
        LINK(26),

        GENERIC(0),
        OVERALL(-1);

        private final long _val;

        TaskDocType(long value) {
            _val = value;
        }

        /**
         * Scans all constants for a matching value and falls back to GENERIC. For example, 22
         * gives QUESTIONNAIRE and 7 gives GENERIC, while 0 and -1 match GENERIC and OVERALL
         * directly.
         */
        public static TaskDocType fromCategoryValue(long value) {
            TaskDocType result = GENERIC;

            for (TaskDocType val : TaskDocType.values()) {
                if (val.getLongValue() == value) {
                    result = val;
                    break;
                }
            }

            return result;
        }

        public long getLongValue() {
            return _val;
        }
    }

    /**
     * VIDEO_VISIT is the only concrete modality; fromCategoryValue maps every other value to
     * UNKNOWN.
     */
    public enum ApptModality {
        VIDEO_VISIT(1),

        UNKNOWN(-1);

        private final long _val;

        ApptModality(long value) {
            _val = value;
        }

        public static ApptModality fromCategoryValue(long value) {
            ApptModality result = UNKNOWN;

            for (ApptModality val : ApptModality.values()) {
                if (val.getLongValue() == value) {
                    result = val;
                    break;
                }
            }

            return result;
        }

        public long getLongValue() {
            return _val;
        }
    }

    public enum TaskStatus {
        INCOMPLETE(0),
        COMPLETED(1),
        SKIPPED(5),
        UNKNOWN(-1);

        private final long _val;

        TaskStatus(long value) {
            _val = value;
        }

        /**
         * Falls back to UNKNOWN for values other than 0, 1 and 5; for example, 5 gives SKIPPED and
         * 2 gives UNKNOWN.
         */
        public static TaskStatus fromLongValue(long value) {
            TaskStatus result = UNKNOWN;

            for (TaskStatus val : TaskStatus.values()) {
                if (val.getLongValue() == value) {
                    result = val;
                    break;
                }
            }

            return result;
        }

        public long getLongValue() {
            return _val;
        }
    }

    @SerializedName(value = "TaskID")
    private String _taskID;

    @SerializedName(value = "DocType")
    private Category _docType;

    @SerializedName(value = "Title")
    private String _title;

    @SerializedName(value = "TaskDescription")
    private String _description;

    @SerializedName(value = "FrequencyID")
    private String _frequencyID;

    @SerializedName(value = "FrequencyDescription")
    private String _frequencyDescription;

    @SerializedName(value = "Medication")
    private Medication _med;

    @SerializedName(value = "EducationPoint")
    private EducationPoint _educationPoint;

    @SerializedName(value = "QuestionnaireSeries")
    private QuestionnaireSeries _questionnaireSeries;

    /**
     * Defaults to false when the JSON omits the key; the value is unboxed when parceled, so it
     * must not be null at that point.
     */
    @SerializedName(value = "IsFlowsheetThresholdTask")
    private Boolean _isFlowsheetThresholdTask = false;

    @SerializedName(value = "IsPatientCreated")
    protected Boolean _isPatientCreated = false;

    /**
     * Both lists are created here because the Parcel constructor fills them with readTypedList,
     * which needs an existing list.
     */
    @SerializedName(value = "FlowsheetRows")
    private List<FlowsheetRow> _flowsheetRows = new ArrayList<>();

    @SerializedName(value = "TaskInstances")
    private List<TaskInstance> _taskInstances = new ArrayList<>();

    @SerializedName(value = "StartInstant")
    private Date _startInstant;

    @SerializedName(value = "Occurrences")
    private int _occurrences = 0;

    @SerializedName(value = "EpisodeID")
    private String _episodeId;

    @SerializedName(value = "AppointmentModality")
    private Category _apptModality;

    @SerializedName(value = "ReasonForVisitID")
    private String _rfvID;

    /**
     * Cache for getTaskInfo; it is also written to and read from the Parcel, so an unparceled task
     * keeps the data already built.
     */
    private TaskInfo taskInfo;

    /**
     * With no modality category the result is UNKNOWN, so the lookup never runs on null.
     */
    public ApptModality getApptModality() {
        ApptModality result = ApptModality.UNKNOWN;
        if (_apptModality != null) {
            result = ApptModality.fromCategoryValue(_apptModality.getValue());
        }
        return result;
    }

    public String getDescription() {
        return _description;
    }

    /**
     * A missing doc type category yields GENERIC, the same fallback used for unmatched values.
     */
    public Task.TaskDocType getDocType() {
        Task.TaskDocType result = TaskDocType.GENERIC;
        if (_docType != null) {
            result = TaskDocType.fromCategoryValue(_docType.getValue());
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getOccurrences() {
        return _occurrences;
    }

    public Date getStartInstant() {
        return _startInstant;
    }

    public String getTaskID() {
        return _taskID;
    }

    /**
     * Built only on the first call; after that the cached object is returned as is, so later calls
     * to setTitle, setDescription, setOccurrences or setStartInstant do not reach it. Several
     * fields are renamed on the way. The frequency description becomes the instructions, the
     * frequency ID the detail, the occurrence count the sequence number, the episode ID the group
     * ID, and the reason-for-visit ID the notes.
     */
    public TaskInfo getTaskInfo() {
        if (taskInfo == null) {
            taskInfo = new TaskInfo();
            taskInfo.setTaskId(_taskID);

            taskInfo.setDocType(getDocType());
            taskInfo.setTitle(_title);
            taskInfo.setMessage(_description);
            taskInfo.setInstructions(_frequencyDescription);

            taskInfo.setQuestionnaireSeries(_questionnaireSeries);
            taskInfo.setEducationPoint(_educationPoint);
            taskInfo.setMedication(_med);

            taskInfo.setDetail(_frequencyID);
            // The flowsheet threshold flag decides whether the info is actionable, and the
            // patient-created flag below decides whether it is hidden.
            taskInfo.setActionable(_isFlowsheetThresholdTask);
            taskInfo.setFlowsheetRows(_flowsheetRows);
            taskInfo.setDueDate(_startInstant);
            taskInfo.setSequenceNumber(_occurrences);
            taskInfo.setGroupId(_episodeId);
            taskInfo.setHidden(_isPatientCreated);

            taskInfo.setApptModality(getApptModality());
            taskInfo.setNotes(_rfvID);
        }

        return taskInfo;
    }

    /**
     * Returns the field's own list, unparameterized, so callers must cast elements to
     * TaskInstance, and any change they make affects this task.
     */
    public List getTaskInstances() {
        return _taskInstances;
    }

    public String getTitle() {
        return _title;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setOccurrences(int occurrences) {
        _occurrences = occurrences;
    }

    public void setStartInstant(Date startInstant) {
        _startInstant = startInstant;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public Task() {
    }

    /**
     * This order is the format the Parcel constructor reads; reordering either side misreads every
     * later field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(_taskID);
        out.writeParcelable(_docType, flags);
        out.writeString(_title);
        out.writeString(_description);
        out.writeString(_frequencyID);
        out.writeString(_frequencyDescription);
        out.writeParcelable(_med, flags);
        out.writeParcelable(_educationPoint, flags);
        out.writeParcelable(_questionnaireSeries, flags);
        // Both flags go out as one two-element boolean array.
        writeBooleanFlags(out);
        out.writeParcelable(taskInfo, flags);
        out.writeTypedList(_flowsheetRows);
        out.writeTypedList(_taskInstances);
        ToDoUtils.writeDate(out, _startInstant);
        out.writeInt(_occurrences);
        out.writeString(_episodeId);
        out.writeParcelable(_apptModality, flags);
        out.writeString(_rfvID);
    }

    public Task(Parcel in) {
        _taskID = in.readString();
        _docType = in.readParcelable(Category.class.getClassLoader());
        _title = in.readString();
        _description = in.readString();
        _frequencyID = in.readString();
        _frequencyDescription = in.readString();
        _med = in.readParcelable(Medication.class.getClassLoader());
        _educationPoint = in.readParcelable(EducationPoint.class.getClassLoader());
        _questionnaireSeries = in.readParcelable(QuestionnaireSeries.class.getClassLoader());
        // Must sit at the same position that writeBooleanFlags holds during writing.
        readBooleanFlags(in);
        taskInfo = in.readParcelable(TaskInfo.class.getClassLoader());
        in.readTypedList(_flowsheetRows, FlowsheetRow.CREATOR);
        in.readTypedList(_taskInstances, TaskInstance.CREATOR);
        setStartInstant(ToDoUtils.readDate(in));
        _occurrences = in.readInt();
        _episodeId = in.readString();

        _apptModality = in.readParcelable(Category.class.getClassLoader());

        _rfvID = in.readString();
    }

    private void readBooleanFlags(Parcel in) {
        // The length of two must match the written array; the threshold flag comes first and the
        // patient-created flag second.
        boolean[] flags = new boolean[2];
        in.readBooleanArray(flags);
        _isFlowsheetThresholdTask = flags[0];
        _isPatientCreated = flags[1];
    }

    private void writeBooleanFlags(Parcel out) {
        out.writeBooleanArray(new boolean[]{
                _isFlowsheetThresholdTask,
                _isPatientCreated
        });
    }

    public static final Parcelable.Creator<Task> CREATOR
            = new Parcelable.Creator<Task>() {
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
