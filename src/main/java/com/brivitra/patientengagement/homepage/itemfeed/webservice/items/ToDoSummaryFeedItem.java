/*
 * Feed item summarizing to-do tasks. Gson fills per-category counts with their label texts, the
 * done and total counts, a title and a completed text; any count missing from the JSON stays zero.
 * getCompletionPercentage turns the done and total counts into a percentage for the summary
 * layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class ToDoSummaryFeedItem extends FeedItem {
    @SerializedName("NumGenPatTasks")
    private int _numGenPatTasks;
    @SerializedName("GenPatTaskText")
    private String _genPatTaskText;
    @SerializedName("NumEduTasks")
    private int _numEduTasks;
    @SerializedName("EduTaskText")
    private String _eduTaskText;
    @SerializedName("NumQuestTasks")
    private int _numQuestTasks;
    @SerializedName("QuestTaskText")
    private String _questTaskText;
    @SerializedName("NumAppointmentTasks")
    private int _numAppointmentTasks;
    /**
     * Backs getAppointmentTaskText; the JSON key is AppointmentTaskText.
     */
    @SerializedName("AppointmentTaskText")
    private String _appointmentPatTaskText;
    @SerializedName("NumFlowsheetTasks")
    private int _numFlowsheetTasks;
    @SerializedName("FlowsheetTaskText")
    private String _flowsheetTaskText;
    @SerializedName("NumMedTasks")
    private int _numMedTasks;
    @SerializedName("MedTaskText")
    private String _medTaskText;
    @SerializedName("DoneTasks")
    private int _doneTasks;
    @SerializedName("TotalTasks")
    private int _totalTasks;
    @SerializedName("TitleDisplayText")
    private String _titleDisplayText;
    @SerializedName("CompletedText")
    private String _completedText;

    public int getNumGenPatTasks() {
        return _numGenPatTasks;
    }

    public String getGenPatTaskText() {
        return _genPatTaskText;
    }

    public int getNumEduTasks() {
        return _numEduTasks;
    }

    public String getEduTaskText() {
        return _eduTaskText;
    }

    public int getNumQuestTasks() {
        return _numQuestTasks;
    }

    public String getQuestTaskText() {
        return _questTaskText;
    }

    public int getNumAppointmentTasks() {
        return _numAppointmentTasks;
    }

    public String getAppointmentTaskText() {
        return _appointmentPatTaskText;
    }

    public int getNumFlowsheetTasks() {
        return _numFlowsheetTasks;
    }

    public String getFlowsheetTaskText() {
        return _flowsheetTaskText;
    }

    public int getNumMedTasks() {
        return _numMedTasks;
    }

    public String getMedTaskText() {
        return _medTaskText;
    }

    public int getDoneTasks() {
        return _doneTasks;
    }

    public int getTotalTasks() {
        return _totalTasks;
    }

    public String getTitleDisplayText() {
        return _titleDisplayText;
    }

    public String getCompletedText() {
        return _completedText;
    }

    /**
     * Returns done divided by total as a percentage: 3 done of 8 gives 0.375 × 100 = 37.5. With
     * both counts zero it returns 0. With a total of 0 and a done count above zero it returns NaN
     * instead of dividing. The result is not clamped, so 5 done of 4 gives 125.
     */
    public float getCompletionPercentage() {
        if (_totalTasks == 0 && _doneTasks == 0) {
            return 0;
        } else if (_totalTasks == 0) {
            return Float.NaN;
        } else {
            // The cast to float must come before the division; int division would turn 3/8 into 0.
            float f = (float) _doneTasks / _totalTasks;
            return f * 100.0f;
        }
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_todo_summary;
    }
}
