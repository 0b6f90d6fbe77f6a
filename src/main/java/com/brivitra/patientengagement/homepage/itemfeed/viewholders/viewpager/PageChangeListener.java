package com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager;

/**
 * Receives page indices computed from the horizontal scroll offset, so it may be called many times
 * during a single drag.
 */
public interface PageChangeListener {
    /**
     * Callback for when the current page changes, both while scrolling and once a scroll has settled.
     * @param newPageIndex - New page index (adjusted for RTL layouts)
     */
    void onPageSelected(int newPageIndex);
}
