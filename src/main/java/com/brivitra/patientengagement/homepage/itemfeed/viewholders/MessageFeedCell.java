/*
 * Shows a message preview. After FeedCell binds the item, the subject is set as semi-bold text and
 * the body preview goes into a provider text bubble, which is hidden when the preview is blank.
 * The bubble's view model receives a patient context, which is built only when the row's person is
 * a patient.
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
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MessageFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ProviderTextBubbleViewModel;

/**
 * Implementation of FeedCell for MessageFeedItems that shows a preview of the message
 */

public class MessageFeedCell extends FeedCell {

    private ProviderTextBubbleControl messageBubble;

    public MessageFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Found after super.initViews, so the display text control used in bindItem is also set.
        messageBubble = (ProviderTextBubbleControl) findViewById(R.id.wp_text_bubble_control);
    }

    @Override
    public void bindItem(AbstractFeedItem item) {
        super.bindItem(item);
        if (item instanceof MessageFeedItem) {
            MessageFeedItem messageItem = (MessageFeedItem) item;
            // Set after FeedCell has bound the same display text control.
            displayText.setSemiBoldText(messageItem.getSubjectDisplayText());
            // obtain and pass the actual context if we have a valid patient, else pass null
            PatientContext userContext = null;
            // The context uses the organization and its first user (index 0), so the users list
            // must not be empty.
            if (getContainerViewHolder().getPerson() instanceof IPEPatient) {
                userContext = ContextProvider.getInstance().createPatientContext(
                        ContextProvider.getInstance().getOrganizationContext().getOrganization(), // org
                        (IPEUser) ContextProvider.getInstance().getOrganizationContext().getUsers().get(0), // first user
                        (IPEPatient) getContainerViewHolder().getPerson()
                );
            }

            // A blank preview hides the bubble, so a bubble shown by an earlier bind does not stay
            // visible.
            if (StringUtils.isBlank(messageItem.getBodyPreviewDisplayText())) {
                messageBubble.setVisibility(View.GONE);
            } else {
                messageBubble.setVisibility(View.VISIBLE);
                // After the preview, the no-preview flag, the sender and the item, the remaining
                // arguments are fixed values, and the patient context may be null.
                messageBubble.setViewModel(new ProviderTextBubbleViewModel(
                        messageItem.getBodyPreviewDisplayText(),
                        messageItem.hasNoPreview(),
                        messageItem.getSenderDisplayText(),
                        messageItem,
                        -1,
                        null,
                        false,
                        null,
                        userContext));
            }
        }
    }
}
