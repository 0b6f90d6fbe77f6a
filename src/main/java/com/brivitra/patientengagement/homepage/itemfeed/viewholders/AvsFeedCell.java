/*
 * Shows an AvsFeedItem as a bold feature-name headline and a visit-details control filled from the
 * item's visit details. The control is looked up once in initViews.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedVisitDetailsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AvsFeedItem;

public class AvsFeedCell extends FeedCell {

    private FeedVisitDetailsControl visitDetailsControl;

    public AvsFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvsFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindItem(AbstractFeedItem item) {
        super.bindItem(item);
        // Items of any other type get only the base bind, and the headline and visit details keep
        // their previous values.
        if (item instanceof AvsFeedItem) {
            AvsFeedItem avsFeedItem = (AvsFeedItem) item;
            displayText.setSemiBoldText(avsFeedItem.getFeatureNameDisplayText());
            visitDetailsControl.setVisitDetails(avsFeedItem.getVisitDetails());
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // The visit-details control exists only after the base initViews and this lookup have run.
        visitDetailsControl = findViewById(R.id.wp_hmp_visit_display);
    }

}
