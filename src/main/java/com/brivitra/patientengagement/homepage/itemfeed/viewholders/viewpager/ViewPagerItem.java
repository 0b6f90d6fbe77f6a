package com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager;

/**
 * Represents an item that can be viewed in a paged format
 */
public abstract class ViewPagerItem  {
}
