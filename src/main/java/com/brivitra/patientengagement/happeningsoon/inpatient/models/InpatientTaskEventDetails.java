/*
 * Holds Gson-read details of an inpatient task and turns them into display strings and a status
 * icon. The completion flag and the Status enum are read together. Canceled and skipped tasks get
 * their own text, and a completed task shows its completion time. Only a task whose status is
 * COMPLETED gets the complete icon. Frequency text is built from the raw frequency string.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Task Event Details model
 */

public class InpatientTaskEventDetails {
    @SerializedName("Frequency")
    private String _frequency;

    @SerializedName("CompletedByProvider")
    private InpatientEventDetailsProvider _completedByProvider;

    @SerializedName("Comments")
    private String _comments;

    /**
     * Unboxed directly in getCompletionText and getStatusIconResource.
     */
    @SerializedName("IsComplete")
    private Boolean _isComplete;

    @SerializedName("Status")
    private Status _status;

    /**
     * Fallback completion time, used only when _completedInstantISO does not parse.
     */
    @SerializedName("CompletedInstant")
    private Date _completedAt;

    @SerializedName("CompletedInstantISO")
    private String _completedInstantISO;

    /**
     * Gson maps the JSON values "0" to "5" onto these constants by their SerializedName.
     */
    public enum Status{
        @SerializedName("0")INCOMPLETE,
        @SerializedName("1")COMPLETED,
        @SerializedName("2")CANCELED,
        @SerializedName("3")REMOVED,
        @SerializedName("4")FORWARDED,
        @SerializedName("5")SKIPPED
    }

    public String getComments() {
        return _comments;
    }

    public InpatientEventDetailsProvider getCompletedByProvider() {
        return _completedByProvider;
    }

    /**
     * Returns empty text for incomplete tasks. For complete ones, the canceled and skipped
     * messages take priority over the timestamp. The time branch runs only when _completedAt is
     * set, even though the ISO string is tried first inside it. The time is formatted as short
     * hours and minutes.
     */
    public String getCompletionText(Context context) {
        if (_isComplete) {
            if (_status == Status.CANCELED) {
                return context.getString(R.string.wp_happening_soon_task_details_canceled);
            }
            else if (_status == Status.SKIPPED) {
                return context.getString(R.string.wp_happening_soon_task_details_skipped);
            }
            else if (_completedAt != null) {
                Date completedDate = DateUtil.parseIsoDate(_completedInstantISO);
                if (completedDate == null) {
                    completedDate = _completedAt;
                }
                return context.getString(R.string.wp_happening_soon_task_details_completed, DateUtil.formatDate(completedDate, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * The frequency is lower-cased and inserted into a localized template; empty or null gives "".
     */
    public String getFrequencyText(Context context) {
        if (!StringUtils.isNullOrEmpty(_frequency)) {
            return context.getString(R.string.wp_happening_soon_task_details_frequency, _frequency.toLowerCase());
        }
        return "";
    }

    public Boolean getIsComplete() {
        return _isComplete;
    }

    public Status getStatus() {
        return _status;
    }

    /**
     * Returns -1 when the task is not complete. A complete task whose status is anything other
     * than COMPLETED, such as CANCELED or SKIPPED, gets the incomplete icon.
     */
    public int getStatusIconResource() {
        if (_isComplete) {
            return (_status == Status.COMPLETED ? R.drawable.complete_task_or_med : R.drawable.incomplete_task_or_med);
        }
        return -1;
    }

}
