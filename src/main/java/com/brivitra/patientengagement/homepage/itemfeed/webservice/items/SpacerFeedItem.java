/*
 * Stores a caller-set height and uses the spacer layout, with no side bar beside it. The height is
 * 0 until setHeight is called.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;

/**
 * Empty space of a given height in pixels, used above, between and below the feed's content.
 */
public class SpacerFeedItem extends AbstractFeedItem {
    private int _height;

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        _height = height;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_spacer_item;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }
}
