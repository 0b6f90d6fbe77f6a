/*
 * Feed item for an upcoming visit. Gson reads a nested VisitDetails object into
 * VisitDisplayDetails, along with a Csn string and display texts for monitoring, e-check-in status
 * and visit type. The item renders with the upcoming appointment layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class UpcomingVisitFeedItem extends FeedItem {
    /**
     * Nested object; null when the JSON omits VisitDetails.
     */
    @SerializedName("VisitDetails")
    private VisitDisplayDetails _visitDetails;
    @SerializedName("Csn")
    private String _csn;
    @SerializedName("VisitBeingMonitoredDisplayText")
    private String _visitBeingMonitoredDisplayText;
    @SerializedName("ECheckInStatusDisplayText")
    private String _eCheckInStatusDisplayText;
    @SerializedName("VisitTypeDisplayText")
    private String _visitTypeDisplayText;

    public VisitDisplayDetails getVisitDetails() {
        return _visitDetails;
    }

    public String getCsn() {
        return _csn;
    }

    public String getVisitBeingMonitoredDisplayText() {
        return _visitBeingMonitoredDisplayText;
    }

    public String getVisitTypeDisplayText() {
        return _visitTypeDisplayText;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_upcoming_appointment;
    }
}
