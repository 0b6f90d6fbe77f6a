/*
 * Feed item that Gson reads with a formatted due date, a gestational-age text, a size-comparison
 * text and icon key, and a care-plan self-enrollment flag. The getters return these unchanged, and
 * the item renders with the pregnancy progress layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class PregnancyHubProgressFeedItem extends FeedItem {
    @SerializedName("DueDateFormattedDisplayText")
    private String _dueDateFormattedDisplayText;
    @SerializedName("GestationAgeDisplayText")
    private String _gestationAgeDisplayText;
    /**
     * If the HasSelfEnrolledInCarePlan key is missing, this stays false, the default for a boolean
     * primitive.
     */
    @SerializedName("HasSelfEnrolledInCarePlan")
    private boolean _hasSelfEnrolledInCarePlan;
    @SerializedName("SizeComparisonDisplayText")
    private String _sizeComparisonDisplayText;
    @SerializedName("SizeComparisonIconKey")
    private String _sizeComparisonIconKey;

    public String getDueDateFormattedDisplayText() {
        return _dueDateFormattedDisplayText;
    }

    public String getGestationAgeDisplayText() {
        return _gestationAgeDisplayText;
    }

    public boolean getHasSelfEnrolledInCarePlan() {
        return _hasSelfEnrolledInCarePlan;
    }

    public String getSizeComparisonDisplayText() {
        return _sizeComparisonDisplayText;
    }

    public String getSizeComparisonIconKey() {
        return _sizeComparisonIconKey;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_pregnancy_hub_progress;
    }
}
