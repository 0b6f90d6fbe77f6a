/*
 * Feed item that pairs a person with a feed count. Both are set through the constructor, and the
 * count can later be changed with setFeedTotal. The item turns off the side bar and renders with
 * the person layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.R;

public class PersonFeedItem extends FeedItem {

    IPEPerson person;
    int feedTotal;

    @Keep
    public PersonFeedItem() {
    }

    public PersonFeedItem(IPEPerson person, int feedTotal) {
        this.person = person;
        this.feedTotal = feedTotal;
    }

    public IPEPerson getPerson() {
        return person;
    }

    public int getFeedTotal() {
        return feedTotal;
    }

    /**
     * The only setter; the person stays as it was given to the constructor.
     */
    public void setFeedTotal(int feedTotal) {
        this.feedTotal = feedTotal;
    }

    @Override
    public boolean shouldShowSideBar(){
        return false;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_person;
    }
}
