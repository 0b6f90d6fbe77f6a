/*
 * Summarizes one assigned education title as Gson reads it, with its assignment date, completion
 * date and completion flag. getDisplayDate picks which date to show, and setTitleComplete keeps
 * the flag and the completion date in step. index is local state that stays at -1 until setIndex
 * is called.
 */
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

public class EducationTitle {
    @SerializedName("ElementId")
    private String elementId = "";

    @SerializedName("DisplayName")
    private String displayName = "";

    @SerializedName("TitleAssignedAt")
    private Date titleAssignedAt;

    @SerializedName("TitleCompletedAt")
    private Date titleCompletedAt;

    @SerializedName("IsTitleComplete")
    private boolean isTitleComplete;

    private int index = -1;

    public String getDisplayName() {
        return displayName;
    }

    public String getElementId() {
        return elementId;
    }

    public int getIndex() {
        return index;
    }

    public Date getTitleAssignedAt()
    {
        return this.titleAssignedAt;
    }

    public Date getTitleCompletedAt()
    {
        return this.titleCompletedAt;
    }

    /**
     * Uses the completion date only when the title is complete and that date is set; otherwise it
     * returns the assignment date, which may be null.
     */
    public Date getDisplayDate()
    {
        if (this.isTitleComplete() && getTitleCompletedAt() != null)
        {
            return getTitleCompletedAt();
        }
        return getTitleAssignedAt();
    }

    public boolean isTitleComplete()
    {
         return this.isTitleComplete;
    }

    /**
     * Marking a title complete stamps the current device time, and clearing it drops the
     * completion date.
     */
    public void setTitleComplete(boolean isComplete)
    {
        this.isTitleComplete = isComplete;
        if (isComplete)
        {
            titleCompletedAt = Calendar.getInstance().getTime();
        } else{
            titleCompletedAt = null;
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
