/*
 * Feed item for a message conversation card that also acts as the image source for the sender's
 * photo. Every string field starts as an empty string and the tab color as -1, values they keep if
 * deserialization does not overwrite them. Through IProviderImageDataSource it exposes the
 * sender's photo URL and id and reports that id as encrypted. It also hands back the
 * care-everywhere organization inherited from FeedItem, and decides whether the photo lives on a
 * blob from two of its fields.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class ConversationFeedItem extends FeedItem implements IProviderImageDataSource {
    @SerializedName("BodyPreviewDisplayText")
    private String _bodyPreviewDisplayText = "";

    @SerializedName("DateSentDisplayText")
    private String _dateSentDisplayText = "";

    @SerializedName("HasNoPreview")
    private boolean _hasNoPreview;

    @SerializedName("HthId")
    private String _hthId = "";

    @SerializedName("IsSenderMyChartUser")
    private boolean _isSenderMyChartUser;

    @SerializedName("SenderDisplayText")
    private String _senderDisplayText = "";

    @SerializedName("SenderPhotoUrl")
    private String _senderPhotoUrl = "";

    @SerializedName("SenderSerId")
    private String _senderSerId = "";

    @SerializedName("SenderWprId")
    private String _senderWprId = "";

    @SerializedName("SenderPhotoBlobKey")
    private String _senderPhotoBlobKey = "";

    @SerializedName("SubjectDisplayText")
    private String _subjectDisplayText = "";

    /**
     * Defaults to -1 rather than 0 when unset, and the getter returns the raw int without mapping
     * it.
     */
    @SerializedName("TabColor")
    private int _tabColor = -1;

    private String getSenderPhotoUrl() {
        return _senderPhotoUrl;
    }

    private String getSenderSerId() {
        return _senderSerId;
    }

    /**
     * A blob key counts only when StringUtils.isBlank says it is not blank, so the empty default
     * means there is no blob photo.
     */
    private boolean isBlobPhoto() {
        return !StringUtils.isBlank(_senderPhotoBlobKey);
    }

    public String getBodyPreviewDisplayText() {
        return _bodyPreviewDisplayText;
    }

    public String getDateSentDisplayText() {
        return _dateSentDisplayText;
    }

    public boolean getIsSenderMyChartUser() {
        return _isSenderMyChartUser;
    }

    public String getSenderDisplayText() {
        return _senderDisplayText;
    }

    public String getSenderWprId() {
        return _senderWprId;
    }

    public String getSubjectDisplayText() {
        return _subjectDisplayText;
    }

    public int getTabColor() {
        return _tabColor;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_conversation;
    }

    public boolean hasNoPreview() {
        return _hasNoPreview;
    }

    /**
     * Tells the image code that the id from getProviderID is in encrypted form. The value itself
     * is passed through unchanged.
     */
    @Override
    public boolean isProviderIdEncrypted() {
        return true;
    }

    /**
     * Returns the same object as getCareEverywhereInformation, so it may be null.
     */
    @Override
    public IOrganizationInfo getOrganization() {
        return getCareEverywhereInformation();
    }

    /**
     * Requires both a non-blank blob key and a non-blank sender id. With a key present but the
     * default empty id, this returns false.
     */
    @Override
    public boolean hasImageOnBlob() {
        return isBlobPhoto() && !StringUtils.isBlank(_senderSerId);
    }

    @Override
    public String getImageURL() {
        return getSenderPhotoUrl();
    }

    @Override
    public String getProviderID() {
        return getSenderSerId();
    }
}
