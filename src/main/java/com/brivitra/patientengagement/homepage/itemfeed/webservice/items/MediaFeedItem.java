/*
 * Feed item for a media entry: Gson fills the icon key and URL from the MediaIconKey and MediaUrl
 * fields, and the item renders with the media feed layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class MediaFeedItem extends FeedItem {
    @SerializedName("MediaIconKey")
    private String _mediaIconKey;
    @SerializedName("MediaUrl")
    private String _mediaUrl;

    public String getMediaIconKey() {
        return _mediaIconKey;
    }

    public String getMediaUrl() {
        return _mediaUrl;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_media;
    }
}
