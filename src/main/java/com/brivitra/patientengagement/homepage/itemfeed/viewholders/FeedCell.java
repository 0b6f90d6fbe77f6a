/*
 * Base cell for feed items, holding action buttons and a display text control. bindItem fills the
 * text, the accessibility description and the buttons from a FeedItem, and passes this cell to the
 * buttons along with the item. Button taps reach onFeedAction, which sends an audit request. Menu
 * actions reach handleMenuAction, which runs invisible posts through the feed view and forwards
 * other menu items to the homepage helper. initViews must run before bindItem, which uses the two
 * controls it finds.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.MenuActionHandler;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedDisplayTextControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.AuditFeedItemRequest;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.ItemFeedWebServices;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;

/**
 * An implementation of AbstractFeedCell that contains action buttons and display text
 *
 */

public class FeedCell extends AbstractFeedCell implements MenuActionHandler {

    /**
     * Protected; subclasses read and restyle these after calling bindItem.
     */
    protected FeedActionButtonsControl actionButtons;
    protected FeedDisplayTextControl displayText;
    private FeedItem currentItem;

    public FeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        actionButtons = (FeedActionButtonsControl) findViewById(R.id.wp_feed_buttons_control);
        displayText = (FeedDisplayTextControl) findViewById(R.id.wp_feed_display_text_control);
    }

    @Override
    public void onFeedAction(FeedActionButtonsControl.ActionButtonListener item, Action action) {
        // Only FeedItem listeners are audited; any other listener is ignored.
        if(item instanceof FeedItem){
            auditAction((FeedItem) item, action);
        }
    }

    /**
     * Builds a user context from the organization and its first user (index 0), so the users list
     * must not be empty. If the person is a patient, it is replaced by a patient context. The
     * request carries the topic id, the Care Everywhere organization id or null, the action id,
     * the item identifier, and the audit id and extras, and it is run at once.
     */
    private void auditAction(FeedItem feedItem, Action action) {
        IPEPerson person = getContainerViewHolder().getPerson();
        int topicId = feedItem.getTopicId();
        String organizationID = (feedItem.getCareEverywhereInformation() != null) ? feedItem.getCareEverywhereInformation()._organizationId : null;
        UserContext userContext = ContextProvider.getInstance().createUserContext(ContextProvider.getInstance().getOrganizationContext().getOrganization(), (IPEUser) ContextProvider.getInstance().getOrganizationContext().getUsers().get(0));
        if (person instanceof IPEPatient){
            userContext = ContextProvider.getInstance().createPatientContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient) person);
        }
        ItemFeedWebServices.getService().createAuditFeedItemRequest(userContext, new AuditFeedItemRequest(topicId, organizationID, action.getId(), feedItem.getIdentifier(), feedItem.getActionAuditId(), feedItem.getActionAuditExtras())).run();
    }

    @Override
    public void bindItem(AbstractFeedItem item) {
        super.bindItem(item);
        // Items that are not FeedItems pass through with nothing bound here.
        if (item instanceof FeedItem) {
            currentItem = (FeedItem) item;
            // Error items skip this step because ErrorFeedCell writes its own error text view.
            if (!(item instanceof ErrorFeedItem)) {
                displayText.bindFeedItem(currentItem);
            }

            // With Care Everywhere info, the description is a formatted hint built from the
            // display text and either the payer name (when shouldShowPayerInfo is true) or the
            // organization name. Without that info, it is the display text alone.
            if (currentItem.getCareEverywhereInformation() != null) {
                String orgName = currentItem.getCareEverywhereInformation().getOrganizationName();
                String payerOrPatient = currentItem.getCareEverywhereInformation().shouldShowPayerInfo() ? currentItem.getCareEverywhereInformation().getPayerName() : orgName;
                setContentDescription(getResources().getString(R.string.wp_feed_organization_name_hint, currentItem.getDisplayText(), payerOrPatient));
            } else {
                setContentDescription(currentItem.getDisplayText());
            }

            setFocusable(true);

            // The item is passed twice, along with this cell. The organization id is null when the
            // item has no Care Everywhere info.
            actionButtons.bind(currentItem, (currentItem.getCareEverywhereInformation() != null) ? currentItem.getCareEverywhereInformation()._organizationId : null, getContainerViewHolder().getPerson(), this, currentItem, false);
        }
    }

    @Override
    public void onLinkSelected(Context context, IPEPerson person, String actionAuditId, String actionAuditExtras) {
        getContainerViewHolder().getHomepageHelper().onLinkSelected(context, person, actionAuditId, actionAuditExtras);
    }

    /**
     * An ActionUriMenuItem acts only when it is an INVISIBLE_POST and both the container holder
     * and its feed view exist; its other types do nothing here. Any other menu item goes to the
     * homepage helper.
     */
    @Override
    public void handleMenuAction(Context context, IPEPerson person, MenuItem2 action) {
        if (action instanceof FeedActionButtonsControl.ActionUriMenuItem) {
            FeedActionButtonsControl.ActionUriMenuItem buttonInfo = (FeedActionButtonsControl.ActionUriMenuItem) action;
            if (buttonInfo.getActionType() == Action.ActionUriType.INVISIBLE_POST) {
                if(getContainerViewHolder() != null && getContainerViewHolder().getFeedView() != null){
                    getContainerViewHolder().getFeedView().performItemAction(buttonInfo.getFeedItem(), buttonInfo.getLaunchUri());
                }
            }
        } else {
            getContainerViewHolder().getHomepageHelper().handleMenuAction(context, person, action);
        }
    }
}
