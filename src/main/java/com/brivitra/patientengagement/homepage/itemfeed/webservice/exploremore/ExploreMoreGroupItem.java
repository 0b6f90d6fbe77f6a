/*
 * Feed item that Gson fills from JSON, grouping explore-more entries under a header. It tells the
 * feed to draw it with the explore-more group layout and no side bar.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExploreMoreGroupItem extends AbstractFeedItem {
  @SerializedName("HeaderIconKey")
  private String _headerIconKey;

  @SerializedName("HeaderDisplayText")
  private String _headerDisplayText;

  @SerializedName("ExploreMoreItems")
  private List<ExploreMoreItem> _exploreMoreItems;

  /**
   * Returns a fresh empty list when the JSON had no items, so anything added to that list is not
   * kept.
   */
  public List<ExploreMoreItem> getExploreMoreItems() {
    return _exploreMoreItems == null ? new ArrayList<ExploreMoreItem>() : _exploreMoreItems;
  }

  public String getHeaderIconKey() {
    return _headerIconKey;
  }

  /**
   * HTML markup is removed on every read; the stored field keeps the raw text.
   */
  public String getHeaderDisplayText() {
    return StringUtils.stripHtml(_headerDisplayText);
  }

  @Override
  public int getViewHolderLayoutId() {
    return R.layout.wp_hmp_feed_explore_more_group;
  }

  @Override
  public boolean shouldShowSideBar() {
    return false;
  }
}
