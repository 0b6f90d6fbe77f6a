/*
 * Base feed card model that the other items extend. It holds the fields every card shares, such as
 * display text, icon keys, up to three actions, priority and topic, plus a local hidden flag.
 * Deserialization goes through FeedItemAdapter via the class-level JsonAdapter, and the audit
 * extras are read into a map by GsonUtil.ListToMapAdapter. Subclasses override
 * getViewHolderLayoutId to pick their layout and may set the protected fields directly, as
 * ErrorFeedItem does with its primary action.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.MenuImageFactory;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

@JsonAdapter(FeedItemAdapter.class)
public class FeedItem extends AbstractFeedItem implements FeedActionButtonsControl.ActionButtonListener {

    @JsonAdapter(value = GsonUtil.ListToMapAdapter.class)
    @SerializedName("ActionAuditExtras")
    private Map<String, String> _actionAuditExtras;

    @SerializedName("ActionAuditId")
    private String _actionAuditId;

    @SerializedName("DisplayText")
    protected String _displayText;

    @SerializedName("IconKey")
    protected String _iconKey;

    @SerializedName("CareEverywhereInformation")
    private CareEverywhereInformation _careEverywhereInformation;

    @SerializedName("Identifier")
    private String _identifier;

    @SerializedName("SubiconKey")
    private String _subiconKey;

    /**
     * Has no SerializedName, so it is runtime state only. It starts false, and FastPassFeedItem's
     * reflective copy, which takes only annotated fields, leaves it untouched.
     */
    private boolean _isHidden;

    @SerializedName("PrimaryAction")
    protected Action _primaryAction;

    @SerializedName("Priority")
    private double _priority;

    @SerializedName("SecondaryAction")
    protected Action _secondaryAction;

    /**
     * Defaults to true, so the watermark shows unless the value is overwritten.
     */
    @SerializedName("ShouldShowWatermark")
    private boolean _shouldShowWatermark = true;

    @SerializedName("TertiaryAction")
    protected Action _tertiaryAction;

    @SerializedName("TopicId")
    private int _topicId;

    public Map<String, String> getActionAuditExtras() {
        return _actionAuditExtras;
    }

    public String getActionAuditId() {
        return _actionAuditId;
    }

    public CareEverywhereInformation getCareEverywhereInformation() {
        return _careEverywhereInformation;
    }

    public String getDisplayText() {
        return _displayText;
    }

    /**
     * Resolves the icon key through MenuImageFactory on each call; getSubicon does the same for
     * the subicon key.
     */
    public IImageDataSource getIcon(Context context) {
        return MenuImageFactory.getHealthSummaryImage(context, _iconKey);
    }

    public String getIdentifier() {
        return _identifier;
    }

    @Override
    public Action getPrimaryAction() {
        return _primaryAction;
    }

    @Override
    public Action getSecondaryAction() {
        return _secondaryAction;
    }

    public IImageDataSource getSubicon(Context context) {
        return MenuImageFactory.getHealthSummaryImage(context, _subiconKey);
    }

    @Override
    public Action getTertiaryAction() {
        return _tertiaryAction;
    }

    public int getTopicId() {
        return _topicId;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_base;
    }

    public boolean isHidden() {
        return _isHidden;
    }

    public void setHidden(boolean hidden) {
        _isHidden = hidden;
    }

    /**
     * Hiding a card also hides its side bar. ErrorFeedItem overrides this to always return false.
     */
    @Override
    public boolean shouldShowSideBar() {
        return !_isHidden;
    }

    public boolean shouldShowWatermark() {
        return _shouldShowWatermark;
    }
}
