/*
 * Fills a feed card for a test result and shows or hides a provider comment bubble under it.
 * bindItem runs the FeedCell binding first, then sets the inherited displayText to the result
 * details. If the item has a comment, it fills the bubble with a view model built from that item.
 * initViews must run before bindItem, because the bubble control is only looked up there.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.ProviderTextBubbleControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ProviderTextBubbleViewModel;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.TestResultFeedItem;

/**
 * A FeedCell for a TestResultFeedItem, showing the result details and, if present, a provider comment.
 */
public class TestResultFeedCell extends FeedCell {
    private ProviderTextBubbleControl bubbleControl;

    public TestResultFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestResultFeedCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bindItem(AbstractFeedItem feedItem) {
        super.bindItem(feedItem);
        // Items of any other type get only the base binding, and the bubble keeps whatever
        // visibility it had before.
        if (feedItem instanceof TestResultFeedItem) {
            TestResultFeedItem testResultFeedItem = (TestResultFeedItem)feedItem;
            displayText.setDisplayText(testResultFeedItem.getResultDetailsDisplayText());
            if (testResultFeedItem.hasComment()) {
                // A patient context is built only when the holder's person is an IPEPatient. It
                // pairs the current organization with the first entry of its users. For any other
                // person, null is passed to the view model.
                PatientContext patientContext = getContainerViewHolder().getPerson() instanceof IPEPatient ?
                        ContextProvider.getInstance().createPatientContext(
                            ContextProvider.getInstance().getOrganizationContext().getOrganization(),
                            (IPEUser) ContextProvider.getInstance().getOrganizationContext().getUsers().get(0),
                            (IPEPatient) getContainerViewHolder().getPerson()) : null;

                // Visibility is set in both branches so that a recycled cell never keeps the
                // bubble from an earlier item.
                bubbleControl.setVisibility(VISIBLE);
                bubbleControl.setViewModel(new ProviderTextBubbleViewModel(testResultFeedItem.getCommentPreviewDisplayText(),
                    false,
                    testResultFeedItem.getProviderDisplayText(),
                    testResultFeedItem,
                    -1,
                    null,
                    false,
                    null,
                    patientContext));
            } else {
                bubbleControl.setVisibility(GONE);
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // Runs after the base lookup, since bindItem relies on both.
        bubbleControl = (ProviderTextBubbleControl) findViewById(R.id.wp_text_bubble_control);
    }
}
