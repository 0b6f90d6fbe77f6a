/*
 * One explore-more entry that Gson fills from JSON. It exposes its display texts and icon key, and
 * turns its two URI and label pairs into redirect actions for the feed's action buttons and pager
 * cells.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.FeedPagerGroupFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ExploreMoreItem implements FeedActionButtonsControl.ActionButtonListener, FeedPagerGroupFeedCell.PagerItem {

  @SerializedName("BodyDisplayText")
  private String _bodyDisplayText;

  @SerializedName("EncryptedCctId")
  private String _encryptedCctId;

  @SerializedName("EncryptedLppId")
  private String _encryptedLppId;

  @SerializedName("ActionAuditExtras")
  private Map<String, String> _actionAuditExtras;

  @SerializedName("IconKey")
  private String _iconKey;

  @SerializedName("TitleDisplayText")
  private String _titleDisplayText;

  /**
   * The primary and secondary URI fields are protected, so subclasses can read or set them
   * directly.
   */
  @SerializedName("PrimaryUri")
  protected String _primaryUri;

  @SerializedName("PrimaryUriDisplayText")
  protected String _primaryUriDisplayText;

  @SerializedName("SecondaryUri")
  protected String _secondaryUri;

  @SerializedName("SecondaryUriDisplayText")
  protected String _secondaryUriDisplayText;

  public String getBodyDisplayText() {
    return _bodyDisplayText;
  }

  public String getEncryptedCctId() {
    return _encryptedCctId;
  }

  public String getIconKey() {
    return _iconKey;
  }

  public String getTitleDisplayText() {
    return _titleDisplayText;
  }

  /**
   * A new Action is built on every call from the stored URI and label, always with REDIRECT type;
   * null fields are passed to it unchanged.
   */
  @Override public Action getPrimaryAction() {
    return new Action(_primaryUri, _primaryUriDisplayText, Action.ActionUriType.REDIRECT);
  }

  @Override public Action getSecondaryAction() {
    return new Action(_secondaryUri, _secondaryUriDisplayText, Action.ActionUriType.REDIRECT);
  }

  /**
   * Always null; this item supplies no third action.
   */
  @Override public Action getTertiaryAction() {
    return null;
  }
}
