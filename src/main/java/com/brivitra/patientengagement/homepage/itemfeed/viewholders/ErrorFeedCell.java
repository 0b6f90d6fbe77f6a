/*
 * Shows an error row in the feed. On each bind it picks the text and the action label from the
 * ErrorFeedItem's error type, writes the text into the error view and the label onto the item, and
 * then hands the item to FeedCell.bindItem.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;

/**
 * A FeedCell used to show an error message when something fails in the feed.
 */

public class ErrorFeedCell extends FeedCell {

    /**
     * Looked up again on every bind, not once in initViews.
     */
    TextView errorText;

    public ErrorFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindItem(AbstractFeedItem item) {
        if (item instanceof ErrorFeedItem) {
            errorText = (TextView) findViewById(R.id.wp_feed_error_textview);
            // A feed failure gets a fixed title and a reload label. A feature failure takes its
            // text from the item and its label from the organization's SWITCH_PATIENTS custom
            // string. For any other error type, the text view is left unchanged.
            if (((ErrorFeedItem) item).getErrorType() == ErrorFeedItem.ErrorType.feedFailure) {
                ((ErrorFeedItem) item).setErrorAction(getContext().getString(R.string.wp_home_feed_button_reload));
                errorText.setText(getContext().getString(R.string.wp_home_feed_error_title));
            } else if (((ErrorFeedItem) item).getErrorType() == ErrorFeedItem.ErrorType.featureFailure) {
                // With no organization context or no organization, the action label stays as it
                // was, but the text below is still set.
                OrganizationContext context = ContextProvider.getInstance().getOrganizationContext();
                if (context != null) {
                    IPEOrganization org = context.getOrganization();
                    if (org != null) {
                        ((ErrorFeedItem) item).setErrorAction(org.getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SWITCH_PATIENTS));
                    }
                }
                errorText.setText(((ErrorFeedItem) item).getDisplayText());
            }
        }
        // Called last, so FeedCell.bindItem finds the error action already on the item when it
        // binds the action buttons.
        super.bindItem(item);
    }
}
