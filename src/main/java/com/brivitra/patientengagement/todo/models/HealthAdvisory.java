package com.brivitra.patientengagement.todo.models;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Data model for a Health Advisory
 */
public class HealthAdvisory implements Comparable<HealthAdvisory>, Matchable {
    @SerializedName("DueDate")
    private Date _dueDate;
    @SerializedName("Name")
    private String _name;
    @SerializedName("PriorityKey")
    private int _priorityKey;
    @SerializedName("DueDateOverride")
    private String _dueDateOverride;
    @SerializedName("LastDoneDate")
    private Date _lastDoneDate;
    @SerializedName("PostponedDate")
    private Date _postponedDate;
    @SerializedName("Status")
    private String _statusCode;
    @SerializedName("StatusText")
    private String _statusText;
    @SerializedName("HasScheduledOrder")
    private Boolean _hasScheduledOrder;
    @SerializedName("TopicId")
    private String _topicId;
    @SerializedName("SchedAppointmentDate")
    private Date _schedAppointmentDate;
    @SerializedName("UpdateInformation")
    private HealthAdvisoryUpdateInfo _updateInfo;
    @SerializedName("SchedReasonForVisitId")
    private String _scheduleReasonForVisitId;

    private Status cachedStatus;

    public enum Status {
        /**
         * not set or not recognized
         */
        UNKNOWN,
        /**
         * It is overdue.
         */
        OVERDUE,
        /**
         * It is due.
         */
        DUE,
        /**
         * This is due soon.
         */
        DUE_SOON,
        /**
         * It is postponed.
         */
        POSTPONED,
        /**
         * This is not due.
         */
        NOT_DUE,
        /**
         * This is addressed.
         */
        ADDRESSED,
        /**
         * This is satisfied.
         */
        COMPLETED,
        /**
         * Aged out.
         */
        AGED_OUT,
        /**
         * Not applicable to this patient
         */
        EXCLUDED,
        /**
         * An update is pending.
         */
        PENDING
    }

    @Override
    public boolean matches(Matchable other) {
        return false;
    }

    /**
     * @return Can scheduling be done? i.e. is Health Reminders available and does this item not have a pre-existing schedule for its status?
     */
    public boolean canSchedule(PatientContext context) {
        if (isScheduled()) {
            return false;
        }
        if(getStatus() == Status.PENDING) {
            return false;
        }

        if (!context.getOrganization().isFeatureAvailable(SupportedFeature.HM_SCHEDULING)) {
            return false;
        }

        return ToDoUtils.canViewHealthReminderSchedule(context);
    }

    /**
     * @return Can scheduling be done with reason for visit? i.e. is Health Reminders with reason for visit enabled
     * and does this item not have a pre-existing schedule for its status
     */
    public boolean canScheduleWithReason(PatientContext context) {
        if (isScheduled()) {
            return false;
        }
        if(getStatus() == Status.PENDING) {
            return false;
        }

        if (!context.getOrganization().isFeatureAvailable(SupportedFeature.HM_SCHEDULING)) {
            return false;
        }

        if (!ToDoUtils.canMakeAppointment(context)) {
            return false;
        }

        // Needs a non-blank reason-for-visit id; the getter maps null or blank to "", so this
        // never throws on a missing id.
        return !this.getScheduleReasonForVisitId().isEmpty();
    }

    @Override
    public int compareTo(HealthAdvisory otherHealthAdvisory) {
        return _priorityKey - otherHealthAdvisory._priorityKey;
    }

    public Date getDueDate() {
        return _dueDate;
    }

    public String getDueDateOverride() {
        return _dueDateOverride;
    }

    /**
     * If this item was not postponed, this method will return the value from {@link #getDueDate}
     *
     * @return The effective date the item is due (either the postponed date or the original due date)
     */
    public Date getEffectiveDueDate() {
        return _postponedDate == null ? _dueDate : _postponedDate;
    }

    public Date getLastDoneDate() {
        return _lastDoneDate;
    }

    public String getName() {
        return _name;
    }

    public Date getPostponedDate() {
        return _postponedDate;
    }

    public String getScheduleReasonForVisitId() {
        return StringUtils.isBlank(_scheduleReasonForVisitId) ? "" : _scheduleReasonForVisitId;
    }

    public Date getSchedAppointmentDate() {
        return _schedAppointmentDate;
    }

    public Status getStatus() {
        // the cached status is used so that the case statement is only ran once
        HealthAdvisoryUpdateInfo info = _updateInfo;
        if (info != null && info.isUpdatePending()) {
            cachedStatus = Status.PENDING;
        }

        if (cachedStatus == null) {
            // A null status code is switched as an empty string, so it maps to UNKNOWN.
            switch (_statusCode == null ? "" : _statusCode) {
                case "100_OVERDUE":
                    cachedStatus = Status.OVERDUE;
                    break;
                case "200_DUE":
                    cachedStatus = Status.DUE;
                    break;
                case "300_DUESOON":
                    cachedStatus = Status.DUE_SOON;
                    break;
                case "400_POSTPONED":
                    cachedStatus = Status.POSTPONED;
                    break;
                case "500_NOTDUE":
                    cachedStatus = Status.NOT_DUE;
                    break;
                case "600_ADDRESSED":
                    cachedStatus = Status.ADDRESSED;
                    break;
                case "700_SATISFIED":
                    cachedStatus = Status.COMPLETED;
                    break;
                case "800_AGED_OUT":
                    cachedStatus = Status.AGED_OUT;
                    break;
                case "900_EXCLUDED":
                    cachedStatus = Status.EXCLUDED;
                    break;
                // Any unrecognized code maps to UNKNOWN.
                default:
                    cachedStatus = Status.UNKNOWN;
            }
        }
        return cachedStatus;
    }

    public String getStatusText() {
        return _statusText;
    }

    public String getTopicId() {
        return _topicId;
    }

    public HealthAdvisoryUpdateInfo getUpdateInfo() {
        return _updateInfo;
    }

    public boolean hasScheduledOrder() {
        // A missing JSON value counts as no scheduled order.
        return _hasScheduledOrder == null ? false : _hasScheduledOrder;
    }

    /**
     * Only due, due soon and overdue items need attention.
     */
    public boolean needsAttention() {
        switch (getStatus()) {
            case DUE:
            case DUE_SOON:
            case OVERDUE:
                return true;
            default:
                return false;
        }
    }

    /**
     * @return true if this item is scheduled
     */
    public boolean isScheduled() {
        return _schedAppointmentDate != null;
    }
}
