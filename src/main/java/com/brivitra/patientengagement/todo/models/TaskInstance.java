package com.brivitra.patientengagement.todo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Encapsulates data from a single instance of a reminder for a task
 */
@SuppressWarnings("unused")
public class TaskInstance implements Matchable, Parcelable {

    @SerializedName("TaskInstant")
    private String _taskInstant;

    private boolean viewed;

    private boolean flagged;

    @SerializedName("GroupID")
    private String _groupID;

    @SerializedName("IsActionable")
    private boolean _actionable;

    @SerializedName("DueTime")
    private Date _dueTime;

    private TimeZoneInfo displayTimeZone = ToDoUtils.getDefaultTimeZoneInfo();
    private TimeZoneInfo homeTimeZone = ToDoUtils.getDefaultTimeZoneInfo();

    @SerializedName("Bucket")
    private NotificationGroup _bucket;

    @SerializedName("TaskStatus")
    private Category _taskStatus;

    private TaskInfo taskInfo;

    @SerializedName("ProgressValue")
    private String _progressValue;

    @SerializedName("AssignedQnrID")
    private String _assignedQnrID;

    @SerializedName("AppointmentCSN")
    private String _apptCSN;

    private PatientContext patientContext;

    public static final Creator<TaskInstance> CREATOR = new Creator<TaskInstance>() {
        @Override
        public TaskInstance createFromParcel(Parcel in) {
            return new TaskInstance(in);
        }

        @Override
        public TaskInstance[] newArray(int size) {
            return new TaskInstance[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them; displayTimeZone, homeTimeZone,
     * viewed and patientContext are not parceled and fall back to their defaults.
     */
    public TaskInstance(Parcel source) {
        taskInfo = source.readParcelable(TaskInfo.class.getClassLoader());
        // The stored value is the already converted due date written by writeToParcel, not the raw
        // server time.
        setDueTime(ToDoUtils.readDate(source));
        _taskInstant = source.readString();
        _groupID = source.readString();
        boolean[] bools = new boolean[2];
        source.readBooleanArray(bools);
        _actionable = bools[0];
        flagged = bools[1];
        _bucket = source.readParcelable(NotificationGroup.class.getClassLoader());
        // Status is parceled as a bare int and wrapped back into a fresh Category.
        _taskStatus = new Category();
        _taskStatus.setValue(source.readInt());
        _progressValue = source.readString();
        _assignedQnrID = source.readString();
        _apptCSN = source.readString();

    }

    public TaskInstance() {

    }

    public Task.TaskDocType getDocType() {
        return taskInfo.getDocType();
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public String getTaskInstant() {
        return _taskInstant;
    }

    public Task.TaskStatus getTaskStatus() {
        return Task.TaskStatus.fromLongValue(_taskStatus.getValue());
    }

    public TimeZoneSetting getTimeZoneSetting() {
        return new TimeZoneSetting(displayTimeZone, homeTimeZone);
    }

    /**
     * Returns an empty string, not null, for tasks without a questionnaire series.
     */
    public String getQuestionnaireId() {
        QuestionnaireSeries qnrSeries = taskInfo.getQuestionnaireSeries();
        if (qnrSeries != null) {
            // Without both an assigned questionnaire ID and a series answer ID, falls back to an
            // ID chosen from the task ID and instant.
            if (StringUtils.isBlank(_assignedQnrID) || qnrSeries.getSeriesAnswerID() == null) {
                return qnrSeries.getRandomQuestionnaireId(taskInfo.getTaskId(), _taskInstant);
            } else {
                // Joins the two IDs with an underscore, for example "12" and "34" give "12_34".
                return _assignedQnrID + "_" + qnrSeries.getSeriesAnswerID();
            }
        }
        return "";
    }

    /**
     * Requires both the server flag and a check against the patient context, which is null unless
     * setPatientContext was called.
     */
    public boolean isActionableNow() {
        return _actionable && ToDoUtils.canPerformTaskAction(taskInfo, patientContext);
    }

    @Override
    public boolean matches(Matchable other) {
        boolean isSame = false;

        if (other instanceof TaskInstance) {
            TaskInstance otherTaskInstance = (TaskInstance) other;
            // The taskInfo null checks come after the due date and instant comparisons, which are
            // evaluated first.
            if (getDueDate().equals(otherTaskInstance.getDueDate()) &&
                    _taskInstant.equals(otherTaskInstance._taskInstant) &&
                    taskInfo != null &&
                    otherTaskInstance.taskInfo != null &&
                    taskInfo.getTaskId().equals(otherTaskInstance.taskInfo.getTaskId())) {
                isSame = true;
            }
        }

        return isSame;
    }

    public String getApptCsn() {
        return _apptCSN;
    }

    /**
     * Indicates whether this task has been flagged by the user
     */
    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Gets the bucket (state) of this task relative to the patient's current time
     */
    public NotificationGroup getBucket() {
        return _bucket;
    }

    /**
     * Indicates whether this task is skipped or completed
     */
    public boolean isDone() {
        return isSkipped() || getTaskStatus() == Task.TaskStatus.COMPLETED;
    }

    /**
     * Gets descriptive text about the status of this task
     *
     * @return For a completed education task, a descriptive string if it fits into one of the known statuses and null otherwise; for other tasks, the task's message
     */
    public String getStatusLabel(Context context) {
        if (getDocType() == Task.TaskDocType.EDUCATION && getTaskStatus() == Task.TaskStatus.COMPLETED) {
            if (getEducationStatus() == EducationPoint.EducationPointStatus.QUESTIONS) {
                return context.getString(R.string.wp_todo_education_status_questions);
            } else if (getEducationStatus() == EducationPoint.EducationPointStatus.UNDERSTAND) {
                return context.getString(R.string.wp_todo_education_status_understanding);
            }
            return null;
        }
        return taskInfo.getMessage();
    }

    public boolean isUpcoming() {
        return !DateUtil.isInPast(getDueDateTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gets the full due date
     */
    public Date getDueDateTime() {
        // Converts the raw due time using the bucket and the home and display time zones.
        return ToDoUtils.convertReminderTime(_dueTime, getBucket(), homeTimeZone, displayTimeZone);
    }

    /**
     * Indicates whether this task is due today
     */
    public boolean isDueToday() {
        return DateUtil.isToday(DateUtil.getStartOfDay(getDueDate()));
    }

    @Override
    public boolean equals(Object obj) {
        //noinspection SimplifiableIfStatement
        if (obj instanceof Matchable) {
            return matches((Matchable) obj);
        } else {
            Matchable matchable = null;
            return matches(matchable);
        }
    }

    public Date getDueDate() {
        return ToDoUtils.convertReminderTime(_dueTime, getBucket(), homeTimeZone, displayTimeZone);
    }

    /**
     * Gets text describing a task's status
     *
     * @return null, as no such text is available
     */
    public static String getStatusText(Context context, Task.TaskDocType type, Task.TaskStatus status) {
        return null;
    }

    /**
     * Indicates whether this task has been skipped
     */
    public boolean isSkipped() {
        return getTaskStatus() == Task.TaskStatus.SKIPPED;
    }

    public String getEducationPointId() {
        if (taskInfo != null && taskInfo.getEducationPoint() != null) {
            return taskInfo.getEducationPoint().getEducationPointId();
        }
        return null;
    }

    public EducationPoint.EducationPointStatus getEducationStatus() {
        if (taskInfo != null && taskInfo.getEducationPoint() != null) {
            return taskInfo.getEducationPoint().getStatus();
        }
        return EducationPoint.EducationPointStatus.GENERIC;
    }

    /**
     * Gets the resource ID for the watermark that represents a task's type
     *
     * @return A valid resource ID, the generic watermark for types without their own
     */
    public static int getWatermarkForType(Task.TaskDocType type) {
        switch (type) {
            case FLOWSHEET:
                return R.drawable.flowsheet_task_watermark;
            case EDUCATION:
                return R.drawable.education_task_watermark;
            case QUESTIONNAIRE:
                return R.drawable.questionnaire_task_watermark;
            case MAR:
                return R.drawable.medication_task_watermark;
            case APPOINTMENT:
                return R.drawable.appointment_task_watermark;
            default:
                return R.drawable.generic_task_watermark;
        }
    }

    /**
     * Gets the resource ID of a button color appropriate for this task's status
     *
     * @return 0 if no appropriate resource was found, a valid resource ID otherwise
     */
    public static int getButtonColor(Task.TaskStatus status) {
        return status == Task.TaskStatus.INCOMPLETE ? R.color.wp_button_positive : 0;
    }

    /**
     * Gets the resource ID of an icon that represents this task's status
     *
     * @return 0 if no appropriate resource was found, a valid resource ID otherwise
     */
    public static int getStatusIcon(Task.TaskDocType type, Task.TaskStatus status) {
        return getCompletionIcon(type, status, null);
    }

    /**
     * Gets the resource ID of an icon that represents a task's completion
     *
     * @return 0 if no appropriate resource was found, a valid resource ID otherwise
     */
    @SuppressWarnings("RedundantIfStatement")
    public static int getCompletionIcon(Task.TaskDocType type, Task.TaskStatus status, EducationPoint.EducationPointStatus educationStatus) {
        // Every listed type shares the completed or not-done icon; any other type gets 0.
        switch (type) {
            case FLOWSHEET:
            case EDUCATION:
            case QUESTIONNAIRE:
            case MAR:
            case APPOINTMENT:
            case LINK: // intentional fall through
            case GENERIC:
                if (status == Task.TaskStatus.COMPLETED) {
                    return R.drawable.wp_icon_completed_task;
                }
                return R.drawable.wp_icon_not_done;
        }

        return 0;
    }

    /**
     * Gets the ID of a resource containing the background color for a task
     *
     * @return The resource ID of a clear color
     */
    public static int getBackgroundColor(Task.TaskDocType type, Task.TaskStatus status, EducationPoint.EducationPointStatus educationPointStatus) {

        // No type has its own background, so every call returns the clear color.
        switch (type) {

        }
        return R.color.wp_Clear;
    }

    /**
     * Gets the ID of a resource containing a solid color appropriate for this task's status
     *
     * @return 0 if no appropriate resource was found, a valid resource ID otherwise
     */
    public static int getTaskColor(Task.TaskStatus status) {
        switch (status) {
            case COMPLETED:
                return R.color.wp_todo_completed_task_color;
            case SKIPPED:
                return R.color.wp_todo_skipped_task_color;
            default:
                return 0;
        }
    }

    /**
     * Gets the ID of a resource containing an icon appropriate for this task when confirming it
     *
     * @return 0 if no appropriate resource was found, a valid resource ID otherwise
     */
    public static int getConfirmIcon(Task.TaskDocType type) {
        if (type != Task.TaskDocType.GENERIC && type != Task.TaskDocType.MAR) {
            return 0;
        }
        return R.drawable.wp_icon_confirm;
    }

    /**
     * Gets the ID of a resource containing an icon appropriate for this task's undo or cancel action
     *
     * @return 0 if no appropriate resource was found, a valid resource ID otherwise
     */
    public static int getActionIcon(boolean cancelable, Task.TaskStatus status, Task.TaskDocType type) {
        // Done tasks show undo for GENERIC, MAR and LINK, while unfinished cancelable tasks show
        // cancel only for GENERIC and MAR.
        if (status == Task.TaskStatus.COMPLETED || status == Task.TaskStatus.SKIPPED) {
            switch (type) {
                case GENERIC:
                case MAR:
                case LINK:
                    return R.drawable.wp_icon_undo;
                default:
                    return 0;
            }
        } else if (cancelable) {
            switch (type) {
                case GENERIC:
                case MAR:
                    return R.drawable.wp_icon_cancel;
                default:
                    return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Gets the ID of a resource containing a color to use for a task's undo icon
     *
     * @return 0 if no appropriate resource was found, a valid resource ID otherwise
     */
    public static int getUndoIconColor(Task.TaskStatus status) {
        switch (status) {
            case COMPLETED:
            case SKIPPED:
                return R.color.wp_todo_undo_icon_color;
            case INCOMPLETE:
                return R.color.wp_button_negative;
            default:
                return 0;
        }
    }

    /**
     * Gets the ID of a resource containing a color appropriate for text used for this task's status
     *
     * @return 0 if no appropriate resource was found, a valid resource ID otherwise
     */
    public static int getTextColorForStatus(Task.TaskStatus status) {
        switch (status) {
            case COMPLETED:
                return R.color.wp_todo_completed_task_text_color;
            case SKIPPED:
                return R.color.wp_todo_skipped_task_text_color;
            default:
                return 0;
        }
    }

    /**
     * Gets descriptive text about this task's action (such as confirming or undoing)
     *
     * @return A descriptive string if available, null otherwise
     */
    public String getActionLabel(Context context) {

        return null;
    }

    /**
     * Gets descriptive text about this task's subtitle
     *
     * @return A descriptive string if available, null otherwise
     */
    public String getSubtitle(Context context) {

        return null;
    }

    public void setActionable(boolean actionable) {
        _actionable = actionable;
    }

    public void setDueTime(Date dueTime) {
        _dueTime = dueTime;
    }

    public void setFlagged(boolean flag) {
        flagged = flag;
    }

    public String getGroupId() {
        return _groupID;
    }

    public void setPatientContext(PatientContext patientContext) {
        this.patientContext = patientContext;
    }

    public PatientContext getPatientContext() {
        return patientContext;
    }

    /**
     * Indicates whether this task has been viewed
     */
    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }


    public String getProgressValue() {
        return _progressValue;
    }

    /**
     * A null status is stored as INCOMPLETE, so the status category is always set after this call.
     */
    public void setTaskStatus(Task.TaskStatus status) {
        if (status == null) {
            _taskStatus = new Category();
            _taskStatus.setValue((int) Task.TaskStatus.INCOMPLETE.getLongValue());
        } else {
            _taskStatus = new Category();
            _taskStatus.setValue((int) status.getLongValue());
        }
    }

    /**
     * Indicates whether this task can be confirmed (converted into a done state)
     *
     * @return True if the task is confirmable, false otherwise
     */
    public boolean isConfirmable() {
        // Only GENERIC and MAR tasks can be confirmed, and only when actionable now.
        return isActionableNow() && (getDocType() == Task.TaskDocType.GENERIC || getDocType() == Task.TaskDocType.MAR);
    }

    public void setTimeZoneSetting(TimeZoneSetting timeZoneSetting) {
        this.displayTimeZone = timeZoneSetting.getNotificationTimeZone();
        this.homeTimeZone = timeZoneSetting.getServerTimeZone();
    }

    /**
     * Indicates whether this task can be undone (converted into a not done state)
     *
     * @return True if the task is undoable, false otherwise
     */
    public boolean isUndoable() {
        if (getTaskStatus() == Task.TaskStatus.COMPLETED || getTaskStatus() == Task.TaskStatus.SKIPPED) {
            // a completed or skipped task can be undone only for these types
            return (getDocType() == Task.TaskDocType.GENERIC ||
                    getDocType() == Task.TaskDocType.MAR ||
                    getDocType() == Task.TaskDocType.LINK);
        } else {
            // an unfinished task must be actionable and of a confirmable type
            return isActionableNow() && (getDocType() == Task.TaskDocType.GENERIC || getDocType() == Task.TaskDocType.MAR);
        }
    }

    /**
     * Indicates whether this task has been completed or skipped
     */
    public boolean isResolved() {
        return getTaskStatus() == Task.TaskStatus.COMPLETED || getTaskStatus() == Task.TaskStatus.SKIPPED;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(taskInfo, flags);
        // Writes the converted due date rather than _dueTime, so the raw value is not kept across
        // parceling.
        ToDoUtils.writeDate(dest, getDueDate());
        dest.writeString(_taskInstant);
        dest.writeString(_groupID);
        // Order within the array must match the Parcel constructor: actionable first, flagged
        // second.
        dest.writeBooleanArray(new boolean[]{_actionable, flagged});
        dest.writeParcelable(_bucket, flags);
        dest.writeInt(_taskStatus.getValue());
        dest.writeString(_progressValue);
        dest.writeString(_assignedQnrID);
        dest.writeString(_apptCSN);
    }
}
