/*
 * Base type of feed entries. Subclasses supply their cell layout, and every entry gets the side
 * bar unless a subclass overrides shouldShowSideBar to return false.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

/**
 * An entry of the home feed. Each type names the layout of its cell; FeedAdapter makes one
 * instance of each type with the no-argument constructor to read that layout.
 */
public abstract class AbstractFeedItem {

    /**
     * @return the layout inflated for this item's cell
     */
    public abstract int getViewHolderLayoutId();

    /**
     * @return true when the person's side bar is drawn beside this item
     */
    public boolean shouldShowSideBar() {
        return true;
    }
}
