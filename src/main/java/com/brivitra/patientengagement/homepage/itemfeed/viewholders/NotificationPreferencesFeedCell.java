/*
 * Shows a notification-preferences feed item and, when its link is chosen, launches that link with
 * the item's email and phone added as query parameters. bindItem stores both values and hides the
 * whole cell for hidden items. onLinkSelected then uses whatever the last bound item gave.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.NotificationPreferencesFeedItem;
import com.brivitra.patientengagement.homepage.menu.MenuItem2;

public class NotificationPreferencesFeedCell extends FeedCell {
    private NotificationPreferencesFeedItem feedItem;
    /**
     * Empty strings until a NotificationPreferencesFeedItem is bound; other item types keep the
     * previous values.
     */
    private String email = "";
    private String phone = "";

    public NotificationPreferencesFeedCell(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationPreferencesFeedCell(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void handleMenuAction(final Context context, IPEPerson selectedPerson, final MenuItem2 menuItem) {
        super.handleMenuAction(context, selectedPerson, menuItem);
    }

    @Override
    public void bindItem(final AbstractFeedItem item) {
        super.bindItem(item);
        if (item instanceof NotificationPreferencesFeedItem) {
            feedItem = (NotificationPreferencesFeedItem) item;
            // Visibility is set in both branches, so binding a shown item after a hidden one makes
            // the cell visible again.
            if (feedItem.isHidden()) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }

            this.email = feedItem.getEmail();
            this.phone = feedItem.getPhone();
        }
    }

    @Override
    public void onLinkSelected(final Context context, final IPEPerson selectedPerson, final String link, final String screenTitle) {

        // The email parameter is added first and the phone parameter onto that result. The
        // finished link goes straight to the homepage helper rather than through FeedCell's link
        // handling.
        String linkToLaunch = WebUtil.appendQueryParamWithEncoding(link, "email", this.email, true);
        linkToLaunch = WebUtil.appendQueryParamWithEncoding(linkToLaunch,"phone",this.phone, true);

        getContainerViewHolder().getHomepageHelper().onLinkSelected(context, selectedPerson, linkToLaunch, screenTitle);

    }

}
