/*
 * Feed item for a test result, filled by Gson with the provider name, result details, a comment
 * preview, the provider photo URL and blob key, and a URL-encoded provider ID. As a provider image
 * source it returns the decoded provider ID and flags it as encrypted. It reports a blob photo
 * only when the blob key and the raw ID are both non-blank.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TestResultFeedItem extends FeedItem implements IProviderImageDataSource {
    @SerializedName("ProviderDisplayText")
    private String _providerDisplayText;
    @SerializedName("ProviderPhotoBlobKey")
    private String _providerPhotoBlobKey;
    @SerializedName("ProviderSerId")
    private String _providerSerId;
    @SerializedName("ResultDetailsDisplayText")
    private String _resultDetailsDisplayText;
    @SerializedName("ProviderPhotoUrl")
    private String _providerPhotoUrl;
    @SerializedName("CommentPreviewDisplayText")
    private String _commentPreviewDisplayText;

    public String getCommentPreviewDisplayText() {
        return _commentPreviewDisplayText;
    }

    public String getProviderDisplayText() {
        return _providerDisplayText;
    }

    public String getResultDetailsDisplayText() {
        return _resultDetailsDisplayText;
    }

    /**
     * Derived from the preview text alone; the server sends no separate flag for whether a comment
     * exists.
     */
    public boolean hasComment() {
        return (!StringUtils.isBlank(getCommentPreviewDisplayText()));
    }

    /**
     * The stored ID is URL-encoded and is decoded as UTF-8 on every call, so "a%2Bb" yields "a+b"
     * while a bare "+" decodes to a space. If decoding throws UnsupportedEncodingException, the
     * trace is printed and null is returned.
     */
    private String getProviderSerId() {
        try {
            return URLDecoder.decode(_providerSerId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getProviderID() {
        return getProviderSerId();
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return true;
    }

    @Override
    public boolean hasImageOnBlob() {
        return isBlobPhoto();
    }

    @Override
    public String getImageURL() {
        return getProviderPhotoUrl();
    }

    private String getProviderPhotoUrl() {
        return _providerPhotoUrl;
    }

    @Override
    public IOrganizationInfo getOrganization() {
        return getCareEverywhereInformation();
    }

    /**
     * Checks the raw, still-encoded ID, not the decoded value that getProviderID returns.
     */
    private boolean isBlobPhoto() {
        return !StringUtils.isBlank(_providerPhotoBlobKey) && !StringUtils.isBlank(_providerSerId);
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_test_result;
    }
}
