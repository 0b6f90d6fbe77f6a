/*
 * Uses the loading layout and overrides the default, so no side bar is drawn beside the loading
 * cell.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;

/**
 * Shown in place of the feed's content while it loads.
 */
public class LoadingFeedItem extends AbstractFeedItem {
    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_loading;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }
}
