/*
 * Shows a conversation feed item as a bold subject line and an optional provider text bubble
 * holding the message preview. While binding, it reads the person that FeedAdapter set on the
 * cell's container holder and, when that person is a patient, builds a PatientContext for the
 * bubble's view model.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.ProviderTextBubbleControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ConversationFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ProviderTextBubbleViewModel;

public class ConversationFeedCell extends FeedCell {

    private ProviderTextBubbleControl bubbleControl;

    public ConversationFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindItem(AbstractFeedItem item) {
        super.bindItem(item);

        if (item instanceof ConversationFeedItem) {
            final ConversationFeedItem conversationFeedItem = (ConversationFeedItem) item;
            displayText.setSemiBoldText(conversationFeedItem.getSubjectDisplayText());

            // getContainerViewHolder returns the holder linked in FeedAdapter.onCreateViewHolder,
            // and bindCell sets that holder's person before binding, so the person here is the one
            // resolved for this position. A PatientContext is built only for an IPEPatient, from
            // the current organization and the first user in the organization context, so both
            // must be loaded. Any other person gives null.
            PatientContext context = (getContainerViewHolder().getPerson() instanceof IPEPatient ? ContextProvider.getInstance().createPatientContext(ContextProvider.getInstance().getOrganizationContext().getOrganization(), (IPEUser) ContextProvider.getInstance().getOrganizationContext().getUsers().get(0), (IPEPatient)getContainerViewHolder().getPerson()) : null);
            // A blank preview hides the bubble. Otherwise a new view model is built on every bind
            // from the item's preview, sender, tab color, send date and sender details.
            if (StringUtils.isBlank(conversationFeedItem.getBodyPreviewDisplayText())) {
                bubbleControl.setVisibility(View.GONE);
            } else {
                bubbleControl.setVisibility(View.VISIBLE);
                bubbleControl.setViewModel(new ProviderTextBubbleViewModel(conversationFeedItem.getBodyPreviewDisplayText(), conversationFeedItem.hasNoPreview(),
                        conversationFeedItem.getSenderDisplayText(), conversationFeedItem, conversationFeedItem.getTabColor(),
                        conversationFeedItem.getDateSentDisplayText(), conversationFeedItem.getIsSenderMyChartUser(), conversationFeedItem.getSenderWprId(), context));
            }
        }
    }

    @Override
    public void initViews() {
        // Base views such as displayText are set up before the bubble control is looked up.
        super.initViews();
        bubbleControl = findViewById(R.id.wp_text_bubble_control);
    }
}
