/*
 * Feed item for changes to a to-do list. It holds the title, added-tasks and contacted texts, plus
 * the HasPcpNotified and HasClinicNotified flags, and is shown with the to-do changes layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class ToDoChangesFeedItem extends FeedItem {
    @SerializedName("TitleDisplayText")
    private String _titleDisplayText;
    @SerializedName("AddedTasksText")
    private String _addedTasksText;
    /**
     * The JSON names start with Has while the getters start with is. A missing key reads as false.
     */
    @SerializedName("HasPcpNotified")
    private boolean _hasPcpNotified;
    @SerializedName("HasClinicNotified")
    private boolean _hasClinicNotified;
    @SerializedName("ContactedText")
    private String _contactedText;

    public String getTitleDisplayText() {
        return _titleDisplayText;
    }

    public String getAddedTasksText() {
        return _addedTasksText;
    }

    public boolean isPcpNotified() {
        return _hasPcpNotified;
    }

    public boolean isClinicNotified() {
        return _hasClinicNotified;
    }

    public String getContactedText() {
        return _contactedText;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_todo_changes;
    }
}
