/*
 * Feed item for a message, filled by Gson with sender, subject, body-preview and sender-photo
 * fields, which also acts as a provider image source for the sender photo. Its primary action is
 * rebuilt on every call, rewriting the server's message link into a legacymessagedetail link. The
 * image methods report the sender ID as the provider ID, and report a blob photo only when both
 * the blob key and the sender ID are present.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

import java.util.regex.Pattern;

public class MessageFeedItem extends FeedItem implements IProviderImageDataSource {
    @SerializedName("HasNoPreview")
    private boolean _hasNoPreview;
    @SerializedName("SenderDisplayText")
    private String _senderDisplayText;
    @SerializedName("SubjectDisplayText")
    private String _subjectDisplayText;
    @SerializedName("SenderPhotoBlobKey")
    private String _senderPhotoBlobKey;
    @SerializedName("SenderSerId")
    private String _senderSerId;
    @SerializedName("SenderPhotoUrl")
    private String _senderPhotoUrl;
    @SerializedName("BodyPreviewDisplayText")
    private String _bodyPreviewDisplayText;

    public String getBodyPreviewDisplayText() {
        return _bodyPreviewDisplayText;
    }

    public boolean hasNoPreview() {
        return _hasNoPreview;
    }

    public String getSenderDisplayText() {
        return _senderDisplayText;
    }

    public String getSubjectDisplayText() {
        return _subjectDisplayText;
    }

    private String getSenderSerId() {
        return _senderSerId;
    }

    /**
     * Builds a new Action on each call and leaves _primaryAction unchanged. Matching is
     * case-insensitive and the first rule that matches wins: "app/messaging/review?id=5" becomes
     * "app/legacymessagedetail?id=5", "MessageDetail/9" becomes "legacymessagedetail/9", and any
     * other URI or a null URI becomes "". Display text, type and icon key are copied over
     * unchanged.
     */
    @Override
    public Action getPrimaryAction() {
        Action modifiedAction;
        Action originalAction = _primaryAction;
        String uri = "";

        if (originalAction != null) {
            uri = originalAction.getUri();
            if (uri != null) {
                // Pattern.quote makes the slash and letters literal. replaceAll uses the same
                // quoted text with the (?i) flag, so it replaces every occurrence that find
                // detected, whatever its case.
                if ((Pattern.compile(Pattern.quote("Messaging/Review"), Pattern.CASE_INSENSITIVE)).matcher(uri).find()) {
                    uri = uri.replaceAll("(?i)" + Pattern.quote("Messaging/Review"), "legacymessagedetail");
                } else if ((Pattern.compile(Pattern.quote("messagedetail"), Pattern.CASE_INSENSITIVE)).matcher(uri).find()) {
                    uri = uri.replaceAll("(?i)" + Pattern.quote("messagedetail"), "legacymessagedetail");
                } else {
                    uri = "";
                }
            } else {
                uri = "";
            }
        }
        // A missing action yields null, not an Action with an empty URI.
        if (originalAction == null) {
            return null;
        }
        modifiedAction = new Action(uri, originalAction.getDisplayText(), originalAction.getType(), originalAction.getIconKey());
        return modifiedAction;
    }

    @Override
    public String getImageURL() {
        return getSenderPhotoUrl();
    }

    @Override
    public String getProviderID() {
        return getSenderSerId();
    }

    /**
     * Always true: every message item declares the ID from getProviderID to be encrypted.
     */
    @Override
    public boolean isProviderIdEncrypted() {
        return true;
    }

    @Override
    public boolean hasImageOnBlob() {
        return isBlobPhoto();
    }

    private String getSenderPhotoUrl() {
        return _senderPhotoUrl;
    }

    @Override
    public IOrganizationInfo getOrganization() {
        return getCareEverywhereInformation();
    }

    /**
     * The blob key and the sender ID must both be non-blank; a blob key without a sender ID does
     * not count.
     */
    private boolean isBlobPhoto() {
        return !StringUtils.isBlank(_senderPhotoBlobKey) && !StringUtils.isBlank(_senderSerId);
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_message;
    }
}
