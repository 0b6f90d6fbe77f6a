/*
 * Feed item for an announcement card that holds title, body and image URL strings from the named
 * JSON keys, each null if unset. It renders with the announcement layout in place of FeedItem's
 * base layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class AnnouncementFeedItem extends FeedItem {
    @SerializedName("BodyDisplayText")
    private String _bodyDisplayText;

    @SerializedName("ImageUrl")
    private String _imageUrl;

    @SerializedName("TitleDisplayText")
    private String _titleDisplayText;

    public String getBodyDisplayText() {
        return _bodyDisplayText;
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    public String getTitleDisplayText() {
        return _titleDisplayText;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_announcement;
    }
}
