/*
 * Feed item that pairs a feature name with a nested VisitDisplayDetails object read from the
 * VisitDetails key, and selects its own card layout. Both values are null when the data does not
 * set them.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class AvsFeedItem extends FeedItem {
    @SerializedName("FeatureNameDisplayText")
    private String _featureNameDisplayText;

    @SerializedName("VisitDetails")
    private VisitDisplayDetails _visitDetails;

    public String getFeatureNameDisplayText() {
        return _featureNameDisplayText;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_avs;
    }

    public VisitDisplayDetails getVisitDetails() {
        return _visitDetails;
    }
}
